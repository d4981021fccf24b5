/*
 * Compares two physical data models table by table and writes the differences as SQL script text.
 * Table and column statements go to one buffer, primary-key, constraint and index statements to a
 * second, and warnings and progress messages to two log buffers. compare or compareTables first
 * resets all buffers and the CompareData list, then matches current tables to old ones by number,
 * optionally through the static rename map. Each matched pair goes to compareTable, which in turn
 * runs comparePK and compareIndex. Every new, dropped or matched table yields one CompareData
 * whose diff bit mask records what changed, and the getters read the state left by the last run.
 */
package kd.bos.datamodel.pdm.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.Index;
import kd.bos.datamodel.pdm.model.PDMObject;
import kd.bos.datamodel.pdm.model.PDModel;
import kd.bos.datamodel.pdm.model.PrimaryKey;
import kd.bos.datamodel.pdm.model.Table;
import kd.bos.datamodel.pdm.sqlscript.ScriptGenerator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.jetbrains.annotations.NotNull;

public class PDMCompare {

    private static Log logger = LogFactory.getLog(PDMCompare.class);

    /**
     * Receives CREATE TABLE, add-column, rename, p_AlterColumn and drop statements or drop
     * notices; it is created by reset, so it is null until a comparison has run.
     */
    private StringBuilder alterScript;
    /**
     * Receives constraint, p_AlterPK and index drop/create statements plus the comment lines
     * emitted when a key column change is refused.
     */
    private StringBuilder constraintScript;
    private StringBuilder infoLog;
    private StringBuilder warnLog;
    /**
     * When true, old tables with no current counterpart produce a real DROP TABLE; otherwise only
     * a comment line asking to restore the model.
     */
    private boolean isOutDropSql;
    /**
     * When true, key changes produce p_AlterPK and key columns may get NULL or default changes;
     * otherwise these are replaced by explanatory comments.
     */
    private boolean isOutAlterPKSql;
    /**
     * Static and lazily created, so every instance shares one rename map; keys are current table
     * numbers.
     */
    private static Map<String, ModifyPDMObject> modifyObjectMap = null;
    private boolean ignoreCompareCluster;

    private boolean ignoreCompareIsNull;
    private boolean ignoreCompareDefault;
    private boolean ignoreNChar;

    public void setIgnoreCompareCluster(boolean ignoreCompareCluster) {
        this.ignoreCompareCluster = ignoreCompareCluster;
    }

    public void setIgnoreCompareIsNull(boolean ignoreCompareIsNull) {
        this.ignoreCompareIsNull = ignoreCompareIsNull;
    }

    public void setIgnoreCompareDefault(boolean ignoreCompareDefault) {
        this.ignoreCompareDefault = ignoreCompareDefault;
    }

    public void setIgnoreNChar(boolean ignoreNChar) {
        this.ignoreNChar = ignoreNChar;
    }

    public void setOutAlterPKSql(boolean isOutAlterPKSql) {
        this.isOutAlterPKSql = isOutAlterPKSql;
    }

    /**
     * Replaced by reset on every comparison and filled with one entry per new, dropped or matched
     * table.
     */
    List<CompareData> compareDataList = new ArrayList<>(0);

    public void setOutDropSql(boolean isOutDropSql) {
        this.isOutDropSql = isOutDropSql;
    }

    /**
     * Builds a fresh ordered map from the two script buffers; call it only after compare or
     * compareTables, because reset is what creates the buffers.
     */
    public Map<String, String> getSqlScript() {
        Map<String, String> sqlMap = new LinkedHashMap<>(2);
        sqlMap.put("table", alterScript.toString());
        sqlMap.put("constraint", constraintScript.toString());
        return sqlMap;
    }

    /**
     * Same order rule as getSqlScript: the log buffers exist only after a comparison has reset
     * them.
     */
    public Map<String, String> getLog() {
        Map<String, String> sqlMap = new LinkedHashMap<>(2);
        sqlMap.put("warn", warnLog.toString());
        sqlMap.put("info", infoLog.toString());
        return sqlMap;
    }

    public List<CompareData> getCompareDataList() {
        // Returns a read-only view of the list current at call time; a later comparison replaces
        // the list via reset, so a view taken earlier keeps showing the old results.
        return Collections.unmodifiableList(this.compareDataList);
    }

