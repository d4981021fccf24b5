/*
 * Attaches configurable validation rules to PDM objects and runs their validate methods. Rules
 * come from three lists merged per object: an instance list, a class-wide list loaded once from
 * the classpath file validaterule.json when the class initialises, and rules registered through
 * addRule. validate walks each object, creates a fresh rule instance for every matching config,
 * attaches it, applies the no-modified error level and wraps the items in one ValidateResult per
 * object.
 */
package kd.bos.datamodel.pdm.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.datamodel.model.validator.IValidateResult;
import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResult;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.JSONUtils;

/**
 * PDM对象规则检查
 */
public class PDMValidator {

	/**
	 * Forwarded to every object just before it validates; null unless setNoModifiedErrorLevel was
	 * called.
	 */
	private MessageType noModifiedErrorLevel;

	private List<RuleConfig> innerRuleConfigList = new ArrayList<RuleConfig>();

	private List<RuleConfig> dynamicRuleConfigList = new ArrayList<RuleConfig>();

	/**
	 * Static and filled during class initialisation, so all validator instances share it; an
	 * exception thrown while loading surfaces as an ExceptionInInitializerError.
	 */
	private static List<RuleConfig> outerRuleConfigList = new ArrayList<RuleConfig>(10);

	static {
		outerRuleConfigList = getDynamicRule();
	}

	public void setNoModifiedErrorLevel(MessageType noModifiedErrorLevel) {
		this.noModifiedErrorLevel = noModifiedErrorLevel;
	}

	/**
	 * 注册动态规则
	 * @param pdmObjectName pdm对象名
	 * @param validateRuleClassName 规则类名
	 */
	public void addRule(String pdmObjectName, String validateRuleClassName) throws ClassNotFoundException {
		// The rule class is loaded at once, so an unknown class name fails here with a
		// KDException, and a type other than the five known names throws a RuntimeException; the
		// rule gets no exclusions and empty parameters.
		RuleConfig ruleConfig = new RuleConfig();
		ruleConfig.setRuleClass(validateRuleClassName);
		ruleConfig.setValidateTypeClass(pdmObjectName);
		ruleConfig.exclude = new ArrayList();
		ruleConfig.params = new HashMap<>();
		dynamicRuleConfigList.add(ruleConfig);
	}

	/**
	 * pdm校验
	 * @param pdmObjectList pdm对象列表
	 * @return 每个pdm对象一个校验结果
	 */
	public List<IValidateResult> validate(List<PDMObject> pdmObjectList) {
		List<IValidateResult> validateResults = new ArrayList<IValidateResult>(pdmObjectList.size());
		for(PDMObject object:pdmObjectList) {
			initPDMValidateRule(object);
			object.setNoModifiedErrorLevel(this.noModifiedErrorLevel);
			List<ValidateResultItem> resultList = object.validate();
			ValidateResult result = new ValidateResult();
			// Results are keyed by the object's name, not its number.
			result.setObjectId(object.getName());
			result.addValidateResultItem(resultList);
			validateResults.add(result);
		}

		return validateResults;
	}

	/**
	 * 为pdm对象及其子对象装载校验规则
	 */
	private void initPDMValidateRule(PDMObject object) {
		// Recurses first into a table's columns and indexes and into a column's default value, so
		// each child gets its own matching rules; the table's primary key is not visited by this
		// walk.
		if(object instanceof Table) {
			for (Column col :((Table) object).getColumns()) {
				this.initPDMValidateRule(col);
			}
			for(Index idx:((Table)object).getIndexes()) {
				initPDMValidateRule(idx);
			}
		} else if(object instanceof Column) {
			Default colDefault = ((Column)object).getColDefault();
			if(colDefault != null) {
				this.initPDMValidateRule(colDefault);
			}
		}
		List<RuleConfig> configList = new ArrayList<RuleConfig>();
		configList.addAll(innerRuleConfigList);
		configList.addAll(outerRuleConfigList);
		configList.addAll(dynamicRuleConfigList);
		for (PDMValidator.RuleConfig ruleConfig : configList) {
			// Matching uses exact class identity, so a rule configured for Table does not apply to
			// a subclass of Table.
			if(ruleConfig.validateTypeClass == object.getClass()) {
				if (isExcludeRule(ruleConfig.exclude, object)) {
					continue;
				}
				ValidateRule rule = null;
				try {
					// A new instance per matching object, made through the no-argument
					// constructor; failure becomes a KDException naming the rule class.
					rule = (ValidateRule) ruleConfig.ruleClass.newInstance();
				} catch (IllegalAccessException | InstantiationException e) {
					throw new KDException(BosErrorCode.bOS,
							new Object[] { "PDMValidator initPDMValidateRule error: load " + ruleConfig.ruleClass.getName()
									+ " error." });
				}
				rule.setRuleParameter(ruleConfig.params);
				object.addValidateRule(rule);
			}
		}
	}

