/*
 * Keeps one shared, ordered list of recording ids so the play view can step to the previous or
 * next recording. A caller stores the list with setProgramIds, then passes the current id to the
 * navigation queries, and every match ignores case. The list reference is kept as given, so
 * tryRemoveFromList also changes the caller's list.
 */
package com.valtavo.matkatv.data;

import java.util.List;

public class RecordingsGroup {

    /*
	 * Holds the ordered ids of the recordings for next and previous in the recordings play view.
	 * If the lists containing recordings are reloaded, the ids must be set again.
	 */
    private static final RecordingsGroup instance = new RecordingsGroup();

    private List<String> programIds;

    public static RecordingsGroup getInstance() {
        return instance;
    }

    private RecordingsGroup() {}

    public void setProgramIds(List<String> programIds) {
        this.programIds = programIds;
    }

    private boolean isInList(String id) {
        if (programIds == null) {
            return false;
        }
        if (programIds.size() == 0) {
            return false;
        }
        for (String s : programIds) {
            if (s.equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first case-insensitive match; a null list makes this a no-op.
     */
    public void tryRemoveFromList(String id) {
        if (programIds == null) {
            return;
        }
        for (int i = 0; i < programIds.size(); i++) {
            String s = programIds.get(i);
            if (id.equalsIgnoreCase(s)) {
                programIds.remove(i);
                break;
            }
        }
    }


    /**
     * False when the id is absent or is the first entry; with [a, b, c], canGoBack(a) is false and
     * canGoBack(b) is true.
     */
    public boolean canGoBack(String id) {
        if (!isInList(id)) {
            return false;
        }
        if (!isNextAndPrevAvailable()) {
            return false;
        }
        return !id.equalsIgnoreCase(programIds.get(0));
    }

    /**
     * Mirrors canGoBack at the other end: with [a, b, c], canGoForward(c) is false.
     */
    public boolean canGoForward(String id) {
        if (!isInList(id)) {
            return false;
        }
        if (!isNextAndPrevAvailable()) {
            return false;
        }
        return !id.equalsIgnoreCase(programIds.get(programIds.size() - 1));
    }

    private boolean isNextAndPrevAvailable() {
        return programIds != null && programIds.size() > 0;
    }

    /**
     * Scans from the front and returns the entry just before the first match; for the first entry
     * or an absent id it returns null.
     */
    public String getPreviousProgramId(String id) {
        if (programIds == null) {
            return null;
        }
        if (programIds.size() == 0) {
            return null;
        }
        String lastString = null;
        for (int i = 0; i < programIds.size(); i++) {
            String s = programIds.get(i);
            if (id.equalsIgnoreCase(s)) {
                return lastString;
            }
            lastString = s;
        }
        return null;
    }

    /**
     * Scans from the back, so it returns the entry just after the last match: with [a, b, c], b
     * gives c and c gives null.
     */
    public String getNextProgramId(String id) {
        if (programIds == null) {
            return null;
        }
        if (programIds.size() == 0) {
            return null;
        }
        String lastString = null;
        for (int i = programIds.size() - 1; i >= 0; i--) {
            String s = programIds.get(i);
            if (id.equalsIgnoreCase(s)) {
                return lastString;
            }
            lastString = s;
        }
        return null;
    }
}