    /**
     * 比较两个pdm实体
     *
     * @param currObj 新模型
     * @param oldObj  旧模型
     * @return 存在差异时为 true
     * @throws Exception 主键定义不合法时抛出
     */
    public boolean compare(PDModel currObj, PDModel oldObj) throws Exception {
        // Clears the scripts, logs and compare data so results never mix with those of a previous
        // run.
        reset();

        appendLine(infoLog, String.format("模型%s和模型%s开始比较 - %s：", currObj.getNumber(), oldObj.getNumber(), getCurrDateString()));
        List<Table> oldObjList = oldObj.getTables();
        List<Table> currObjList = currObj.getTables();
        StringBuilder startLog = infoLog;
        boolean isDifferent = compareTables(oldObjList, currObjList);
        infoLog = startLog.append(infoLog);
        appendLine(infoLog, String.format("模型%s和模型%s比较完成 - %s。", currObj.getNumber(), oldObj.getNumber(), getCurrDateString()));
        return isDifferent;
    }

    /**
     * 比较两个表列表，包含每个表内部细节
     *
     * @param oldObjList  旧模型的表
     * @param currObjList 新模型的表
     * @return 存在差异时为 true
     * @throws Exception 主键定义不合法时抛出
     */
    public boolean compareTables(Collection<Table> oldObjList, Collection<Table> currObjList) throws Exception {
        // compareTables can be called directly, so it resets too; output always reflects only this
        // call.
        reset();
        ScriptGenerator scriptGenerator = ScriptGenerator.createScriptGenerator();

        boolean isDifferent = false;

        // Rename entries let a current table or column be matched to a differently named old one.
        Map<String, ModifyPDMObject> modifyObjectMap = getModifyObjectMap();

        // 业务表
        Map<String, Table> oldTabMap = new HashMap<>(20);
        // Old tables are keyed by number; if two share a number, the later one in the list wins.
        for (Table oldTable : oldObjList) {
            oldTabMap.put(oldTable.getNumber(), oldTable);
        }
        // 遍历当前模型表
        for (Table tab : currObjList) {
            // 如果存在相同主键表，比较表不同的一些属性
            String tableNumber = tab.getNumber();  // 原始标识作为比较基准
            // The lookup uses the current number; a rename entry redirects it to the old number
            // only when an old number is set and differs.
            ModifyPDMObject modifyObj = modifyObjectMap.get(tableNumber);
            Map<String, String> modifyColumnMap = new HashMap<>(8);
            if (modifyObj != null) {
                if (modifyObj.getOldTableNumber() != null && modifyObj.isModifyTableNumber()) {
                    tableNumber = modifyObj.oldTableNumber;
                }
                modifyColumnMap = modifyObj.getColumns();
            }

            Table oldTable = oldTabMap.get(tableNumber);
            if (oldTable != null) {
                // Removing the match leaves only the unmatched old tables in the map for the drop
                // pass that follows.
                oldTabMap.remove(tableNumber);
                if (!compareTable(tab, oldTable, modifyColumnMap)) {
                    isDifferent = true;
                }
            } else {
                // 创建表、约束和索引
                appendLine(alterScript, scriptGenerator.createTableSql(tab));
                // Creating constraints and indexes right after the table keeps a new table's keys
                // and indexes in the same run; empty generator output is dropped by appendLine.
                appendLine(constraintScript, scriptGenerator.createConstraintSql(tab));
                appendLine(constraintScript, scriptGenerator.createIndexesSql(tab));
                isDifferent = true;
                CompareData compareData = new CompareData();
                compareData.tableName = tab.getNumber();
                compareData.dObject = tab;
                // 0b0111_1111 (127) marks every change bit up to index uniqueness for a brand-new
                // table; only dObject is set because there is no old side.
                compareData.diff = 0b0111_1111;
                this.compareDataList.add(compareData);
            }
        }

        // Whatever is still in the map existed in the old model only, so it is treated as dropped.
        for (Table tab : oldTabMap.values()) {
            isDifferent = true;
            if (this.isOutDropSql) {
                // 原来存在，新的不存在，可能是删除了！
                appendLine(alterScript, "DROP TABLE " + tab.getNumber().toUpperCase(Locale.ENGLISH) + ";");
            } else {
                appendLine(alterScript, " --- drop TABLE --------- 不允许删除表" + tab.getNumber() + "，请恢复pdm ------------------- ");
            }
            CompareData compareData = new CompareData();
            compareData.tableName = tab.getNumber();
            compareData.sObject = tab;
            // Dropped tables get the same 127 mask but only sObject, the old table, since no
            // current table exists.
            compareData.diff = 0b0111_1111;
            this.compareDataList.add(compareData);
        }
        return isDifferent;
    }

