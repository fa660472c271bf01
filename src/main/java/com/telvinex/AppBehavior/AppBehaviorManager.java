package com.telvinex.AppBehavior;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOOSMPType;

/**
 * Decides how the app reacts to player events and return codes, after the option, event and
 * return-code configuration read by loadCfgFile. Reactions go to the player delegate.
 */
public interface AppBehaviorManager {

    /**
     * Reactions, as numbered in the AppBehavior elements of the event and return-code files.
     */
    enum APP_BEHAVIOR_EVENT_ID {
        APP_BEHAVIOR_PLAYER_CONTINUE(0),
        APP_BEHAVIOR_PLAYER_STOP(1),
        APP_BEHAVIOR_PLAYER_PAUSE(2),
        APP_BEHAVIOR_PLAYER_SWITCH_ENGINE(3);

        private final int value;

        APP_BEHAVIOR_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Null for a number that names no reaction. */
        public static APP_BEHAVIOR_EVENT_ID valueOf(int value) {
            for (APP_BEHAVIOR_EVENT_ID id : values()) {
                if (id.value == value) {
                    return id;
                }
            }
            return null;
        }
    }

    void loadCfgFile(Context context);

    void setPlayerDelegate(AppBehaviorManagerDelegate delegate);

    /** The enabled option with this id, or null when the configuration has none. */
    OptionItem getOptionItemByID(int id);

    VOOSMPType.VO_OSMP_RETURN_CODE processEvent(int id, int param1, int param2, Object param3);

    /** Returns 1 when the configured reaction to this code stops the player, else 0. */
    int processReturnCode(String where, int returnCode);
}
