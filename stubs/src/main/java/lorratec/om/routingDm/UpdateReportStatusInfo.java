package lorratec.om.routingDm;

import lorratec.db.Patient;
import lorratec.db.UserIdentification;

/**
 * Stand-in for the host's report status change: the values the server route sets, and printed.
 */
public class UpdateReportStatusInfo {

    private int status;
    private String comment;
    private String examIndex;
    private Patient patient;
    private UserIdentification userIdentification;
    private String doctor;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setExamIndex(String examIndex) {
        this.examIndex = examIndex;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setUserIdentification(UserIdentification userIdentification) {
        this.userIdentification = userIdentification;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    @Override
    public String toString() {
        return "UpdateReportStatusInfo{status=" + status + ", comment='" + comment + "', examIndex=" + examIndex
                + ", patient=" + patient + ", user=" + userIdentification + ", doctor=" + doctor + '}';
    }
}
