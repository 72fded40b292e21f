/*
 * Turns a Winscribe dictation XML message into either a stopped route or a prepared HTTP call. The
 * message type comes from the root's child element, and the study key comes from the PatientId and
 * AccountNumber values. Opening and deleting also send a create or delete report message through
 * the browser session's interface. The switch decides whether to stop the route or set the HTTP
 * method, path and query headers. Each message's state is then handed to
 * WinscribeManager.updateStudyContext, and the static operationFromWinscribe flag set here is
 * cleared by WinscribeEndProcessor.
 */
package com.lorratec.winscribe.routing.processor;

import com.lorratec.log.factory.LoggerFactory;
import com.lorratec.winscribe.WinscribeManager;
import com.lorratec.winscribe.WinscribeOutboundMessageType;
import com.lorratec.winscribe.WinscribePingResponse;
import com.lorratec.winscribe.WinscribeStudyContextState;
import com.lorratec.winscribe.WinscribeStudyKey;
import com.lorratec.winscribe.routing.WinscribeRouteBuilder;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.builder.xml.XPathBuilder;
import org.slf4j.Logger;

import lorratec.entity.tmr.DMManager;
import lorratec.service.interfaces.CreateWinscribeReportMessage;
import lorratec.service.interfaces.DeleteWinscribeReportMessage;

public class WinscribeBeginProcessor implements Processor
{
    private final static Logger LOGGER = LoggerFactory.getInstance().getDefaultLogger();

    /**
     * XPaths are tried in a fixed order and the first match wins; a message matching none becomes
     * UNKNOWN, which the switch's default case stops.
     */
    private static WinscribeOutboundMessageType retrieveMessageType(Exchange exchange)
    {
        if(XPathBuilder.xpath("/DictationData/OpeningCorrespondence").matches(exchange))
            return WinscribeOutboundMessageType.OPENING_CORRESPONDENCE;
        if(XPathBuilder.xpath("/DictationData/SavingCorrespondenceChanges").matches(exchange))
            return WinscribeOutboundMessageType.SAVING_CORRESPONDENCE_CHANGES;
        if(XPathBuilder.xpath("/DictationData/SendingCorrespondenceForTyping").matches(exchange))
            return WinscribeOutboundMessageType.SENDING_CORRESPONDENCE_FOR_TYPING;
        if(XPathBuilder.xpath("/DictationData/SigningCorrespondence").matches(exchange))
            return WinscribeOutboundMessageType.SIGNING_CORRESPONDENCE;
        if(XPathBuilder.xpath("/DictationData/DiscardingCorrespondenceChanges").matches(exchange))
            return WinscribeOutboundMessageType.DISCARDING_CORRESPONDENCE_CHANGES;
        if(XPathBuilder.xpath("/DictationData/DeletingCorrespondence").matches(exchange))
            return WinscribeOutboundMessageType.DELETING_CORRESPONDENCE;
        return WinscribeOutboundMessageType.UNKNOWN;
    }

    /**
     * AccountNumber serves as the study id, and the ping response is read from WinscribeManager at
     * the moment the state is built.
     */
    WinscribeStudyContextState buildStudyContextState(Exchange exchange)
    {
        String patientId = WinscribeRouteBuilder.getValue(exchange, "PatientId");
        String studyId = WinscribeRouteBuilder.getValue(exchange, "AccountNumber");
        WinscribeOutboundMessageType messageType = retrieveMessageType(exchange);

        WinscribePingResponse pingResponse = WinscribeManager.getInstance().getPingResponse();
        return new WinscribeStudyContextState(new WinscribeStudyKey(patientId, studyId), messageType, pingResponse);
    }

