/*
 * Holds the patient id and study id that identify a study, with equality, hashing and printing all
 * based on the two ids. Either id may be null.
 */
package com.lorratec.winscribe;

import java.util.Objects;

/**
 * Identifies a study by patient id and study id. Either may be null when its tag is missing from
 * the Winscribe message.
 */
public class WinscribeStudyKey {

    private final String patientId;
    private final String studyId;

    public WinscribeStudyKey(String patientId, String studyId) {
        this.patientId = patientId;
        this.studyId = studyId;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getStudyId() {
        return studyId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof check also accepts subclass instances, and it gives false for a null
        // argument.
        if (!(o instanceof WinscribeStudyKey)) {
            return false;
        }
        WinscribeStudyKey that = (WinscribeStudyKey) o;
        // Objects.equals treats two nulls as equal, so two keys whose ids are both missing compare
        // equal, and hashCode stays consistent with that.
        return Objects.equals(patientId, that.patientId) && Objects.equals(studyId, that.studyId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(patientId, studyId);
    }

    @Override
    public String toString() {
        return "WinscribeStudyKey{" +
                "patientId='" + patientId + '\'' +
                ", studyId='" + studyId + '\'' +
                '}';
    }
}