    /**
     * 比较两个表列集合，索引集合，主键
     *
     * @param currTab           新模型的表
     * @param oldTab            旧模型的表
     * @param dictModifyColumns 修改的列名，key为新列名，value为原列名
     * @return 两表一致时为 true
     */
    private boolean compareTable(Table currTab, Table oldTab, Map<String, String> dictModifyColumns)
            throws Exception
    {
        boolean isAlter = false; // 是否对原列进行了修改

        // 判断表名是否更改了
        String currTableNumber = currTab.getNumber().toUpperCase(Locale.ENGLISH);
        String oldTableNumber = oldTab.getNumber().toUpperCase(Locale.ENGLISH);
        if (!currTableNumber.equals(oldTableNumber)) {
            // Both names are uppercased before comparing, so a change of letter case alone does
            // not trigger a rename.
            appendLine(alterScript, String.format("EXEC p_ModifyObjectName '%s', '%s', '%s', 'OBJECT', '';", oldTableNumber, oldTableNumber, currTableNumber));
        }

        // 比较字段是否相等，不相等以当前模型为准生成SQL
        Map<String, Column> dropColMap = toColumnDictMap(oldTab.getColumns());
        Map<String, Column> addColMap = new HashMap<>();
        ScriptGenerator scriptGenerator = ScriptGenerator.createScriptGenerator();

        // 记录表是否修改了列属性
        int diff = 0;
        for (Column col : currTab.getColumns()) {
            // dictModifyColumns maps new column names to old ones, so a hit means the column was
            // renamed and must be matched under its old name.
            String colNumber = dictModifyColumns.get(col.getNumber()); // 原始字段名
            if (colNumber != null) {
                alterScript
                        .append("EXEC p_ModifyObjectName '")
                        .append(currTableNumber)
                        .append("', '")
                        .append(colNumber.toUpperCase(Locale.ENGLISH))
                        .append("', '")
                        .append(col.getNumber().toUpperCase(Locale.ENGLISH))
                        .append("', 'COLUMN', '")
                        .append(columnPropertyScript(col))
                        .append("';")
                        .append(System.lineSeparator());
            } else {
                colNumber = col.getNumber();
            }

            Column objCol = dropColMap.get(colNumber);

            if (objCol == null) {
                // No old column under that name means the column is new; it is added after keys
                // and indexes have been compared.
                addColMap.put(colNumber, col);
            } else {
                dropColMap.remove(colNumber);
                // The ignore flags are copied onto the current column before equals, so the
                // comparison sees the options set on this instance.
                col.setIgnoreCompareIsNull(this.ignoreCompareIsNull);
                col.setIgnoreCompareDefault(this.ignoreCompareDefault);
                col.setIgnoreNChar(this.ignoreNChar);

                if (!col.equals(objCol)) {
                    {   // 如果修改了列属性
                        boolean isDifferent = true;
                        /* 修改标记，按位依次为：
                         * 第1位 ---- 字段类型不同
                         * 第2位 ---- 字段长度、精度或小数位不同
                         * 第3位 ---- NULL属性不同
                         * 第4位 ---- 默认值不同*/
                        String isModify;
                        // 定义默认值字段，无默认值或默认值为''时设置为NULL
                        String colDef = null == col.getColDefault() ? "NULL" : col.getColDefault().getValue();
                        if (colDef == null || "".equals(colDef)) {
                            colDef = "NULL";
                        }

                        // 双单引号 处理
                        colDef = colDef.replace("'", "''");
                        String isNull = col.isAllowNull() ? "NULL" : "NOT NULL";
                        if (col.getDataType() != objCol.getDataType()) {
                            // A type change sets all four flags, 15 in binary, because a new type
                            // implies new length, nullability and default handling.
                            isModify = "1111";   // 如果列类型不相等
                        } else {
                            // The first two digits are type and size; nullability and default
                            // digits are appended below, e.g. only the length changed gives
                            // "0100", which is 4.
                            isModify = "00";
                            // 类型相等，仅改了长度
                            if (col.getLength() != objCol.getLength() ||
                                    col.getPrecision() != objCol.getPrecision() ||
                                    col.getScale() != objCol.getScale()) {
                                isModify = "01"; // 如果列长度不相等
                            }
                            if (col.isAllowNull() != objCol.isAllowNull()) {
                                // 判断修改的列是否是主键字段，不允许修改主键字段的NOT NULL属性
                                if (enablePrimaryColumnModify(currTab, col)) {
                                    isModify = isModify + "1"; // 如果列NULL属性不相等
                                } else if (this.isOutAlterPKSql) {
                                    isModify = isModify + "1"; // 如果列NULL属性不相等
                                } else {
                                    appendLine(constraintScript, String.format("/*表%s的主键列%s不允许修改，如果该表还未发布，请联系管理员变更基准模型重新生成表结构。*/", currTab.getNumber(), col.getNumber()));
                                    isModify = isModify + "0";
                                }
                            } else {
                                isModify = isModify + "0"; // 如果列NULL属性相等
                            }
                            // 删除了默认值
                            if (col.getColDefault() == null && objCol.getColDefault() != null) {
                                if (enablePrimaryColumnModify(currTab, col)) {
                                    isModify = isModify + "1"; // 如果默认值不相等
                                } else if (this.isOutAlterPKSql) {
                                    isModify = isModify + "1"; // 如果默认值不相等
                                } else {
                                    appendLine(constraintScript, String.format("/*表%s的主键列%s不允许修改，如果该表还未发布，请联系管理员变更基准模型重新生成表结构。*/", currTab.getNumber(), col.getNumber()));
                                    isModify = isModify + "0";
                                }
                            } else if ((col.getColDefault() != null && objCol.getColDefault() == null ||
                                    (col.getColDefault() != null && objCol.getColDefault() != null && !col.getColDefault().equals(objCol.getColDefault())))) {
                                // 以前无默认值，改动后有默认值，或默认值改变，也生成修改SQL
                                if (enablePrimaryColumnModify(currTab, col)) {
                                    isModify = isModify + "1"; // 如果默认值不相等
                                } else if (this.isOutAlterPKSql) {
                                    isModify = isModify + "1"; // 如果默认值不相等
                                } else {
                                    appendLine(constraintScript, String.format("/*表%s的主键列%s不允许修改，如果该表还未发布，请联系管理员变更基准模型重新生成表结构。*/", currTab.getNumber(), col.getNumber()));
                                    isModify = isModify + "0";
                                }
                            } else {
                                isModify = isModify + "0"; // 如果默认值相等
                            }
                        }

                        // A column can fail equals while all four flags stay zero, e.g. through
                        // differences not tracked here; then no ALTER is written.
                        if (isModify.length() == 0 || "0000".equals(isModify)) {
                            isDifferent = false;
                        }

                        if (isDifferent) {
                            isAlter = true;
                            // 修改列属性
                            appendLine(alterScript,
                                    "EXEC p_AlterColumn '" +
                                            currTableNumber + "', '" +
                                            col.getNumber().toUpperCase(Locale.ENGLISH) + "', '" +
                                            col.getDataTypeText() + "', '" +
                                            isNull + "', '" +
                                            isModify + "', '" +
                                            colDef + "';"
                            );
                            // A leading 1 only occurs for a type change, which is the case
                            // reported as a compatibility warning.
                            if (isModify.startsWith("1")) {
                                // 记录不兼容的字段
                                warnLog.append("警告：字段类型不一致可能造成程序兼容错误。")
                                        .append(" 不一致的内容：表'")
                                        .append(currTab.getNumber()).append("'的字段'")
                                        .append(objCol.getNumber())
                                        .append("'原类型'")
                                        .append(objCol.getDataTypeText())
                                        .append("' -> 新类型'")
                                        .append(col.getDataTypeText())
                                        .append(System.lineSeparator());
                            }
                        }

                        // The flags of all modified columns are ORed in: "0100" (4) and "0010"
                        // (2) give 6.
                        diff |= Integer.parseInt(isModify, 2);
                    }
                }
            }
        }

        CompareData compareData = new CompareData();
        // The old table number is stored uppercased; for renamed tables it differs from the
        // current number.
        compareData.tableName = oldTableNumber;
        compareData.sObject = oldTab;
        compareData.dObject = currTab;
        compareData.diff = diff;
        this.compareDataList.add(compareData);

        // 比较主键
        boolean isPKAlter = comparePK(currTab, oldTab, compareData);

        // 比较索引
        boolean isDifferent = compareIndex(currTab, oldTab, compareData) || isPKAlter;

        // 添加新字段
        if (!addColMap.isEmpty()) {
            isDifferent = true;
            for (Column item : addColMap.values()) {
                // New columns are emitted after the alter statements of existing columns in the
                // table script.
                appendLine(alterScript, scriptGenerator.addColumnSql(currTab.getNumber(), item));
            }
        }

        // 删除字段，目前只提示不执行删除
        for (Column item : dropColMap.values()) {
            // Dropped columns are never removed by script; each one only produces a comment line
            // asking to restore the column.
            isDifferent = true;
            appendLine(alterScript, " --- drop column --------- 不允许删除表" + currTab.getNumber() + "的字段" + item.getNumber() + "，请恢复pdm中的字段 ------------------- ");
        }

        // Negated because callers read true as "tables match".
        return !isDifferent && !isAlter;
    }

