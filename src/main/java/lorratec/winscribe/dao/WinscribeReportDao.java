package lorratec.winscribe.dao;

import com.lorratec.log.factory.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.Logger;

import lorratec.db.LorratecDatabaseInterface;

/**
 * Moves the Winscribe report rows when a patient or a study changes its id.
 */
public final class WinscribeReportDao {

    private static final Logger LOGGER = LoggerFactory.getInstance().getDefaultLogger();
    private static final WinscribeReportDao INSTANCE = new WinscribeReportDao();

    public static WinscribeReportDao getInstance() {
        return INSTANCE;
    }

    /**
     * Moves every report of the old patient id to the new one.
     */
    public void update(String oldPatientId, String newPatientId, LorratecDatabaseInterface database) {
        // Moves the rows of every study of the old patient.
        executeUpdate(database, "UPDATE WINSCRIBE_REPORT SET PATIENT_ID = ? WHERE PATIENT_ID = ?", newPatientId, oldPatientId);
    }

    /**
     * Moves the reports of the old patient and study to the new pair.
     */
    public void update(String oldPatientId, String newPatientId, String oldStudyId, String newStudyId, LorratecDatabaseInterface database) {
        // Only rows matching both old ids move.
        executeUpdate(database, "UPDATE WINSCRIBE_REPORT SET PATIENT_ID = ?, STUDY_ID = ? WHERE PATIENT_ID = ? AND STUDY_ID = ?",
                newPatientId, newStudyId, oldPatientId, oldStudyId);
    }

    /**
     * Failures are logged, not thrown, so callers get no sign that rows did not move.
     */
    private void executeUpdate(LorratecDatabaseInterface database, String sql, String... values) {
        try (Connection connection = database.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters start at 1; values must follow the order of the ? marks in sql.
                statement.setString(i + 1, values[i]);
            }
            // Zero rows, when no report matches, is logged like any other count.
            int rows = statement.executeUpdate();
            LOGGER.info("{} Winscribe report row(s) moved", rows);
        } catch (SQLException e) {
            LOGGER.error("Cannot update the Winscribe report table", e);
        }
    }
}
