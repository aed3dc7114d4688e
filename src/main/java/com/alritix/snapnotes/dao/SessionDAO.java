package com.alritix.snapnotes.dao;

import com.alritix.snapnotes.model.Session;

import java.util.List;

/**
 * Read access to timetable sessions, each session with its subject attached.
 */
public interface SessionDAO {
    /**
     * Returns Sessions ordered by Week Day, Hour
     */
    List<Session> readScheduleSessions();
}
