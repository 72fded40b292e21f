package lorratec.service.interfaces;

/**
 * Stand-in for the host's message that deletes a Winscribe report on the server.
 */
public class DeleteWinscribeReportMessage {

    private final String sessionId;
    private final String patientId;
    private final String studyId;
    private final boolean notify;

    public DeleteWinscribeReportMessage(String sessionId, String patientId, String studyId, boolean notify) {
        this.sessionId = sessionId;
        this.patientId = patientId;
        this.studyId = studyId;
        this.notify = notify;
    }

    @Override
    public String toString() {
        return "DeleteWinscribeReportMessage{session=" + sessionId + ", patientId=" + patientId + ", studyId=" + studyId
                + ", notify=" + notify + '}';
    }
}