    @Override
    public void process(Exchange exchange) throws Exception
    {
        WinscribeStudyContextState studyContextState = buildStudyContextState(exchange);
        // Being a HashMap, the parameter order in the final query string is not fixed.
        Map<String, String> toHttpQuery = new HashMap<>();
        toHttpQuery.put("studyId", studyContextState.getStudyKey().getStudyId());
        // Every type keeps closeViewers=true except a discard, which removes it.
        toHttpQuery.put("closeViewers", "true");

        // Only a case that sets this skips the HTTP headers and ends the route instead.
        boolean stopMessageRouting = false;
        switch(studyContextState.getMessageType())
        {
            case OPENING_CORRESPONDENCE:
            {
                // The report is opened for the current session with the state's job number; a
                // failure is only logged, so the HTTP call still goes ahead.
                CreateWinscribeReportMessage message = new CreateWinscribeReportMessage(
                    DMManager.getBrowserDMManager().getOpenMomo().getClientSession().getSessionIdentifier(),
                    studyContextState.getStudyKey().getPatientId(),
                    studyContextState.getStudyKey().getStudyId(),
                    studyContextState.getJobNumber(),
                    true
                );
                try
                {
                    DMManager.getBrowserDMManager().getOpenMomo().getInterface().execute(message);
                }
                catch(Exception e)
                {
                    LOGGER.error("Impossible to create a new Winscribe report", e);
                }
                break;
            }
            case DELETING_CORRESPONDENCE:
            {
                DeleteWinscribeReportMessage message = new DeleteWinscribeReportMessage(
                    DMManager.getBrowserDMManager().getOpenMomo().getClientSession().getSessionIdentifier(),
                    studyContextState.getStudyKey().getPatientId(),
                    studyContextState.getStudyKey().getStudyId(),
                    true
                );
                try
                {
                    DMManager.getBrowserDMManager().getOpenMomo().getInterface().execute(message);
                }
                catch(Exception e)
                {
                    LOGGER.error("Impossible to delete a Winscribe report", e);
                }
                // During a template switch the deleted report gets no HTTP call.
                if(WinscribeManager.isSwitchingTemplate())
                {
                    stopMessageRouting = true;
                }
                break;
            }
            // These types do nothing here and go straight on to the HTTP call with the default
            // query.
            case SENDING_CORRESPONDENCE_FOR_TYPING:
            case SIGNING_CORRESPONDENCE:
            {
                break;
            }
            case SAVING_CORRESPONDENCE_CHANGES:
            {
                // A save is swallowed if an opening state appears among those returned for a 5000
                // ms window; otherwise one recheck follows half a second later, and a second miss
                // lets the save through.
                List<WinscribeStudyContextState> studyContextStates = WinscribeManager.getInstance().getLastStudyContextStates(Duration.ofMillis(5000));
                if(studyContextStates.stream().anyMatch(s -> s.getMessageType() == WinscribeOutboundMessageType.OPENING_CORRESPONDENCE))
                {
                    stopMessageRouting = true;
                }
                else
                {
                    //Wait half a second and then check again if an OpeningCorrespondence message came in the meantime
                    Thread.sleep(500);
                    studyContextStates = WinscribeManager.getInstance().getLastStudyContextStates(Duration.ofMillis(5000));
                    if(studyContextStates.stream().anyMatch(s -> s.getMessageType() == WinscribeOutboundMessageType.OPENING_CORRESPONDENCE))
                    {
                        stopMessageRouting = true;
                    }
                }
                break;
            }
            case DISCARDING_CORRESPONDENCE_CHANGES:
            {
                toHttpQuery.remove("closeViewers");
                // With no job number, the ping response is fetched again before the job number is
                // tested below.
                if(studyContextState.getJobNumber() == null)
                {
                    studyContextState.setPingResponse(WinscribeManager.getInstance().getPingResponse());
                }

                // With no previous context yet, the discard is compared with its own study.
                WinscribeStudyContextState lastStudyContextState = WinscribeManager.getInstance().getLastStudyContextState();
                if(lastStudyContextState == null)
                {
                    // Comparing with itself, a discard that has a job number always stops the
                    // route.
                    lastStudyContextState = studyContextState;
                }

                // Example: last context is patient P1 with study S1; a discard for P1 with study
                // S2 and a job number stops, while one with no job number is sent with studyId=S1.
                if(
                    studyContextState.getJobNumber() != null
                    && (
                        studyContextState.getStudyKey().equals(lastStudyContextState.getStudyKey())
                        || studyContextState.getStudyKey().getPatientId().equals(lastStudyContextState.getStudyKey().getPatientId())
                    )
                )
                {
                    stopMessageRouting = true;
                }
                else
                {
                    // This replaces the discard's own study id with the previous context's.
                    toHttpQuery.put("studyId", lastStudyContextState.getStudyKey().getStudyId());
                }
                break;
            }
            // UNKNOWN lands here, since no case names it.
            default:
            {
                LOGGER.warn("Default case for message type handling: {}", studyContextState);
                stopMessageRouting = true;
                break;
            }
        }

        if(stopMessageRouting)
        {
            // Camel's ROUTE_STOP property ends routing of this exchange after this processor.
            exchange.setProperty(Exchange.ROUTE_STOP, Boolean.TRUE);
        }
        else
        {
            // Entries are joined as key=value pairs separated by &, values as they stand, e.g.
            // studyId=S1&closeViewers=true.
            String httpQueryString = toHttpQuery.entrySet().stream()
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining("&"));

            // Method and path are both taken from the message type, so every routed type must
            // supply them.
            exchange.getIn().setHeader(Exchange.HTTP_METHOD, studyContextState.getMessageType().getToHttpMethod());
            exchange.getIn().setHeader(Exchange.HTTP_PATH, studyContextState.getMessageType().getToHttpPath());
            exchange.getIn().setHeader(Exchange.HTTP_QUERY, httpQueryString);

            // Static and shared, so it is set only when the HTTP call proceeds.
            WinscribeRouteBuilder.operationFromWinscribe = true;
        }

        // This runs for every message, stopped or routed, after the routing decision; the result
        // only drives a debug log.
        boolean changedStudyContext = WinscribeManager.getInstance().updateStudyContext(studyContextState);
        if(changedStudyContext && LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Winscribe study context changed");
        }
    }
}