    // 比较主键
    private boolean comparePK(Table currTab, Table oldTab, CompareData compareData) throws Exception {

        PrimaryKey currTabPK = currTab.getPrimaryKey();
        PrimaryKey oldTabPK = oldTab.getPrimaryKey();

        // A current table must always have a key object; without one the comparison stops.
        if (currTabPK == null) {
            throw new Exception(String.format("表%s的主键未命名或主键未定义列。", currTab.getNumber()));
        }

        if (currTabPK.getNumber() == null || currTabPK.getNumber().isEmpty() || currTabPK.getColNumbers().isEmpty()) {
            // An unnamed or column-less current key is fatal only if the old key was valid; if
            // both are incomplete, only a warning is logged.
            if (oldTabPK != null && oldTabPK.getNumber() != null && !oldTabPK.getNumber().isEmpty() && !oldTabPK.getColNumbers().isEmpty())
            {
                throw new Exception(String.format("表%s的主键未命名或主键未定义列，应在模型提交时检测（此处出现说明模型未校验）。", currTab.getNumber()));
            } else {
                appendLine(warnLog, String.format("警告：原模型表%s的主键未命名或主键未定义列，应在原模型提交时检测并修改（此处出现说明上个版本未校验或未修改）。", currTab.getNumber()));
            }
        }

        String colnames = String.join(",", currTabPK.getColNumbers());
        String strclustered = currTabPK.isCluster() ? "1" : "0";
        // The cluster-ignore flag is set on the current key before equals, so the comparison sees
        // it.
        currTabPK.setIgnoreCompareCluster(this.ignoreCompareCluster);
        boolean isAlter = !currTabPK.equals(oldTabPK); // 主键是否不同
        if (isAlter) {
            if (this.isOutAlterPKSql) {
                appendLine(constraintScript, String.format(" EXEC p_AlterPK '%s', '%s', '%s', '%s';",
                        currTabPK.getNumber(), // 主键名
                        currTab.getNumber(), //表名
                        colnames, //主键列
                        strclustered  //clustered
                ));

                // 0x80 (128) marks a key change; it is set only when the p_AlterPK statement was
                // actually emitted.
                compareData.diff |= 0x80;
            } else {
                appendLine(constraintScript, String.format("/*表%s(%s)的主键列%s不允许修改，如果该表还未发布，请联系管理员变更基准模型重新生成表结构。*/", currTab.getNumber(), currTab.getNumber(), colnames));
            }
            // A missing old key counts as both a column and a cluster change; these bits are set
            // whether or not the change was allowed.
            if (oldTabPK == null || !currTabPK.getColNumbers().equals(oldTabPK.getColNumbers())) {
                compareData.diff |= 0b0001_0000;
            }

            // When cluster differences are ignored, only a missing old key sets the cluster bit.
            if (oldTabPK == null || (!this.ignoreCompareCluster && currTabPK.isCluster() != oldTabPK.isCluster())) {
                compareData.diff |= 0b0010_0000;
            }
        }

        if (oldTabPK == null) {
            logger.debug("table '{}' new pk '{}({})' -> old pk is null)'.", currTab.getNumber(), currTabPK.getNumber(), colnames);
        } else {
            logger.debug("table '{}' new pk '{}({})' -> old pk'{}({})'.", currTab.getNumber(), currTabPK.getNumber(), colnames, oldTabPK.getNumber(), String.join(",", oldTabPK.getColNumbers()));
        }
        return isAlter;
    }

