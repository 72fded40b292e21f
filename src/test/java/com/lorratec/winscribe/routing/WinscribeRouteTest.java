/*
 * Integration test of the client-side routes. A WinscribeRouteEngine watches a temporary folder
 * for DictationData XML files, one recording server stands for the client that receives forwarded
 * requests, and another on port 31233 answers pings. Each test drops files, waits until the route
 * consumes them, and checks the client's requests and the messages DMManager received. All tests
 * share one engine and its state, so they run in name order.
 */
package com.lorratec.winscribe.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorratec.winscribe.RecordingServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import lorratec.entity.tmr.DMManager;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WinscribeRouteTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static RecordingServer winscribe;
    private static RecordingServer client;
    private static WinscribeRouteEngine engine;

    @BeforeClass
    public static void start() throws Exception {
        winscribe = new RecordingServer(31233);
        // Port 0 gives the client a free port, which is then passed to the engine at start.
        client = new RecordingServer(0);
        engine = new WinscribeRouteEngine(folder.getRoot());
        engine.start(client.getPort());
    }

    @AfterClass
    public static void stop() throws Exception {
        engine.stop();
        winscribe.stop();
        client.stop();
    }

    @Before
    public void clear() {
        // Each test starts with pings answering Ok/Visible with job 42, the job number expected in
        // the created report.
        winscribe.answerPings("Ok:Version2:Visible:42");
        client.requests.clear();
        client.bodies.clear();
        DMManager.RECEIVED.clear();
    }

    /** Drops a DictationData file and waits until the route has consumed it. */
    private static void drop(String name, String element, String patientId, String studyId) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Only the element name, PatientId and AccountNumber vary, and AccountNumber carries the
        // study id, as the forwarded studyId shows.
        Files.write(file.toPath(), ("<DictationData><" + element + "/><PatientId>" + patientId + "</PatientId><AccountNumber>"
                + studyId + "</AccountNumber></DictationData>").getBytes(StandardCharsets.UTF_8));
        // Polls for about 10 s at most; a file that has vanished counts as consumed.
        for (int i = 0; i < 100 && file.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(file + " not consumed", file.exists());
    }

    @Test
    public void openingIsForwardedAndCreatesTheReport() throws Exception {
        drop("opening.xml", "OpeningCorrespondence", "P1", "E7");

        assertEquals(1, client.requests.size());
        String request = client.requests.get(0);
        assertTrue(request.startsWith("POST /reporting/start?"));
        // 22 is the length of POST /reporting/start?, so only the query remains, and comparing it
        // as a set ignores the order of the parameters.
        assertEquals(new HashSet<>(Arrays.asList("studyId=E7", "closeViewers=true")), new HashSet<>(Arrays.asList(request.substring(22).split("&"))));
        assertTrue(client.bodies.get(0).contains("<OpeningCorrespondence/><PatientId>P1</PatientId>"));
        assertEquals("[CreateWinscribeReportMessage{session=session-1, patientId=P1, studyId=E7, jobNumber=42, notify=true}]", DMManager.RECEIVED.toString());
        // The flag must be back to false once the route has handled the message.
        assertFalse(WinscribeRouteBuilder.isOperationFromWinscribe());
    }

    @Test
    public void unknownMessageAndSavingRightAfterAnOpeningAreStopped() throws Exception {
        // Dictating is not a handled message type, so nothing is forwarded.
        drop("unknown.xml", "Dictating", "P2", "E2");
        assertEquals(Collections.emptyList(), client.requests);

        drop("opening2.xml", "OpeningCorrespondence", "P3", "E3");
        // Saving right after opening the same study forwards nothing, and only the opening request
        // is seen.
        drop("saving.xml", "SavingCorrespondenceChanges", "P3", "E3");
        assertEquals(1, client.requests.size());
        assertTrue(client.requests.get(0).startsWith("POST /reporting/start?"));
    }

    /** Runs first (name order), so its first discard arrives before any other message. */
    @Test
    public void discardingIsSwallowedForTheSamePatientOrSentForThePreviousStudy() throws Exception {
        drop("discard0.xml", "DiscardingCorrespondenceChanges", "P4", "E4");
        // A discard with no earlier message sends nothing.
        assertEquals(Collections.emptyList(), client.requests);

        drop("opening3.xml", "OpeningCorrespondence", "P4", "E4");
        // A discard for another study of the same patient P4 is swallowed, so the opening request
        // is still the only one.
        drop("discard1.xml", "DiscardingCorrespondenceChanges", "P4", "E5");
        assertEquals(1, client.requests.size());

        winscribe.answerPings("Ok:Version2:NoJob");
        drop("discard2.xml", "DiscardingCorrespondenceChanges", "P5", "E9");
        // With the ping now reporting NoJob, a discard for another patient makes the client
        // receive closePatient for E5, the study of the previous discard, and not for E9.
        assertEquals("POST /viewer/closePatient?studyId=E5", client.requests.get(1));
    }
}
