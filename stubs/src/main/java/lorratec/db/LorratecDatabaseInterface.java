package lorratec.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the host's database access interface: only the JDBC connection.
 */
public interface LorratecDatabaseInterface {

    Connection getConnection() throws SQLException;
}