    // 比较索引，生成删除和重建索引的语句
    private boolean compareIndex(Table currTab, Table oldTab, CompareData compareData) {
        boolean isAlter = false; // 是否对索引有修改

        // Old indexes keyed by number; each current index found there is removed, so leftovers are
        // indexes to drop.
        Map<String, Index> dictDropIndexes = toIndexDictMap(oldTab.getIndexes());
        List<Index> listAddIndexes = new ArrayList<>(8);

        for (Index idx : currTab.getIndexes()) {
            if (dictDropIndexes.containsKey(idx.getNumber())) {
                Index oldInd = dictDropIndexes.get(idx.getNumber());

                idx.setIgnoreCompareCluster(this.ignoreCompareCluster);
                // A changed index is dropped and queued for re-creation, since it is rebuilt
                // rather than altered in place.
                if (!idx.equals(oldInd)) {
                    isAlter = true;
                    appendLine(constraintScript, String.format("EXEC p_DropIdx '%s', '%s';",
                            idx.getNumber().toUpperCase(Locale.ENGLISH),
                            oldTab.getNumber().toUpperCase(Locale.ENGLISH)));
                    listAddIndexes.add(idx);
                    if (!idx.getColNumbers().equals(oldInd.getColNumbers())) {
                        compareData.diff |= 0b0001_0000;
                    }

                    if (!this.ignoreCompareCluster && idx.isCluster() != oldInd.isCluster()) {
                        compareData.diff |= 0b0010_0000;
                    }

                    if (idx.isUnique() != oldInd.isUnique()) {
                        compareData.diff |= 0b0100_0000;
                    }
                }
                // Removed whether or not it changed, so unchanged indexes are neither dropped nor
                // re-created.
                dictDropIndexes.remove(idx.getNumber());
            } else {
                isAlter = true;
                listAddIndexes.add(idx);
                // 0b0001_0000_0000 (256) marks an index that is new by name.
                compareData.diff |= 0b0001_0000_0000;
            }
        }

        // DROP剩余的INDEX
        for (Index idx : dictDropIndexes.values()) {
            appendLine(constraintScript, String.format("EXEC p_DropIdx '%s', '%s';",
                    idx.getNumber().toUpperCase(Locale.ENGLISH),
                    oldTab.getNumber().toUpperCase(Locale.ENGLISH)));
        }

        // 创建INDEX
        ScriptGenerator scriptGenerator = ScriptGenerator.createScriptGenerator();
        // Creates are written after all drops, so an index dropped for a change is re-created
        // afterwards under the same name.
        for (Index idx : listAddIndexes) {
            appendLine(constraintScript, scriptGenerator.createIndexSql(idx));
        }

        // true when any index was changed or added; drops of leftover indexes don't count.
        return isAlter;
    }

