/*
 * Tests the study-context history kept by the WinscribeManager singleton. States are appended with
 * updateStudyContext, read back newest first (optionally only those within a given age), and
 * exported as tab-separated text. A new context starts on the first state or when the study key
 * changes, and earlier states are dropped then. Null or key-less states are refused. The manager
 * is shared, so each test uses its own study keys to make its first state start a new context.
 */
package com.lorratec.winscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class WinscribeStudyContextTest {

    private final WinscribeManager manager = WinscribeManager.getInstance();

    /**
     * Every state built here carries the same ping answer with job 7, which the report column
     * shows.
     */
    private static WinscribeStudyContextState state(String patientId, String studyId, WinscribeOutboundMessageType type) {
        return new WinscribeStudyContextState(new WinscribeStudyKey(patientId, studyId), type,
                new WinscribePingResponse("Ok:Version2:Visible:7"));
    }

    @Test
    public void keepsTheStatesOfOneStudyNewestFirst() throws Exception {
        WinscribeStudyContextState old = state("P1", "E1", WinscribeOutboundMessageType.OPENING_CORRESPONDENCE);
        manager.updateStudyContext(old);
        // The 300 ms pause puts the first state outside the 200 ms window asked for below, while
        // the next two fall inside it.
        Thread.sleep(300);
        WinscribeStudyContextState saving = state("P1", "E1", WinscribeOutboundMessageType.SAVING_CORRESPONDENCE_CHANGES);
        WinscribeStudyContextState signing = state("P1", "E1", WinscribeOutboundMessageType.SIGNING_CORRESPONDENCE);
        manager.updateStudyContext(saving);
        manager.updateStudyContext(signing);

        assertSame(signing, manager.getLastStudyContextState());
        assertEquals(Arrays.asList(signing, saving), manager.getLastStudyContextStates(Duration.ofMillis(200)));

        List<WinscribeStudyContextState> all = manager.getLastStudyContextStates(Duration.ofMinutes(30));
        assertEquals(3, all.size());
        // One header row plus one row per state gives 4 rows. rows[1] is the newest state, and its
        // report column is the job number 7.
        String[] rows = WinscribeManager.studyContextTsv(all).trim().split("\n");
        assertEquals(4, rows.length);
        assertEquals("Timestamp\tType\tPatient\tStudy\tReport", rows[0]);
        assertTrue(rows[1].endsWith("\tSIGNING_CORRESPONDENCE\tP1\tE1\t7"));
    }

    @Test
    public void startsANewContextOnTheFirstStateOrAnotherStudyOnly() {
        assertTrue(manager.updateStudyContext(state("P2", "E2", WinscribeOutboundMessageType.OPENING_CORRESPONDENCE)));
        // Same key as the current context, so no new context is started and the call returns
        // false.
        assertFalse(manager.updateStudyContext(state("P2", "E2", WinscribeOutboundMessageType.SAVING_CORRESPONDENCE_CHANGES)));
        WinscribeStudyContextState other = state("P2", "E3", WinscribeOutboundMessageType.OPENING_CORRESPONDENCE);
        assertTrue(manager.updateStudyContext(other));
        // Starting the E3 context dropped both E2 states.
        assertEquals(Arrays.asList(other), manager.getLastStudyContextStates(Duration.ofMinutes(30)));

        assertFalse(manager.updateStudyContext(null));
        // A state without a study key is refused like null and leaves the last state unchanged.
        assertFalse(manager.updateStudyContext(new WinscribeStudyContextState(null, WinscribeOutboundMessageType.UNKNOWN, null)));
        assertSame(other, manager.getLastStudyContextState());
    }
}
