package com.valtavo.matkatv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valtavo.matkatv.R;

/**
 * The player's play/pause button and, for recordings and videos, the seek buttons. Taps go to the
 * listener; the screen calls play() or pause() once the engine has followed.
 */
public class PlayerControlsView extends LinearLayout {
    /**
     * Each seek button moves the position this many seconds.
     */
    private static final long SEEK_STEP_SECONDS = 15;

    public enum Mode {
        LIVE, VOD
    }

    public interface OnControlsListener {
        void onPlay();

        void onPause();

        void onSeek(long seekDeltaSeconds);
    }

    private View playButton;
    private View pauseButton;
    private View seekBackButton;
    private View seekForwardButton;
    private OnControlsListener listener;

    public PlayerControlsView(Context context) {
        super(context);
        initView();
    }

    public PlayerControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_player_controls, this);
        playButton = findViewById(R.id.player_controls_play);
        pauseButton = findViewById(R.id.player_controls_pause);
        seekBackButton = findViewById(R.id.player_controls_seek_back);
        seekForwardButton = findViewById(R.id.player_controls_seek_forward);

        playButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPlay();
            }
        });
        pauseButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPause();
            }
        });
        seekBackButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSeek(-SEEK_STEP_SECONDS);
            }
        });
        seekForwardButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSeek(SEEK_STEP_SECONDS);
            }
        });
        pause();
    }

    public void setListener(OnControlsListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the playing state: the pause button replaces the play button.
     */
    public void play() {
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
    }

    /**
     * Shows the paused state: the play button replaces the pause button.
     */
    public void pause() {
        pauseButton.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
    }

    /**
     * Live channels cannot be seeked, so LIVE hides the seek buttons.
     */
    public void setMode(Mode mode) {
        int seekVisibility = mode == Mode.VOD ? VISIBLE : GONE;
        seekBackButton.setVisibility(seekVisibility);
        seekForwardButton.setVisibility(seekVisibility);
    }
}
