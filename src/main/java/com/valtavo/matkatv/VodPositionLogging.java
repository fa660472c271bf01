package com.valtavo.matkatv;

/**
 * Relays the player's playback positions of a library (VOD) programme to the screen that opened
 * it. VodActivity sets itself as the listener and hands the positions on to its web page.
 */
public class VodPositionLogging {

    public enum Scenario {
        START, STOP
    }

    public interface OnCustomStateListener {
        void logPlayback(long playbackDuration, Scenario scenario);
    }

    private static final VodPositionLogging instance = new VodPositionLogging();

    private OnCustomStateListener listener;

    private VodPositionLogging() {
    }

    public static VodPositionLogging getInstance() {
        return instance;
    }

    public void setListener(OnCustomStateListener listener) {
        this.listener = listener;
    }

    /**
     * Hands the position (in seconds) on to the listener; without a listener it is dropped.
     */
    public void logPlayback(long playbackDuration, Scenario scenario) {
        if (listener != null) {
            listener.logPlayback(playbackDuration, scenario);
        }
    }
}
