package lorratec.db;

import com.lorratec.log.factory.LoggerFactory;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;

import lorratec.util.event.EventProducer;

/**
 * Stand-in for the host's database. Connections go to the JDBC URL of -Dlorratec.db.url, by
 * default an in-memory H2 database kept open; the exams' documents are held in memory.
 */
public class LorratecSQL implements LorratecDatabaseInterface {

    private static final Logger LOGGER = LoggerFactory.getInstance().getDefaultLogger();
    private static final EventProducer EVENT_PRODUCER = new EventProducer();

    private final String url = System.getProperty("lorratec.db.url", "jdbc:h2:mem:lorratec;DB_CLOSE_DELAY=-1");
    // A document's id is its position in this list.
    private final List<DocMM> documents = new CopyOnWriteArrayList<>();

    public LorratecSQL() {
        // The host's database already holds the Winscribe report table.
        try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
            statement.execute(IOUtils.resourceToString("/winscribe_report.sql", StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public static EventProducer getEventProducer() {
        return EVENT_PRODUCER;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, "sa", "");
    }

    public void addDocument(String patientId, String examIndex, String reportDoctor) {
        documents.add(new DocMM(patientId, examIndex, reportDoctor));
    }

    public List<String> getDocIdsFromExamIndex(String examIndex) {
        List<String> docIds = new ArrayList<>();
        for (int i = 0; i < documents.size(); i++) {
            if (documents.get(i).getUniqueStudyIdentifier().getExamIndex().equals(examIndex)) {
                docIds.add(String.valueOf(i));
            }
        }
        return docIds;
    }

    // The user and the two flags change nothing here.
    public List<DocMM> getDocHeaders(List<String> docIds, UserIdentification user, boolean flag1, boolean flag2) {
        List<DocMM> headers = new ArrayList<>();
        for (String docId : docIds) {
            headers.add(documents.get(Integer.parseInt(docId)));
        }
        return headers;
    }

    public Patient getPatient(String patientId, String examIndex) {
        return new Patient(patientId);
    }
}
