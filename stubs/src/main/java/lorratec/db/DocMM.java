package lorratec.db;

/**
 * Stand-in for the host's exam document header: its study and the doctor of its first element.
 */
public class DocMM {

    private final UniqueStudyIdentifier uniqueStudyIdentifier;
    private final DocElement firstElement;

    public DocMM(String patientId, String examIndex, String reportDoctor) {
        this.uniqueStudyIdentifier = new UniqueStudyIdentifier(patientId, examIndex);
        this.firstElement = new DocElement(reportDoctor);
    }

    public UniqueStudyIdentifier getUniqueStudyIdentifier() {
        return uniqueStudyIdentifier;
    }

    public DocElement getFirstElement() {
        return firstElement;
    }

    public static class UniqueStudyIdentifier {

        private final String patientId;
        private final String examIndex;

        UniqueStudyIdentifier(String patientId, String examIndex) {
            this.patientId = patientId;
            this.examIndex = examIndex;
        }

        public String getPatientId() {
            return patientId;
        }

        public String getExamIndex() {
            return examIndex;
        }
    }

    public static class DocElement {

        private final String reportDoctor;

        DocElement(String reportDoctor) {
            this.reportDoctor = reportDoctor;
        }

        public String getReportDoctor() {
            return reportDoctor;
        }
    }
}
