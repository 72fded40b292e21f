package lorratec.db;

/**
 * Stand-in for the host's database holder: one shared LorratecSQL.
 */
public final class DBmaintenance {

    private static final DBmaintenance INSTANCE = new DBmaintenance();
    private LorratecSQL lorratecSQL;

    public static DBmaintenance getInstance() {
        return INSTANCE;
    }

    public synchronized LorratecSQL getLorratecSQL() {
        if (lorratecSQL == null) {
            lorratecSQL = new LorratecSQL();
        }
        return lorratecSQL;
    }
}
