/*
 * Tests the shared WinscribeManager singleton against a RecordingServer that each test starts on
 * port 31233 and stops afterwards. Each test checks which HTTP requests arrive and what they
 * carry. The cases cover new correspondence requests, opening a report with and without a running
 * desktop, ping retries, and the reactions to cancel and change-report events fired through
 * ReportHandler's default event producer. WinscribeRouteBuilder.operationFromWinscribe is static,
 * so the teardown resets it to keep one test from leaking it into the next.
 */
package com.lorratec.winscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorratec.winscribe.routing.WinscribeRouteBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import lorratec.entity.tmr.ReportHandler;
import lorratec.winscribe.event.CancelReportEvent;
import lorratec.winscribe.event.ChangeReportEvent;

public class WinscribeManagerTest {

    private final WinscribeManager manager = WinscribeManager.getInstance();
    private RecordingServer winscribe;

    @Before
    public void startWinscribe() throws Exception {
        // A fresh server per test starts with empty request lists and the NoDesktopRunning default
        // ping answer.
        winscribe = new RecordingServer(31233);
    }

    @After
    public void stopWinscribe() {
        winscribe.stop();
        WinscribeRouteBuilder.operationFromWinscribe = false;
    }

    @Test
    public void newReportSendsTheDemographicsAndTheBase64Conclusion() throws Exception {
        manager.newWinscribeReport("P1", "E7", "CT", "No finding");
        // Same study but an empty conclusion; the test expects this second request body to have no
        // Data array at all.
        manager.newWinscribeReport("P1", "E7", "CT", "");

        assertEquals(Arrays.asList("POST /WebApiService/NewCorrespondenceRequest", "POST /WebApiService/NewCorrespondenceRequest"), winscribe.requests);
        JsonNode request = new ObjectMapper().readTree(winscribe.bodies.get(0));
        assertEquals("P1", request.path("PatientDemographics").path("PatientId").asText());
        assertEquals("E7", request.path("PatientDemographics").path("VisitId").asText());
        assertEquals("CT", request.path("PatientDemographics").path("DocTypeId").asText());
        assertEquals("WS_Conclusion", request.path("Data").get(0).path("TemplateFieldName").asText());
        // The conclusion is sent Base64-encoded under the WS_Conclusion field, and decoding it as
        // UTF-8 must give back the original text.
        assertEquals("No finding", new String(Base64.getDecoder().decode(request.path("Data").get(0).path("TemplateValue").asText()), StandardCharsets.UTF_8));
        assertFalse(new ObjectMapper().readTree(winscribe.bodies.get(1)).has("Data"));
    }

    @Test
    public void openLaunchesTheDesktopOnlyWhenNoneRuns() {
        // With NoDesktopRunning repeated for every ping, the expected order is three pings, then a
        // desktop launch with empty credentials, then the open of document 7.
        winscribe.answerPings("NoDesktopRunning");
        manager.openWinscribeReport(7);
        assertEquals(Arrays.asList("GET /WebApiService/Ping", "GET /WebApiService/Ping", "GET /WebApiService/Ping",
                "GET /api/v1/WsWebApi/LaunchDesktopClient?username=&password=", "POST /api/v2/WsWebApi/OpenDocument?documentId=7"), winscribe.requests);

        winscribe.requests.clear();
        // Once the ping reports Ok with visible job 3, a single ping precedes the open and no
        // launch is sent.
        winscribe.answerPings("Ok:Version2:Visible:3");
        manager.openWinscribeReport(8);
        assertEquals(Arrays.asList("GET /WebApiService/Ping", "POST /api/v2/WsWebApi/OpenDocument?documentId=8"), winscribe.requests);
    }

    @Test
    public void pingRetriesWhileThereIsNoJob() {
        // The pings yield NoJob, then Busy/SessionNotOpened, then Ok/Visible:5. The manager keeps
        // pinging through the first two and returns the third, which gives three requests and job
        // 5.
        winscribe.answerPings("Ok:Version2:NoJob", "Busy:Version2:SessionNotOpened", "Ok:Version2:Visible:5");
        assertEquals(Integer.valueOf(5), manager.getPingResponse().getJobNumber());
        assertEquals(3, winscribe.requests.size());

        // With only NoJob queued, every ping repeats it. The manager stops after three more pings,
        // six requests in all, and returns the NoJob response.
        winscribe.answerPings("Ok:Version2:NoJob");
        WinscribePingResponse last = manager.getPingResponse();
        assertEquals(WinscribeSubStatus.NO_JOB, last.getWinscribeSubStatus());
        assertEquals(6, winscribe.requests.size());
    }

    @Test
    public void cancelEventCancelsUnlessItCameFromWinscribe() {
        // A cancel flagged as coming from Winscribe must not be sent back to Winscribe.
        WinscribeRouteBuilder.operationFromWinscribe = true;
        ReportHandler.getDefaultEventProducer().fireEvent(new CancelReportEvent(this));
        assertEquals(Collections.emptyList(), winscribe.requests);

        WinscribeRouteBuilder.operationFromWinscribe = false;
        ReportHandler.getDefaultEventProducer().fireEvent(new CancelReportEvent(this));
        assertEquals(Arrays.asList("POST /WebApiService/CancelCorrespondence"), winscribe.requests);
    }

    @Test
    public void changeEventCancelsThenAsksForTheNewTemplate() throws Exception {
        ReportHandler.getDefaultEventProducer().fireEvent(new ChangeReportEvent(this, "P1", "E7", "MR"));

        assertEquals(Arrays.asList("POST /WebApiService/CancelCorrespondence", "POST /WebApiService/NewCorrespondenceRequest"), winscribe.requests);
        // Both the cancel and the new request must arrive while the switching flag is true, and
        // the flag must be cleared once the event is handled.
        assertEquals(Arrays.asList(true, true), winscribe.switchingTemplate);
        assertFalse(WinscribeManager.isSwitchingTemplate());
        JsonNode demographics = new ObjectMapper().readTree(winscribe.bodies.get(1)).path("PatientDemographics");
        assertEquals("MR", demographics.path("DocTypeId").asText());
        assertEquals("E7", demographics.path("VisitId").asText());
    }
}
