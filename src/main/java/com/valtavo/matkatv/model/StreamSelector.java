/*
 * Picks one ChannelStream from a list by sorting candidates into groups by protection and
 * protocol, then taking the first entry of the groups laid end to end. Within each unprotected
 * group, streams are ordered by highest bitrate first. getStream accepts any stream and prefers
 * unprotected http, then other unprotected streams, then protected ones. getChromeCastStream keeps
 * only unprotected http or https streams and prefers https. Both return null when ListUtil.isEmpty
 * reports the list empty.
 */
package com.valtavo.matkatv.model;

import com.valtavo.matkatv.data.ChannelStream;
import com.valtavo.matkatv.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StreamSelector {
    /**
     * Sorts by descending bitrate because the arguments are swapped in Integer.compare, so a 3000
     * stream ranks before a 1500 one.
     */
    private static Comparator<ChannelStream> bitrateComparator = (a, b) ->
            Integer.compare(b.getBitrate(), a.getBitrate());

    public static ChannelStream getStream(List<ChannelStream> streams) {
        ChannelStream stream = null;
        if (!ListUtil.isEmpty(streams)) {
            List<ChannelStream> httpStreams = new ArrayList<>();
            List<ChannelStream> httpsStreams = new ArrayList<>();
            List<ChannelStream> drmStreams = new ArrayList<>();

            for (ChannelStream s : streams) {
                // Only protection "none", in any letter case, counts as unprotected; any other
                // value, null included, goes to drmStreams.
                if ("none".equalsIgnoreCase(s.getProtection())) {
                    if ("http".equalsIgnoreCase(s.getProtocol())) {
                        httpStreams.add(s);
                    }
                    else {
                        // Any protocol other than http, including https and null, lands here.
                        httpsStreams.add(s);
                    }
                }
                else {
                    // Protected streams keep their input order and are not sorted by bitrate.
                    drmStreams.add(s);
                }
            }
            Collections.sort(httpStreams, bitrateComparator);
            Collections.sort(httpsStreams, bitrateComparator);
            List<ChannelStream> sortedStreams = new ArrayList<>();
            sortedStreams.addAll(httpStreams);
            sortedStreams.addAll(httpsStreams);
            sortedStreams.addAll(drmStreams);
            // Every input went into one of the three groups, so the list is non-empty here and
            // get(0) cannot fail.
            stream = sortedStreams.get(0);
        }
        return stream;
    }

    public static ChannelStream getChromeCastStream(List<ChannelStream> streams, int type) {
        ChannelStream stream = null;
        if (!ListUtil.isEmpty(streams)) {
            List<ChannelStream> httpStreams = new ArrayList<>();
            List<ChannelStream> httpsStreams = new ArrayList<>();
            for (ChannelStream s : streams) {
                if ("none".equalsIgnoreCase(s.getProtection())) {
                    if ("http".equalsIgnoreCase(s.getProtocol())) {
                        httpStreams.add(s);
                    }
                    else if ("https".equalsIgnoreCase(s.getProtocol())) {
                        httpsStreams.add(s);
                    }
                }
            }
            Collections.sort(httpStreams, bitrateComparator);
            Collections.sort(httpsStreams, bitrateComparator);
            List<ChannelStream> sortedStreams = new ArrayList<>();
            // https goes first here, the reverse of getStream, so an https stream at 800 beats an
            // http stream at 5000.
            sortedStreams.addAll(httpsStreams);
            sortedStreams.addAll(httpStreams);
            // Only unprotected streams can be cast
            if (!sortedStreams.isEmpty()) {
                stream = sortedStreams.get(0);
            }
        }
        return stream;
    }
}
