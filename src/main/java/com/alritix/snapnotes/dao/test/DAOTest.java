/*
 * Implements the DAO interface with no behavior: each sub-DAO getter returns null and close does
 * nothing, so callers get no real data access through it.
 */
package com.alritix.snapnotes.dao.test;

import com.alritix.snapnotes.dao.DAO;
import com.alritix.snapnotes.dao.SessionDAO;
import com.alritix.snapnotes.dao.SnapDAO;
import com.alritix.snapnotes.dao.SubjectDAO;

public class DAOTest implements DAO {

    @Override
    public SubjectDAO getSubjectDAO() {
        return null;
    }

    @Override
    public SnapDAO getSnapDAO() {
        return null;
    }

    @Override
    public SessionDAO getSessionDAO() {
        return null;
    }

    @Override
    public void close() {
        return;
    }
}
