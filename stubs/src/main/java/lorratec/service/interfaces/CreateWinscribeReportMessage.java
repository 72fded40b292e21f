package lorratec.service.interfaces;

/**
 * Stand-in for the host's message that records a new Winscribe report on the server.
 */
public class CreateWinscribeReportMessage {

    private final String sessionId;
    private final String patientId;
    private final String studyId;
    private final Integer jobNumber;
    private final boolean notify;

    public CreateWinscribeReportMessage(String sessionId, String patientId, String studyId, Integer jobNumber, boolean notify) {
        this.sessionId = sessionId;
        this.patientId = patientId;
        this.studyId = studyId;
        this.jobNumber = jobNumber;
        this.notify = notify;
    }

    @Override
    public String toString() {
        return "CreateWinscribeReportMessage{session=" + sessionId + ", patientId=" + patientId + ", studyId=" + studyId
                + ", jobNumber=" + jobNumber + ", notify=" + notify + '}';
    }
}
