/*
 * Maps the first field of a ping response to a client status by case-insensitive comparison with
 * fixed names. Anything unmatched, including null or an empty string, gives UNKNOWN. The
 * not-authorized name alone contains a space.
 */
package com.lorratec.winscribe;

public enum WinscribeStatus {
    UNKNOWN,
    OK,
    BUSY,
    NO_DESKTOP_RUNNING,
    UNABLE_TO_COMMUNICATE_WITH_DESKTOP,
    NO_RESPONSE_FROM_DESKTOP,
    NOT_AUTHORIZED;

    public static WinscribeStatus get(String value) {

        if ("Ok".equalsIgnoreCase(value)) {
            return OK;
        }
        if ("Busy".equalsIgnoreCase(value)) {
            return BUSY;
        }
        if ("NoDesktopRunning".equalsIgnoreCase(value)) {
            return NO_DESKTOP_RUNNING;
        }
        if ("UnableToCommunicateWithDesktop".equalsIgnoreCase(value)) {
            return UNABLE_TO_COMMUNICATE_WITH_DESKTOP;
        }
        if ("NoResponseFromDesktop".equalsIgnoreCase(value)) {
            return NO_RESPONSE_FROM_DESKTOP;
        }
        if ("Not Authorized".equalsIgnoreCase(value)) {
            return NOT_AUTHORIZED;
        }
        return UNKNOWN;
    }
}