    // 生成列的类型、默认值和非空属性定义
    private String columnPropertyScript(Column column) {
        StringBuilder sb = new StringBuilder();
        sb.append(column.getDataTypeText());

        // 默认值
        if (column.getColDefault() != null) {
            String val = column.getColDefault().getValue();
            if (val != null && val.length() > 0) {
                sb.append(" DEFAULT ").append(column.getColDefault().getValue());
            }
        }

        // 非空属性
        if (!column.isAllowNull()) {
            sb.append(" NOT NULL");
        }
        return sb.toString();
    }


    // region 将数据库列表内容转为字典表
    private Map<String, Column> toColumnDictMap(List<Column> list) {
        // A later column with the same number replaces an earlier one.
        Map<String, Column> dict = new HashMap<>(list.size());
        for (Column column : list) {
            dict.put(column.getNumber(), column);
        }
        return dict;
    }

    private Map<String, Index> toIndexDictMap(List<Index> list) {
        Map<String, Index> indexMap = new HashMap<>(list.size());
        for (Index index : list) {
            indexMap.put(index.getNumber(), index);
        }
        return indexMap;
    }

    /**
     * Reads the current table's key, so it assumes the current table has a primary key.
     */
    private boolean enablePrimaryColumnModify(Table currTab, Column col) {
        // 主键字段不允许修改
        return !currTab.getPrimaryKey().getColNumbers().contains(col.getNumber());
    }
    // endregion

