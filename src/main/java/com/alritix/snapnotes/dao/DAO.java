/*
 * Groups the subject, snap and session DAOs behind one closable handle.
 */
package com.alritix.snapnotes.dao;

public interface DAO {
    SubjectDAO getSubjectDAO();
    SnapDAO getSnapDAO();
    SessionDAO getSessionDAO();

    void close();
}
