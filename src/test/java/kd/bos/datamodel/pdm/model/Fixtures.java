package kd.bos.datamodel.pdm.model;

/** Small models shared by the tests. */
public final class Fixtures {
    public static Column column(String number, DataType type, int length) {
        Column col = new Column(number);
        col.setDataType(type);
        col.setLength(length);
        return col;
    }

    /** T_x(FID BIGINT NOT NULL DEFAULT 0, FNAME VARCHAR(nameLength)), clustered PK_x on FID, IDX_x_NAME on FNAME. */
    public static Table table(String number, int nameLength) {
        Table table = new Table(number);
        Column id = column("FID", DataType.BIGINT, 0);
        id.setAllowNull(false);
        id.setDefaultValue("0");
        table.addColumn(id);
        table.addColumn(column("FNAME", DataType.VARCHAR, nameLength));
        PrimaryKey pk = new PrimaryKey("PK_" + number.substring(2));
        pk.addCol("FID");
        pk.setCluster(true);
        table.setPrimaryKey(pk);
        Index index = new Index("IDX_" + number.substring(2) + "_NAME");
        index.addColumn("FNAME", true);
        table.addIndex(index);
        return table;
    }
}
