package lorratec.service.interfaces;

import lorratec.om.routingDm.UpdateReportStatusInfo;

/**
 * Stand-in for the host's report status message, handed to ReportStatusUpdater.
 */
public class UpdateReportStatusMessage {

    private final Object session;
    private final UpdateReportStatusInfo info;
    private final boolean notify;

    public UpdateReportStatusMessage(Object session, UpdateReportStatusInfo info, boolean notify) {
        this.session = session;
        this.info = info;
        this.notify = notify;
    }

    @Override
    public String toString() {
        return "UpdateReportStatusMessage{session=" + session + ", " + info + ", notify=" + notify + '}';
    }
}
