/*
 * Drives a local Winscribe desktop client over HTTP and keeps a short history of study context
 * states. A single instance is created lazily by getInstance and registers itself as a report
 * event listener. It turns cancel and change-report events into HTTP calls to the client. Each
 * outbound call opens a fresh HTTP client against a base URL, which gains per-user path segments
 * in Citrix mode, and logs failures instead of throwing. The studyContext list holds states for
 * one study key at a time, oldest first, and is pruned by age on each update.
 */
package com.lorratec.winscribe;

import com.lorratec.json.JsonUtil;
import com.lorratec.log.factory.LoggerFactory;
import com.lorratec.winscribe.routing.WinscribeRouteBuilder;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;

import lorratec.entity.tmr.ReportHandler;
import lorratec.generic.thisLorratecApplication;
import lorratec.util.event.Event;
import lorratec.util.event.IEventListener;
import lorratec.winscribe.event.CancelReportEvent;
import lorratec.winscribe.event.ChangeReportEvent;

public final class WinscribeManager implements IEventListener {

    private static final Logger LOGGER = LoggerFactory.getInstance().getDefaultLogger();
    private static WinscribeManager instance;

    /**
     * Registers with the report handler's default event producer, so eventReceived starts getting
     * report events as soon as the singleton exists.
     */
    private WinscribeManager() {
        ReportHandler.getDefaultEventProducer().addEventListener(this);
    }

    /**
     * Synchronized, so concurrent first calls build and register a single instance.
     */
    public static synchronized WinscribeManager getInstance() {
        if (instance == null) {
            instance = new WinscribeManager();
        }
        return instance;
    }

    /**
     * States in insertion order, so timestamps rise from index 0. Every entry shares the study key
     * of the first, because an incoming state with a different key clears the list before it is
     * added.
     */
    private List<WinscribeStudyContextState> studyContext = new ArrayList<>();

    /**
     * Scans the whole list and keeps the last index whose age exceeds the limit, then clears
     * indices 0 through that index; with ascending timestamps this removes every expired entry.
     * Example: ages 40, 35 and 10 minutes with a 30-minute limit give toIndex 1, leaving only the
     * 10-minute state. Returns whether anything was removed.
     */
    private boolean purgeOldStudyContext(Duration olderThan) {
        int toIndex = -1;

        final Instant now = Instant.now();

        synchronized (studyContext) {
            for (int i = 0; i < studyContext.size(); i++) {
                if (Duration.between(studyContext.get(i).getTimeStamp(), now).compareTo(olderThan) > 0) {
                    toIndex = i;
                }
            }

            if (toIndex > -1) {
                studyContext.subList(0, toIndex + 1).clear();
                return true;
            }
            return false;
        }
    }

    /**
     * Purges study context states older than 30 minutes and records the given state.
     * @param studyContextState the state to record
     * @return true if the state starts a new context, either because none was recorded or because the study changed
     */
    public synchronized boolean updateStudyContext(WinscribeStudyContextState studyContextState) {
        // Purging comes first so an expired context never decides whether the new state is a study
        // change; if every entry had expired, the list is empty and the new state starts a fresh
        // context.
        purgeOldStudyContext(Duration.ofMinutes(30));

        if (studyContextState == null) {
            LOGGER.warn("Passed study context state is null");
            return false;
        }

        if (studyContextState.getStudyKey() == null) {
            LOGGER.warn("Passed study key is null");
            return false;
        }

        // The list only changes in this synchronized method, so it cannot be emptied between the
        // emptiness check and the read of index 0 below.
        if (studyContext.isEmpty()) {
            synchronized (studyContext) {
                studyContext.add(studyContextState);
            }
            return true;
        }

        // Index 0 stands for the whole list, since all entries share one study key.
        final WinscribeStudyContextState firstState = studyContext.get(0);
        final WinscribeStudyKey currentStudyKey = (firstState == null) ? null : firstState.getStudyKey();

        synchronized (studyContext) {
            boolean studyChange = false;
            // Example: a list holding states for study A and an incoming state for study B is
            // cleared, B is added and true is returned; another state for A is simply appended and
            // false is returned.
            if (!studyContextState.getStudyKey().equals(currentStudyKey)) {
                studyContext.clear();
                studyChange = true;
            }
            studyContext.add(studyContextState);
            return studyChange;
        }
    }

    /**
     * Returns the newest state, or null when nothing is recorded or everything has been purged.
     */
    public WinscribeStudyContextState getLastStudyContextState() {
        synchronized (studyContext) {
            if (studyContext.isEmpty()) {
                return null;
            } else {
                return studyContext.get(studyContext.size() - 1);
            }
        }
    }