    // region 重置
    private void reset() {
        // Fresh builders and a fresh list rather than clearing, so maps or views handed out
        // earlier are not changed by later runs.
        alterScript = new StringBuilder();
        constraintScript = new StringBuilder();
        warnLog = new StringBuilder();
        infoLog = new StringBuilder();
        compareDataList = new ArrayList<>(16);
    }
    // endregion

    // region  辅助工具

    private void appendLine(StringBuilder stringBuilder, String str) {
        // Null or whitespace-only text is skipped so empty generator output leaves no blank lines.
        if (str != null && str.trim().length() > 0) {
            stringBuilder.append(str).append(System.lineSeparator());
        }
    }

    @NotNull
    private String getCurrDateString() {
        // A new formatter per call, since SimpleDateFormat instances are not safe to share between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date());
    }

    private static Map<String, ModifyPDMObject> getModifyObjectMap() throws Exception {
        // Lazily created once and kept in a static field, so all instances see the same map.
        if (modifyObjectMap == null) {
            modifyObjectMap = new HashMap<>();
        }
        return modifyObjectMap;
    }
    // endregion

    static class ModifyPDMObject {
        // 类属性
        private String tableNumber;
        private String oldTableNumber;

        public String getTableNumber() {
            return tableNumber;
        }

        public void setTableNumber(String tableNumber) {
            this.tableNumber = tableNumber;
        }

        public String getOldTableNumber() {
            return oldTableNumber;
        }

        public void setOldTableNumber(String oldTableNumber) {
            this.oldTableNumber = oldTableNumber;
        }

        public Map<String, String> getColumns() {
            return columns;
        }

        public void setColumns(Map<String, String> columns) {
            this.columns = columns;
        }

        private Map<String, String> columns;  // 键是修改的列名，value原列名

        // 构造函数
        ModifyPDMObject(String tableNumber) {
            this.tableNumber = tableNumber;
            this.columns = new HashMap<>(6);
        }

        // 判断是否修改过表名
        public boolean isModifyTableNumber() {
            // Also true when oldTableNumber is null, which is why compareTables checks for a null
            // old number first.
            return !tableNumber.equals(oldTableNumber);
        }

        // 添加修改列对象
        public void add(String columnNumber, String oldColumnNumber) {
            columns.put(columnNumber, oldColumnNumber);
        }
    }

    /**
     * 比较数据容器
     */
    public static class CompareData {
        PDMObject sObject;
        PDMObject dObject;
        String tableName;

        /**
         * 按位记录的修改内容
         * 0b0001_0000_0000 新增索引
         * 0b0000_1000_0000 表主键修改
         * 0b0000_0100_0000 索引唯一性修改
         * 0b0000_0010_0000 主键或索引的聚集属性修改
         * 0b0000_0001_0000 主键或索引的列修改
         * 0b0000_0000_1111 字段修改（类型、长度、NULL属性、默认值）
         * 0b0111_1111      新增或删除的表
         */
        int diff;


        public PDMObject getsObject() {
            return sObject;
        }

        public PDMObject getdObject() {
            return dObject;
        }

        public String getTableName() {
            return tableName;
        }

        public int getDiff() {
            return diff;
        }
    }

}
