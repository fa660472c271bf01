package com.telvinex.AppBehavior;

import com.telvinex.OSMPPlayer.VOOSMPType;

/**
 * The player screen's side of the behaviour manager: carries out a reaction and shows its message.
 */
public interface AppBehaviorManagerDelegate {
    VOOSMPType.VO_OSMP_RETURN_CODE handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID id, String message);
}
