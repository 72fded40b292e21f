/*
 * Maps each kind of outbound Winscribe message to the HTTP path and method it is forwarded with.
 * Every constant gets POST through the one-argument constructor, and UNKNOWN gets an empty path.
 * WinscribeStudyContextState records one of these per state.
 */
package com.lorratec.winscribe;

import org.apache.camel.component.http.HttpMethods;

public enum WinscribeOutboundMessageType {
    UNKNOWN,
    DELETING_CORRESPONDENCE("/reporting/cancel"),
    DISCARDING_CORRESPONDENCE_CHANGES("/viewer/closePatient"),
    OPENING_CORRESPONDENCE("/reporting/start"),
    SAVING_CORRESPONDENCE_CHANGES("/reporting/draft"),
    SENDING_CORRESPONDENCE_FOR_TYPING("/reporting/sendToTypist"),
    SIGNING_CORRESPONDENCE("/reporting/sign");

    private String toHttpPath;
    private HttpMethods toHttpMethod;

    WinscribeOutboundMessageType() {
        this("");
    }

    WinscribeOutboundMessageType(String toHttpPath) {
        this(toHttpPath, HttpMethods.POST);
    }

    WinscribeOutboundMessageType(String toHttpPath, HttpMethods toHttpMethod) {
        this.toHttpPath = toHttpPath;
        this.toHttpMethod = toHttpMethod;
    }

    public String getToHttpPath() {
        return toHttpPath;
    }

    public HttpMethods getToHttpMethod() {
        return toHttpMethod;
    }
}
