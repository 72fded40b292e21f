/*
 * Interprets the third ping field, whose meaning depends on the main status. NoJob, Visible,
 * Collapse and Hidden are recognised only under OK. SessionNotOpened and UnableToCommunicate are
 * recognised only under BUSY. Names compare case-insensitively. Example: "NoJob" under BUSY yields
 * NA.
 */
package com.lorratec.winscribe;

public enum WinscribeSubStatus {
    NA,
    NO_JOB,
    VISIBLE,
    COLLAPSE,
    HIDDEN,
    SESSION_NOT_OPENED,
    UNABLE_TO_COMMUNICATE;

    public static WinscribeSubStatus get(String value, WinscribeStatus winscribeStatus) {

        if (winscribeStatus == WinscribeStatus.OK) {
            if ("NoJob".equalsIgnoreCase(value)) {
                return NO_JOB;
            }
            if ("Visible".equalsIgnoreCase(value)) {
                return VISIBLE;
            }
            if ("Collapse".equalsIgnoreCase(value)) {
                return COLLAPSE;
            }
            if ("Hidden".equalsIgnoreCase(value)) {
                return HIDDEN;
            }
        }
        if (winscribeStatus == WinscribeStatus.BUSY) {
            if ("SessionNotOpened".equalsIgnoreCase(value)) {
                return SESSION_NOT_OPENED;
            }
            if ("UnableToCommunicate".equalsIgnoreCase(value)) {
                return UNABLE_TO_COMMUNICATE;
            }
        }
        // Any other status, or a name outside its status group, falls back to NA.
        return NA;
    }
}
