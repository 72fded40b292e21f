package lorratec.db;

/**
 * Stand-in for the host's patient: only its primary identifier, null when unknown.
 */
public class Patient {

    private final String primaryIdentifierValue;

    public Patient(String primaryIdentifierValue) {
        this.primaryIdentifierValue = primaryIdentifierValue;
    }

    public String getPrimaryIdentifierValue() {
        return primaryIdentifierValue;
    }

    @Override
    public String toString() {
        return String.valueOf(primaryIdentifierValue);
    }
}
