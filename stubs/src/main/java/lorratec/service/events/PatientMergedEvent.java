package lorratec.service.events;

import lorratec.patientModifications.PatientModifObject;
import lorratec.util.event.Event;

/**
 * Stand-in for the host database's event after two patients are merged; the source is the database.
 */
public class PatientMergedEvent<T> extends Event<T> {

    private final PatientModifObject patientModifObject;

    public PatientMergedEvent(T source, PatientModifObject patientModifObject) {
        super(source);
        this.patientModifObject = patientModifObject;
    }

    public PatientModifObject getPatientModifObject() {
        return patientModifObject;
    }
}
