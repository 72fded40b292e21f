package lorratec.service.events;

import lorratec.patientModifications.PatientModifObject;
import lorratec.util.event.Event;

/**
 * Stand-in for the host database's event after a patient id is changed; the source is the database.
 */
public class PatientUpdatedEvent<T> extends Event<T> {

    private final PatientModifObject modifObject;

    public PatientUpdatedEvent(T source, PatientModifObject modifObject) {
        super(source);
        this.modifObject = modifObject;
    }

    public PatientModifObject getModifObject() {
        return modifObject;
    }
}