    /**
     * Walks from the newest entry backwards and stops at the first one older than the window, so
     * the result is newest first and holds only the recent tail; an empty history gives a new
     * empty list. Example: ages 5, 20 and 90 seconds with a 60-second window give the first two.
     */
    public List<WinscribeStudyContextState> getLastStudyContextStates(Duration within) {
        List<WinscribeStudyContextState> lastStudyContextStates = new ArrayList<>();
        final Instant now = Instant.now();

        synchronized (studyContext) {
            if (studyContext.isEmpty()) {
                return lastStudyContextStates;
            } else {
                for (int i = (studyContext.size() - 1); i >= 0; i--) {
                    WinscribeStudyContextState studyContextState = studyContext.get(i);

                    Duration studyContextStateAge = Duration.between(studyContextState.getTimeStamp(), now);

                    if (studyContextStateAge.compareTo(within) > 0) {
                        break;
                    } else {
                        lastStudyContextStates.add(studyContextState);
                    }
                }
                return lastStudyContextStates;
            }
        }
    }

    /**
     * Renders states as a tab-separated table for logging. The output is a leading newline and a
     * header row, then one row per state: local timestamp with age in milliseconds, message type,
     * patient, study and job number. An empty list yields the header followed by a blank line.
     * Every state must have a non-null study key.
     */
    public static String studyContextTsv(List<WinscribeStudyContextState> studyContextStates) {

        final String sep = "\t";
        String tsv = ("\n" + "Timestamp" + sep + "Type" + sep + "Patient" + sep + "Study" + sep + "Report" + "\n");

        final Instant now = Instant.now();

        // The system zone is needed because an Instant carries none, and formatting year or hour
        // fields from it fails without a zone.
        final DateTimeFormatter dtf =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .withLocale(Locale.getDefault())
                .withZone(ZoneId.systemDefault());

        tsv +=
            studyContextStates.stream()
                .map(
                    s ->
                        (dtf.format(s.getTimeStamp())
                            + " ("
                            + Duration.between(s.getTimeStamp(), now).toMillis()
                            + "ms old)"
                            + sep
                            + s.getMessageType()
                            + sep
                            + s.getStudyKey().getPatientId()
                            + sep
                            + s.getStudyKey().getStudyId()
                            + sep
                            + s.getJobNumber()))
                .collect(Collectors.joining("\n"))
                + "\n";

        return tsv;
    }