	private boolean isExcludeRule(List<String> excludeObjects, PDMObject object) {
		if (excludeObjects == null || excludeObjects.isEmpty()) {
			return false;
		}
		// The object's number is upper-cased before lookup while excluded entries are used as
		// written, so an entry matches only when written in upper case, e.g. "T_BD_USER".
		return excludeObjects.contains(object.getNumber().toUpperCase());
	}

	private static List<PDMValidator.RuleConfig> getDynamicRule() {
		String ruleConfig = null;
		// A missing resource makes getResourceAsStream return null, the reader construction then
		// throws, and the catch turns that into a KDException; the text is decoded with the
		// platform default charset.
		try (InputStream in = PDMValidator.class.getResourceAsStream("/validaterule.json");) {
			InputStreamReader ir = new InputStreamReader(in);
			char[] buf = new char[1024];
			int size;
			StringBuilder sb = new StringBuilder();
			while ((size = ir.read(buf)) != -1) {
				sb.append(buf, 0, size);
			}
			ruleConfig = sb.toString();
			ir.close();
		} catch (Exception e) {
			throw new KDException(BosErrorCode.bOS, new Object[] {
					"PDMValidator load validaterule.json error: Can't load validaterule.json" });
		}
		if (ruleConfig == null || ruleConfig.trim().length() == 0) {
			return new ArrayList<>();
		} else {
			List<Map<String, Object>> paramList;
			try {
				// Expects a JSON array of objects with keys rule (class name), type (Table,
				// Column, Index, PrimaryKey or Default), exclude (list of names) and param (string
				// map); a blank file or an empty array yields no rules.
				paramList = (List) JSONUtils.cast(ruleConfig, List.class);
			} catch (IOException e) {
				throw new KDException(BosErrorCode.bOS,
						new Object[] { "PDMValidator load validaterule.json error: jsoin convert eror." });
			}
			if (paramList == null || paramList.isEmpty()) {
				return new ArrayList<>();
			}
			List<RuleConfig> ruleConfigList = new ArrayList<RuleConfig>(10);
			for (Map<String, Object> map : paramList) {
				RuleConfig rule = new RuleConfig();
				rule.setRuleClass((String) map.get("rule"));
				rule.setValidateTypeClass((String) map.get("type"));
				rule.exclude = (List) map.get("exclude");
				rule.params = (Map<String, String>) map.get("param");
				ruleConfigList.add(rule);
			}
			return ruleConfigList;
		}
	}

	/**
	 * 校验规则配置类
	 */
	private static class RuleConfig {

		Class ruleClass;

		Class validateTypeClass;

		List exclude;

		Map<String, String> params;

		void setRuleClass(String ruleClassName) {
			try {
				ruleClass = Class.forName(ruleClassName);
			} catch (ClassNotFoundException e) {
				throw new KDException(BosErrorCode.bOS,
						new Object[] { "PDMValidator load " + ruleClassName + " error: ClassNotFoundException." });
			}
		}

		void setValidateTypeClass(String validateType) {
			// Accepts only these five exact, case-sensitive names; anything else throws.
			switch (validateType) {
			case "Table":
				validateTypeClass = Table.class;
				break;
			case "Column":
				validateTypeClass = Column.class;
				break;
			case "Index":
				validateTypeClass = Index.class;
				break;
			case "PrimaryKey":
				validateTypeClass = PrimaryKey.class;
				break;
			case "Default":
				validateTypeClass = Default.class;
				break;
			default:
				throw new RuntimeException("invalid ValidateRule type.");
			}
		}
	}
}
