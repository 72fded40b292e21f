/*
 * Unit tests of how WinscribePingResponse splits a ping answer shaped like
 * Status:VersionN:SubStatus:Job. The status token maps to WinscribeStatus: lower-case busy is
 * accepted, Not Authorized may contain a space, and anything else gives UNKNOWN. A sub-status is
 * read only under Ok or Busy. Parts that do not parse stay null instead of failing.
 */
package com.lorratec.winscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WinscribePingResponseTest {

    @Test
    public void parsesStatusVersionSubStatusAndJob() {
        WinscribePingResponse response = new WinscribePingResponse("Ok:Version2:Visible:42");
        assertEquals(WinscribeStatus.OK, response.getWinscribeStatus());
        assertEquals(WinscribeSubStatus.VISIBLE, response.getWinscribeSubStatus());
        // The version is the text after the Version prefix, so Version2 gives 2.
        assertEquals("2", response.getApiVersion());
        assertEquals(Integer.valueOf(42), response.getJobNumber());
    }

    @Test
    public void readsEachStatusToken() {
        assertEquals(WinscribeStatus.BUSY, new WinscribePingResponse("busy").getWinscribeStatus());
        assertEquals(WinscribeStatus.NO_DESKTOP_RUNNING, new WinscribePingResponse("NoDesktopRunning").getWinscribeStatus());
        assertEquals(WinscribeStatus.UNABLE_TO_COMMUNICATE_WITH_DESKTOP, new WinscribePingResponse("UnableToCommunicateWithDesktop").getWinscribeStatus());
        assertEquals(WinscribeStatus.NO_RESPONSE_FROM_DESKTOP, new WinscribePingResponse("NoResponseFromDesktop").getWinscribeStatus());
        assertEquals(WinscribeStatus.NOT_AUTHORIZED, new WinscribePingResponse("Not Authorized").getWinscribeStatus());
        // An unrecognised token such as Offline falls back to UNKNOWN.
        assertEquals(WinscribeStatus.UNKNOWN, new WinscribePingResponse("Offline").getWinscribeStatus());
    }

    @Test
    public void readsTheSubStatusUnderOkAndBusyOnly() {
        assertEquals(WinscribeSubStatus.NO_JOB, new WinscribePingResponse("Ok:Version2:NoJob").getWinscribeSubStatus());
        assertEquals(WinscribeSubStatus.COLLAPSE, new WinscribePingResponse("Ok:Version2:Collapse").getWinscribeSubStatus());
        assertEquals(WinscribeSubStatus.HIDDEN, new WinscribePingResponse("Ok:Version2:Hidden").getWinscribeSubStatus());
        assertEquals(WinscribeSubStatus.SESSION_NOT_OPENED, new WinscribePingResponse("Busy:Version2:SessionNotOpened").getWinscribeSubStatus());
        assertEquals(WinscribeSubStatus.UNABLE_TO_COMMUNICATE, new WinscribePingResponse("Busy:Version2:UnableToCommunicate").getWinscribeSubStatus());
        // Visible is accepted under Ok but not under Busy, so here the sub-status gives NA.
        assertEquals(WinscribeSubStatus.NA, new WinscribePingResponse("Busy:Version2:Visible").getWinscribeSubStatus());
        // Under a status other than Ok or Busy, the sub-status is ignored even when it is a valid
        // token.
        assertEquals(WinscribeSubStatus.NA, new WinscribePingResponse("NoDesktopRunning:Version2:NoJob").getWinscribeSubStatus());
    }

    @Test
    public void leavesWhatCannotBeReadAtItsDefault() {
        // v2 lacks the Version prefix and abc is not a number, so both stay null while Visible is
        // still read.
        WinscribePingResponse response = new WinscribePingResponse("Ok:v2:Visible:abc");
        assertNull(response.getApiVersion());
        assertNull(response.getJobNumber());
        assertEquals(WinscribeSubStatus.VISIBLE, response.getWinscribeSubStatus());

        // A null answer parses without throwing and leaves every field at its default.
        WinscribePingResponse empty = new WinscribePingResponse(null);
        assertEquals(WinscribeStatus.UNKNOWN, empty.getWinscribeStatus());
        assertEquals(WinscribeSubStatus.NA, empty.getWinscribeSubStatus());
        assertNull(empty.getJobNumber());
    }
}
