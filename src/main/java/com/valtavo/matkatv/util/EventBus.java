package com.valtavo.matkatv.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Event bus allows event propagating between different components of the application via
 * <code>Handler.Callback</code> instances.
 */
@Deprecated
public class EventBus {
    /**
     * Single shared instance. The handlers list is guarded by synchronizing on itself.
     */
    private final static EventBus instance = new EventBus();
    private final List<Handler> handlers = new ArrayList<>();

    /**
     * Receivers switch on Message.what, so every code must stay distinct from all the others. The
     * values are not sequential, so check the whole list before adding one.
     */
    public static final int GET_NOTIFICATIONS_SUCCESS = 1;
    public static final int GET_NOTIFICATIONS_FAILED = 2;
    public static final int SHOW_NOTIFICATIONS = 3;
    public static final int LOGIN_SUCCESS = 100;
    public static final int LOGIN_AUTH_FAIL = 101;
    public static final int LOGIN_NETWORK_FAIL = 102;
    public static final int LOGOUT_NETWORK_FAIL = 103;
    public static final int LOGOUT_SUCCESS = 104;
    public static final int CREATE_ACCOUNT_SUCCESS = 105;
    public static final int CREATE_ACCOUNT_ERROR = 106;
    public static final int LICENSE_UPDATE_FAIL = 109;
    public static final int LICENSE_UPDATE_SUCCESS = 110;
    public static final int LOGIN_DIALOG_CANCELED = 113;
    public static final int LOGIN_TOO_MANY_SESSIONS = 127;
    public static final int SERVER_SPACE_UPDATED = 114;
    public static final int MODIFY_ACCOUNT_ERROR = 117;
    public static final int MODIFY_ACCOUNT_SUCCESS = 118;
    public static final int RESET_PASSWORD_ERROR = 119;
    public static final int RESET_PASSWORD_SUCCESS = 120;
    public static final int ALL_CATEGORIES_UPDATED = 129;
    public static final int RECORD_PROGRAM_CHANGES_ALL_DONE = 125;
    public static final int RECORDING_PROGRESS_UPDATE = 133;
    public static final int SINGLE_RECORD_UPDATE = 135;
    public static final int CONTINUOUS_RECORDING_UPDATED = 143;
    public static final int RECORD_PROGRAM_SUCCESS = 401;
    public static final int RECORD_PROGRAM_FAIL = 400;
    public static final int RECORD_PROGRAM_NOT_ENOUGH_SPACE = 404;
    public static final int RECORDED_PROGRAM_DELETED = 402;
    public static final int SERVER_FATAL_ERROR = 192;
    public static final int RECORDS_SINGLE_RECORD_UPDATE_STARTED = 163;
    public static final int RECORDS_SINGLE_RECORD_UPDATE_FINISHED = 164;
    public static final int HYBRIS_PRODUCT_DETAIL_UPDATE_STARTED = 701;
    public static final int HYBRIS_PRODUCT_DETAIL_UPDATE_FINISHED = 702;
    public static final int HYBRIS_PRODUCT_BUY_STARTED = 703;
    public static final int HYBRIS_PRODUCT_BUY_FINISHED = 704;
    public static final int HYBRIS_ORDER_DETAIL_UPDATE_STARTED = 705;
    public static final int HYBRIS_ORDER_DETAIL_UPDATE_FINISHED = 706;
    public static final int CATEGORY_UPDATE = 300;
    public static final int CATEGORY_FILTER_UPDATE = 302;
    public static final int DRM_REGISTER_SUCCESSFUL = 901;
    public static final int DRM_REGISTER_FAIL = 902;
    public static final int SET_FAVORITE_FINISHED = 186;
    public static final int SET_FAVORITE_FAILED = 187;
    public static final int VOD_CHANNELS_SELECTION_UPDATED = 613;
    public static final int VOD_CHANNELS_UPDATE_STARTED = 614;
    public static final int VOD_CHANNELS_UPDATE_FINISHED = 615;
    public static final int VOD_CHANNELS_EPG_UPDATED = 619;

    private EventBus() {

    }

    /**
     * Get instance of the event bus which simplifies communication between different application
     * components.
     * @return Event bus
     */
    public static EventBus getInstance() {
        return instance;
    }

    /**
     * Add callback listener to listen to actions which are called via event bus.
     * @param callback Callback.
     * @return Handler created for the callback.
     */
    public Handler addCallback(Handler.Callback callback) {
        synchronized (handlers) {
            Handler handler = new Handler(callback);
            handlers.add(handler);
            return handler;
        }
    }

    /**
     * Remove previously added callback from the callback registry.
     * @param handler Handler to detach from the event bus.
     * @return <code>true</code> if item was removed; <code>false</code> otherwise.
     */
    public boolean removeCallback(Handler handler) {
        synchronized (handlers) {
            return handlers.remove(handler);
        }
    }

    /**
     * Pass the message to all callbacks.
     * @param message Message to send.
     * @see {@linkplain Handler#sendMessage(Message)}
     */
    public void dispatchEvent(Message message) {
        synchronized (handlers) {
            for (Handler h : handlers) {
                h.sendMessage(Message.obtain(message));
            }
        }
    }

    /**
     * Pass the message to all callbacks.
     * @see {@linkplain EventBus#dispatchEvent(Message)}.
     * @param messageId Message id.
     * @param bundle Message data bundle.
     */
    public void dispatchEvent(int messageId, Bundle bundle) {
        // A null bundle leaves the message without data.
        Message msg = Message.obtain();
        if (bundle != null) {
            msg.setData(bundle);
        }
        msg.what = messageId;

        dispatchEvent(msg);
    }

    /**
     * Pass the message to all callbacks.
     * @param what User-defined message code.
     */
    public void dispatchEvent(int what) {
        dispatchEvent(what, null);
    }
}
