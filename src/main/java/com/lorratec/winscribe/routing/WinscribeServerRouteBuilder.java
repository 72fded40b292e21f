/*
 * Turns each file dropped in the watched folder into a report status update. WinscribeProcessor
 * reads the patient id and exam index from the file name and the report text from the file body.
 * It looks up the exam's documents and patient through LorratecSQL, then sends an
 * UpdateReportStatusMessage to ReportStatusUpdater as the admin user.
 */
package com.lorratec.winscribe.routing;

import com.lorratec.log.factory.LoggerFactory;

import java.io.File;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.file.GenericFileMessage;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;

import lorratec.db.DBmaintenance;
import lorratec.db.DocMM;
import lorratec.db.LorratecSQL;
import lorratec.db.UserIdentification;
import lorratec.entity.tms.report.ReportStatusUpdater;
import lorratec.om.routingDm.UpdateReportStatusInfo;
import lorratec.service.interfaces.UpdateReportStatusMessage;

public class WinscribeServerRouteBuilder extends RouteBuilder {

    private static final Logger LOGGER = LoggerFactory.getInstance().getDefaultLogger();

    private File winscribeFolder;

    public WinscribeServerRouteBuilder(File winscribeFolder) {
        this.winscribeFolder = winscribeFolder;
    }

    @Override
    public void configure() {
        // Polls every 2000 ms, and idempotent=true stops a file name that was already consumed
        // from being processed again.
        from("file:" + winscribeFolder.getAbsolutePath() + "?idempotent=true&delay=2000")
                .process(new WinscribeProcessor());
    }

    private static class WinscribeProcessor implements Processor {

        @Override
        public void process(Exchange exchange) throws Exception {

            // The file name is expected as <patientId>_<examIndex>.<extension>
            String fileName = exchange.getIn(GenericFileMessage.class).getGenericFile().getFileNameOnly();
            String baseName = FilenameUtils.getBaseName(fileName);
            // For "P1_E7.txt" the patient id is "P1" and the exam index "E7". A base name without
            // an exam index after "_" is logged and consumed, so it is not retried on every poll.
            if (baseName.split("_").length < 2) {
                LOGGER.error("The file name {} is not <patientId>_<examIndex>.<extension>", fileName);
                return;
            }
            // Only the first two parts are used, so "P1_E7_x.txt" still gives patient P1 and exam
            // E7.
            String patientId = baseName.split("_")[0];
            String examIndex = baseName.split("_")[1];

            // The whole file body, read as text, becomes the report comment.
            String conclusion = exchange.getIn().getBody(String.class);
            LorratecSQL lorratecSQL = DBmaintenance.getInstance().getLorratecSQL();
            List<String> docIds = lorratecSQL.getDocIdsFromExamIndex(examIndex);
            // These document headers are used only below, to pick the report doctor.
            List<DocMM> docHeaders = lorratecSQL.getDocHeaders(docIds, UserIdentification.getAdminUserIdentification(), false, false);

            UpdateReportStatusInfo updateReportStatusInfo = new UpdateReportStatusInfo();

            updateReportStatusInfo.setComment(conclusion);
            updateReportStatusInfo.setExamIndex(examIndex);
            updateReportStatusInfo.setPatient(lorratecSQL.getPatient(patientId, examIndex));
            updateReportStatusInfo.setUserIdentification(UserIdentification.getAdminUserIdentification());
            // Every file sets the same fixed status value of 5.
            updateReportStatusInfo.setStatus(5);

            // The doctor comes from the first element of the first header; if the exam has no
            // documents, the doctor stays unset and the update is still sent.
            if (docHeaders != null && !docHeaders.isEmpty()) {
                updateReportStatusInfo.setDoctor(docHeaders.get(0).getFirstElement().getReportDoctor());
            }

            UpdateReportStatusMessage updateReportStatusMessage = new UpdateReportStatusMessage(null, updateReportStatusInfo, true);
            ReportStatusUpdater.updateReportStatus(updateReportStatusMessage, DBmaintenance.getInstance().getLorratecSQL(), null, null);

        }
    }
}
