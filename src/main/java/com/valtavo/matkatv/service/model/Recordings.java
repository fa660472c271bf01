/*
 * Keeps three lists of recording groups (recorded, upcoming and favorites), set once in the
 * constructor and handed out by the getters.
 */
package com.valtavo.matkatv.service.model;

import com.valtavo.matkatv.service.model.response.json.RecordingGroup;

import java.util.ArrayList;
import java.util.List;

public class Recordings {

    private List<RecordingGroup> recorded;
    private List<RecordingGroup> upcoming;
    private List<RecordingGroup> favorites;


    /**
     * Starts with three separate empty ArrayLists, so each getter returns a non-null list.
     */
    public Recordings()
    {
        this(new ArrayList<RecordingGroup>(), new ArrayList<RecordingGroup>(),
                new ArrayList<RecordingGroup>());
    }

    /**
     * Stores the given lists by reference without copying them, so a change made through either
     * side is visible to both. A null argument is stored as null.
     */
    public Recordings(List<RecordingGroup> recorded, List<RecordingGroup> upcoming,
                      List<RecordingGroup> favorites)
    {
        super();
        this.recorded = recorded;
        this.upcoming = upcoming;
        this.favorites = favorites;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this object.
     */
    public  List<RecordingGroup> getRecorded() { return recorded; }

    public List<RecordingGroup> getUpcoming() {
        return upcoming;
    }

    public List<RecordingGroup> getFavorites() {
        return favorites;
    }

}
