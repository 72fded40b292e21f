package lorratec.patientModifications;

/**
 * Stand-in for the host's record of a patient id change, carried by the patient events.
 */
public class PatientModifObject {

    private final String oldPatientID;
    private final String newPatientID;

    public PatientModifObject(String oldPatientID, String newPatientID) {
        this.oldPatientID = oldPatientID;
        this.newPatientID = newPatientID;
    }

    public String getOldPatientID() {
        return oldPatientID;
    }

    public String getNewPatientID() {
        return newPatientID;
    }
}
