package com.alritix.snapnotes.dao;

import com.alritix.snapnotes.model.Subject;

import java.util.List;

/**
 * The int fields arguments are bit flags from Subject.Field, Snap.Field and Session.Field.
 */
public interface SubjectDAO {

    // Returns true if there are subjects in the table
    boolean areThereSubjects();

    void createSubject(Subject subject);

    Subject readSubject(long id, int fields);

    void updateSubject(Subject subject, int fields);

    Subject currentSubject();

    List<Subject> readArchiveSubjects(int fields);

    List<Subject> readAllSubjects(int fields);

    List<Subject> readScheduleSubjects(int fields);

    void deleteSubject(long id);

    // Returns subjects that collide with <subject>.
    List<Subject> coincidingSubjects(Subject subject);
}
