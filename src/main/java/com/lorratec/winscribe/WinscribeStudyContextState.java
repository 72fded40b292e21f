/*
 * One recorded outbound message for a study, stamped with the creation time. WinscribeManager uses
 * the timestamp to age and purge history, and the study key to detect study changes. The ping
 * response can be attached after construction, and the job number is read through it.
 */
package com.lorratec.winscribe;

import java.time.Instant;

public class WinscribeStudyContextState {

    private WinscribeStudyKey studyKey;
    private WinscribeOutboundMessageType messageType;
    private WinscribePingResponse pingResponse;
    private Instant timeStamp;

    public WinscribeStudyContextState(
            WinscribeStudyKey studyKey,
            WinscribeOutboundMessageType messageType,
            WinscribePingResponse pingResponse) {
        this.studyKey = studyKey;
        this.messageType = messageType;
        this.pingResponse = pingResponse;
        // The timestamp is fixed here and cannot be changed later, so list order and age checks
        // depend on states being added soon after creation.
        this.timeStamp = Instant.now();
    }

    /**
     * Null until a ping response is attached, and also when the attached response carried no
     * parsable job number.
     */
    public Integer getJobNumber() {
        if (pingResponse == null) {
            return null;
        } else {
            return pingResponse.getJobNumber();
        }
    }

    public WinscribeStudyKey getStudyKey() {
        return studyKey;
    }

    public WinscribeOutboundMessageType getMessageType() {
        return messageType;
    }

    public WinscribePingResponse getPingResponse() {
        return pingResponse;
    }

    public void setPingResponse(WinscribePingResponse pingResponse) {
        this.pingResponse = pingResponse;
    }

    public Instant getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return "WinscribeStudyContextState{" +
                "studyKey=" + studyKey +
                ", messageType=" + messageType +
                ", pingResponse=" + pingResponse +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
