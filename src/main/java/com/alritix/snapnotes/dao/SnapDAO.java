/*
 * Creates, reads, updates and deletes snaps; reads and updates also take an int fields argument.
 */
package com.alritix.snapnotes.dao;

import com.alritix.snapnotes.model.Snap;

public interface SnapDAO {
    void createSnap(Snap snap);
    Snap readSnap(long id, int fields);
    void updateSnap(Snap snap, int fields);
    void deleteSnap(long id);
}
