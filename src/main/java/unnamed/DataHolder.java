package unnamed;

/**
 * 数据持有类，包含三维数组
 */
public final class DataHolder {
    /**
     * Refers to LevelData's data as it stands at construction.
     */
    public final short[][][] table;
    public DataHolder() {
        this.table = new LevelData().levels;
    }
}
