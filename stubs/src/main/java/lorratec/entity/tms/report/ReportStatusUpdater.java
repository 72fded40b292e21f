package lorratec.entity.tms.report;

import com.lorratec.log.factory.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

import lorratec.db.LorratecSQL;
import lorratec.service.interfaces.UpdateReportStatusMessage;

/**
 * Stand-in for the host server's report status updater: logs each update and keeps it in RECEIVED.
 */
public final class ReportStatusUpdater {

    private static final Logger LOGGER = LoggerFactory.getInstance().getDefaultLogger();
    public static final List<UpdateReportStatusMessage> RECEIVED = new CopyOnWriteArrayList<>();

    public static void updateReportStatus(UpdateReportStatusMessage message, LorratecSQL lorratecSQL, Object arg1, Object arg2) {
        LOGGER.info("Report status update: {}", message);
        RECEIVED.add(message);
    }
}
