/*
 * Event that asks to switch a study's report to another template. It carries the patient id, the
 * study id and the template name, each kept exactly as given.
 */
package lorratec.winscribe.event;

import lorratec.util.event.Event;

/**
 * Fired when the report of a study is switched to another template.
 */
public class ChangeReportEvent extends Event<Object> {

    private final String patientId;
    private final String studyId;
    /**
     * WinscribeManagerTest expects this name to become the DocTypeId of the new correspondence
     * request.
     */
    private final String template;

    public ChangeReportEvent(Object source, String patientId, String studyId, String template) {
        super(source);
        this.patientId = patientId;
        this.studyId = studyId;
        this.template = template;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getStudyId() {
        return studyId;
    }

    public String getTemplate() {
        return template;
    }
}
