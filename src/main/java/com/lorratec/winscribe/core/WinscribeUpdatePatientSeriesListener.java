/*
 * Keeps the Winscribe report table in step with patient and series changes by reacting to events
 * from the database's event producer. After initialize registers the single shared listener,
 * eventReceived reads the old and new patient ids from each event, and also the study ids for
 * series events. It passes them to WinscribeReportDao only when they differ. The event's source is
 * cast to LorratecDatabaseInterface and handed to the DAO as the database to update.
 */
package com.lorratec.winscribe.core;

import com.lorratec.log.factory.LoggerFactory;

import org.slf4j.Logger;

import lorratec.db.DocMM;
import lorratec.db.LorratecDatabaseInterface;
import lorratec.db.LorratecSQL;
import lorratec.patientModifications.SeriesUpdateObject;
import lorratec.service.events.PatientMergedEvent;
import lorratec.service.events.PatientUpdatedEvent;
import lorratec.service.events.SeriesUpdatedEvent;
import lorratec.util.event.Event;
import lorratec.util.event.IEventListener;
import lorratec.winscribe.dao.WinscribeReportDao;

/**
 * Register to Event PatientUpdated,PatientMerged and SerieUpdated to update the Winscribe report table.
 */
public final class WinscribeUpdatePatientSeriesListener implements IEventListener {
    private static final Logger LOGGER = LoggerFactory.getInstance().getDefaultLogger();

    /**
     * Lazily created; getInstance is synchronized, so concurrent first calls build one listener.
     */
    private static WinscribeUpdatePatientSeriesListener INSTANCE;

    /**
     * Registers this listener with the producer from LorratecSQL.getEventProducer, so
     * eventReceived gets no events before this call.
     */
    public void initialize() {
        LorratecSQL.getEventProducer().addEventListener(this);
    }

    public static synchronized WinscribeUpdatePatientSeriesListener getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WinscribeUpdatePatientSeriesListener();
        }
        return INSTANCE;
    }


    @Override
    public void eventReceived(Event<?> event) {
        if (event instanceof PatientUpdatedEvent) {
            PatientUpdatedEvent patientUpdatedEvent = (PatientUpdatedEvent) event;
            String oldPatientId = patientUpdatedEvent.getModifObject().getOldPatientID();
            String newPatientId = patientUpdatedEvent.getModifObject().getNewPatientID();
            // Ids are compared without regard to case, so renaming "p1" to "P1" counts as
            // unchanged and no update is made.
            if (!oldPatientId.equalsIgnoreCase(newPatientId)) {
                WinscribeReportDao.getInstance().update(oldPatientId, newPatientId, (LorratecDatabaseInterface) patientUpdatedEvent.getSource());
            }

        } else if (event instanceof PatientMergedEvent) {
            PatientMergedEvent patientMergedEvent = (PatientMergedEvent) event;
            String oldPatientId = patientMergedEvent.getPatientModifObject().getOldPatientID();
            String newPatientId = patientMergedEvent.getPatientModifObject().getNewPatientID();
            if (!oldPatientId.equalsIgnoreCase(newPatientId)) {
                WinscribeReportDao.getInstance().update(oldPatientId, newPatientId, (LorratecDatabaseInterface) patientMergedEvent.getSource());
            }

        } else if (event instanceof SeriesUpdatedEvent) {
            SeriesUpdatedEvent seriesUpdatedEvent = (SeriesUpdatedEvent) event;
            // Without the old documents the old patient and study ids cannot be known, so the
            // whole series event is logged and skipped.
            if (seriesUpdatedEvent.getDocMMS() == null || seriesUpdatedEvent.getDocMMS().isEmpty()) {
                LOGGER.error("Cannot update the Winscribe report table, because the list of old docmm is empty");
                return;
            }

            // The update objects and the old documents are read by the same index i. Both lists
            // must be in the same order, and the document list must hold at least as many entries
            // as the update list.
            for (int i = 0; i < seriesUpdatedEvent.getSeriesUpdatedObjects().size(); i++) {
                SeriesUpdateObject seriesUpdateObject = (SeriesUpdateObject) seriesUpdatedEvent.getSeriesUpdatedObjects().get(i);
                DocMM docMM = (DocMM) seriesUpdatedEvent.getDocMMS().get(i);
                String oldPatientId = docMM.getUniqueStudyIdentifier().getPatientId();
                String oldStudyId = docMM.getUniqueStudyIdentifier().getExamIndex();
                // A missing new value keeps the old one: with old patient P1 and study E1, a null
                // new patient id and new exam index E2 give an update from P1/E1 to P1/E2.
                String newPatientId = (seriesUpdateObject.getNewPatient().getPrimaryIdentifierValue() != null) ? seriesUpdateObject.getNewPatient().getPrimaryIdentifierValue() : oldPatientId;
                String newStudyId = (seriesUpdateObject.getNewExamIndex() != null) ? seriesUpdateObject.getNewExamIndex() : oldStudyId;

                if (!oldPatientId.equalsIgnoreCase(newPatientId) || !oldStudyId.equalsIgnoreCase(newStudyId)) {
                    WinscribeReportDao.getInstance().update(oldPatientId, newPatientId, oldStudyId, newStudyId, (LorratecDatabaseInterface) seriesUpdatedEvent.getSource());
                }
            }
        }
    }
}
