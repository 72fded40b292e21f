package lorratec.patientModifications;

import lorratec.db.Patient;

/**
 * Stand-in for the host's record of a series move: a null patient id or exam index is unchanged.
 */
public class SeriesUpdateObject {

    private final Patient newPatient;
    private final String newExamIndex;

    public SeriesUpdateObject(Patient newPatient, String newExamIndex) {
        this.newPatient = newPatient;
        this.newExamIndex = newExamIndex;
    }

    public Patient getNewPatient() {
        return newPatient;
    }

    public String getNewExamIndex() {
        return newExamIndex;
    }
}
