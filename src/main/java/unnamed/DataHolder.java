package unnamed;

/**
 * 数据持有类，包含三维数组
 */
public final class DataHolder {
    /**
     * Refers to DataTable's data as it stands at construction.
     */
    public final short[][][] table;
    public DataHolder() {
        DataTable dataTable = new DataTable();
        this.table = dataTable.data;
    }
}
