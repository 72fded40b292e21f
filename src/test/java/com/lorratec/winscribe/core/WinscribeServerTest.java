/*
 * Integration test of the server side. A WinscribeServerExtension is loaded once for the class on
 * a temporary report folder, and the tests reach it through the shared LorratecSQL and its event
 * producer. One test writes a report file named after patient and study and waits for the status
 * update it causes. The others put rows into WINSCRIBE_REPORT, fire patient-updated,
 * patient-merged or series-updated events, then read which patient each study row ends up with.
 * All tests share one database, so each uses its own ids.
 */
package com.lorratec.winscribe.core;

import static org.junit.Assert.assertEquals;

import com.lorratec.winscribe.extension.WinscribeServerExtension;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lorratec.db.DBmaintenance;
import lorratec.db.DocMM;
import lorratec.db.LorratecSQL;
import lorratec.db.Patient;
import lorratec.entity.tms.report.ReportStatusUpdater;
import lorratec.patientModifications.PatientModifObject;
import lorratec.patientModifications.SeriesUpdateObject;
import lorratec.service.events.PatientMergedEvent;
import lorratec.service.events.PatientUpdatedEvent;
import lorratec.service.events.SeriesUpdatedEvent;

/** The server side as the host joins it: the extension loaded on a report folder. */
public class WinscribeServerTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static final WinscribeServerExtension EXTENSION = new WinscribeServerExtension();
    private static final LorratecSQL SQL = DBmaintenance.getInstance().getLorratecSQL();

    @BeforeClass
    public static void load() {
        // The only setting given is dir, the folder the extension watches for report files.
        EXTENSION.loadExtension(Collections.singletonMap("dir", folder.getRoot().getPath()));
    }

    @AfterClass
    public static void finish() {
        EXTENSION.finish();
    }

    private static void insert(String patientId, String studyId) throws Exception {
        try (Connection connection = SQL.getConnection();
             PreparedStatement statement = connection.prepareStatement("INSERT INTO WINSCRIBE_REPORT VALUES (?, ?, 1)")) {
            statement.setString(1, patientId);
            statement.setString(2, studyId);
            statement.executeUpdate();
        }
    }

    private static String patientOf(String studyId) throws Exception {
        try (Connection connection = SQL.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT PATIENT_ID FROM WINSCRIBE_REPORT WHERE STUDY_ID = ?")) {
            statement.setString(1, studyId);
            ResultSet rows = statement.executeQuery();
            // Only the first matching row is read, and null is returned when the study has no row.
            return rows.next() ? rows.getString(1) : null;
        }
    }

    private static void fireSeries(String oldPatientId, String oldStudyId, String newPatientId, String newStudyId) {
        // With no old patient the event carries no old documents. The old document's doctor is
        // left null because only its study is used.
        List<DocMM> oldDocs = (oldPatientId == null) ? Collections.emptyList() : Collections.singletonList(new DocMM(oldPatientId, oldStudyId, null));
        LorratecSQL.getEventProducer().fireEvent(new SeriesUpdatedEvent<>(SQL,
                Collections.singletonList(new SeriesUpdateObject(new Patient(newPatientId), newStudyId)), oldDocs));
    }

    @Test
    public void reportFileGivesStatusFiveWithTheExamDoctor() throws Exception {
        SQL.addDocument("P1", "E7", "Dr Grey");
        Files.write(new File(folder.getRoot(), "P1_E7.txt").toPath(), "No finding".getBytes(StandardCharsets.UTF_8));
        // Polls every 100 ms for about 10 s at most; if nothing arrives, the assertion below
        // fails.
        for (int i = 0; i < 100 && ReportStatusUpdater.RECEIVED.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Expects status 5 with the file text as comment, the patient and exam index taken from
        // the file name, and the doctor of the document added above.
        assertEquals("[UpdateReportStatusMessage{session=null, UpdateReportStatusInfo{status=5, comment='No finding', examIndex=E7, "
                + "patient=P1, user=admin, doctor=Dr Grey}, notify=true}]", ReportStatusUpdater.RECEIVED.toString());
    }

    @Test
    public void patientUpdateMovesTheReports() throws Exception {
        insert("P10", "E10");
        LorratecSQL.getEventProducer().fireEvent(new PatientUpdatedEvent<>(SQL, new PatientModifObject("P10", "P11")));
        assertEquals("P11", patientOf("E10"));
    }

    @Test
    public void mergeAndSeriesMoveTheReportsButNotForACaseChange() throws Exception {
        insert("P20", "E20");
        LorratecSQL.getEventProducer().fireEvent(new PatientMergedEvent<>(SQL, new PatientModifObject("P20", "P21")));
        assertEquals("P21", patientOf("E20"));
        // P21 to p21 differs only in case, and the row must keep P21.
        LorratecSQL.getEventProducer().fireEvent(new PatientUpdatedEvent<>(SQL, new PatientModifObject("P21", "p21")));
        assertEquals("P21", patientOf("E20"));

        insert("P30", "E30");
        insert("P30", "E31");
        // Only the E30 row moves, becoming P32 with study E33, while E31 of the same old patient
        // stays with P30.
        fireSeries("P30", "E30", "P32", "E33");
        assertEquals("P32", patientOf("E33"));
        assertEquals("P30", patientOf("E31"));
        // The new patient is null and the new study differs only in case, and the test expects the
        // row to stay as it is.
        fireSeries("P32", "E33", null, "e33");
        assertEquals("P32", patientOf("E33"));
        // A null new study still moves the patient: E31 keeps its study and goes to P34.
        fireSeries("P30", "E31", "P34", null);
        assertEquals("P34", patientOf("E31"));
    }

    @Test
    public void seriesUpdateWithoutOldDocumentsTouchesNothing() throws Exception {
        insert("P40", "E40");
        // No old documents are given, so the test expects no row to move.
        fireSeries(null, null, "P41", "E41");
        assertEquals("P40", patientOf("E40"));
    }
}