    /**
     * Asks the client to start a new correspondence for the patient and study, using the template
     * as the document type and optionally prefilling the conclusion. The response is not read, and
     * any failure is only logged.
     */
    public void newWinscribeReport(String patientId, String studyId, String template, String conclusion) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Opening Winscribe with the template name : {}", template);
        }
        final String url = getBaseUrl() + "WebApiService/NewCorrespondenceRequest";
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            final HttpPost post = new HttpPost(url);
            post.setHeader("Content-Type", "Application/JSON");
            // The JSON is built by string concatenation, so the values are escaped first.
            final String request =
                    "{\n"
                            + "    \"PatientDemographics\": {\n"
                            + "        \"SiteId\":               \"TST\",\n"
                            + "        \"DeptId\":               \"TST\",\n"
                            + "        \"DocTypeId\":            \""
                            + StringEscapeUtils.escapeJson(template)
                            + "\",\n"
                            + "        \"PatientId\":            \""
                            + StringEscapeUtils.escapeJson(patientId)
                            + "\",\n"
                            + "        \"VisitId\":              \""
                            + StringEscapeUtils.escapeJson(studyId)
                            + "\",\n"
                            + "        \"OrderNo\":              \"\",\n"
                            + "        \"GroupNo\":              \"\"       \n"
                            + "    }\n";

            String conclusionRequest = null;

            // The conclusion is sent as Base64 of its bytes inside a Data array, and the leading
            // comma continues the object after PatientDemographics. It is appended only when
            // non-empty, so an empty string sends the demographics alone.
            if (conclusion != null) {
                conclusionRequest =
                        ",    \"Data\": [ {\n"
                                + "            \"TemplateFieldName\":\"WS_Conclusion\",\n"
                                + "            \"TemplateValue\":    \""
                                + Base64.getEncoder().encodeToString(conclusion.getBytes())
                                + "\"\n"
                                + "        }\n"
                                + "    ]\n";
            }
            final String endRequest = "}";

            post.setEntity(new StringEntity(request + ((conclusion != null && !conclusion.isEmpty()) ? conclusionRequest : "") + endRequest));
            httpClient.execute(post);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Launches the desktop client when the ping reports none running, then posts an open request
     * carrying the report number as documentId. The open request follows the launch request
     * directly.
     */
    public void openWinscribeReport(final Integer reportNumber) {
        if (!isDesktopRunning()) {
            launchWinscribe();
        }
        final String url = getBaseUrl() + "api/v2/WsWebApi/OpenDocument?documentId=" + reportNumber;
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            final HttpPost post = new HttpPost(url);
            httpClient.execute(post);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Posts a cancel for the client's current correspondence; no identifier is sent, and failures
     * are only logged.
     */
    public void cancelWinscribeReport() {
        final String url = getBaseUrl() + "WebApiService/CancelCorrespondence";
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            final HttpPost post = new HttpPost(url);
            httpClient.execute(post);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Fetches the raw ping text and parses the body as a JSON string. Any exception is logged and
     * yields null, which WinscribePingResponse turns into an UNKNOWN status.
     */
    private String getPingMessage() {
        final String url = getBaseUrl() + "WebApiService/Ping";
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            final HttpGet get = new HttpGet(url);
            final CloseableHttpResponse response = httpClient.execute(get);
            final String jsonResponse = EntityUtils.toString(response.getEntity());
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("getPingMessage(): {}", jsonResponse);
            }
            return JsonUtil.fromJson(jsonResponse, String.class);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Allows two retries after the first ping, 200 ms apart, within 1000 ms overall.
     */
    public WinscribePingResponse getPingResponse() {
        return getPingResponse(1000, 2, 200);
    }

    /**
     * Pings through Failsafe and retries while the status is BUSY, the sub-status is NO_JOB or the
     * job number is missing. When the retry count or time limit runs out, the last response is
     * returned as it stands, so callers must still check its fields. A failed request still yields
     * a response object with UNKNOWN status and no job number, which triggers a retry.
     */
    public WinscribePingResponse getPingResponse(long maxDurationMilliseconds, int retryCount, long delayMilliseconds) {
        final RetryPolicy retryPolicy = new RetryPolicy()
                .retryIf((WinscribePingResponse pingResponse) -> ((pingResponse == null) || (pingResponse.getWinscribeStatus() == WinscribeStatus.BUSY)) || (pingResponse.getWinscribeSubStatus() == WinscribeSubStatus.NO_JOB) || (pingResponse.getJobNumber() == null))
                .withMaxDuration(maxDurationMilliseconds, TimeUnit.MILLISECONDS)
                .withMaxRetries(retryCount)
                .withDelay(delayMilliseconds, TimeUnit.MILLISECONDS);
        return Failsafe.with(retryPolicy)
                        .get(new Callable<WinscribePingResponse>() {
                            @Override
                            public WinscribePingResponse call() {
                                return new WinscribePingResponse(getPingMessage());
                        }
                    });

    }

    /**
     * Every status except NO_DESKTOP_RUNNING counts as running, including UNKNOWN from a failed
     * ping, so a launch happens only on an explicit report of no desktop.
     */
    private boolean isDesktopRunning() {
        final WinscribePingResponse pingResponse = getPingResponse();
        return !(pingResponse.getWinscribeStatus() == WinscribeStatus.NO_DESKTOP_RUNNING);
    }

    /**
     * Requests a desktop client launch with blank username and password query parameters; the
     * response is ignored.
     */
    private void launchWinscribe() {
        final String url = getBaseUrl() + "api/v1/WsWebApi/LaunchDesktopClient?username=&password=";
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            final HttpGet get = new HttpGet(url);
            httpClient.execute(get);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * True only while eventReceived is handling a ChangeReportEvent, from before the cancel until
     * after the new report request.
     */
    public static boolean isSwitchingTemplate() {
        return switchingTemplate;
    }

    /**
     * Prefix prepended to the template of every ChangeReportEvent; it is empty by default, which
     * leaves the template unchanged.
     */
    public static String lastReportTemplate = "";
    private static boolean switchingTemplate = false;

    /**
     * A cancel is forwarded to the client unless WinscribeRouteBuilder.isOperationFromWinscribe()
     * returns true. A change cancels the current correspondence and requests a new one for the
     * event's patient and study with no conclusion. The finally block resets switchingTemplate
     * even if either call throws.
     */
    @Override
    public void eventReceived(Event<?> event) {
        if (event instanceof CancelReportEvent) {
            if (!WinscribeRouteBuilder.isOperationFromWinscribe()) {
                cancelWinscribeReport();
            }
        } else if (event instanceof ChangeReportEvent) {
            switchingTemplate = true;
            try {
                final ChangeReportEvent changeReportEvent = (ChangeReportEvent) event;
                cancelWinscribeReport();
                newWinscribeReport(changeReportEvent.getPatientId(),
                        changeReportEvent.getStudyId(),
                        lastReportTemplate + changeReportEvent.getTemplate(), null);
            } finally {
                switchingTemplate = false;
            }
        }
    }

    /**
     * Targets the local client on port 31233. In Citrix mode the userdomain environment variable
     * and the user.name property follow as two path segments, each ending in a slash, so endpoint
     * paths can be appended directly.
     */
    private String getBaseUrl() {
        String baseUrl = "http://localhost:31233/";
        if (thisLorratecApplication.isCitrixEnabled()) {
            baseUrl += System.getenv("userdomain") + "/" + System.getProperty("user.name") + "/";
        }
        return baseUrl;
    }
}
