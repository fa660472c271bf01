/*
 * Inflates a layout holding two radio groups and fills them with one button per audio track or
 * subtitle. Clicks are reported to an OnSelectorListener by the button's position in the list it
 * was built from. setListener must be called before any button is clicked, because the click
 * handlers call the listener directly. Checking a button from code through setCheckedAudio or
 * setCheckedSubtitle does not call the listener.
 */
package com.valtavo.matkatv.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.model.AudioTrack;
import com.valtavo.matkatv.model.Subtitle;

import java.util.List;

public class AudioSubtitleSelector extends ConstraintLayout {
    private RadioGroup audioList;
    private RadioGroup subtitleList;

    private OnSelectorListener listener;

    public AudioSubtitleSelector(Context context) {
        super(context);
        initView();
    }

    public AudioSubtitleSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AudioSubtitleSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setListener(OnSelectorListener listener) {
        this.listener = listener;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as the root attaches the layout's views to it, so the returned
        // view is this selector itself.
        View rootView = inflater.inflate(R.layout.view_audio_subtitle_selector, this);
        audioList = rootView.findViewById(R.id.audio_subtitle_selector_audio_list);
        subtitleList = rootView.findViewById(R.id.audio_subtitle_selector_subtitle_list);
    }

    public void initAudioTracks(List<AudioTrack> audioTracks) {
        // Old buttons are removed first, so repeated calls replace the list rather than append to
        // it.
        audioList.removeAllViews();
        for (int i = 0; i < audioTracks.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // The tag is the list position, not AudioTrack's id, so the listener gets an index
            // into the list passed here.
            button.setTag(i);
            button.setText(audioTracks.get(i).getLanguageName());
            button.setOnClickListener(view -> listener.onAudioChanged((int) view.getTag()));
            audioList.addView(button);
        }
    }

    public void initSubtitles(List<Subtitle> subtitles) {
        subtitleList.removeAllViews();
        for (int i = 0; i < subtitles.size(); i++) {
            Subtitle subtitle = subtitles.get(i);
            RadioButton button = new RadioButton(getContext());
            button.setTag(i);
            button.setText(subtitle.getLanguage());
            // This sentinel entry comes from TelviNexUtil.getSubtitles and disables subtitles
            // instead of reporting an index.
            if (subtitle.getCode().equals("no_subtitles")) {
                button.setOnClickListener(view -> listener.onSubtitlesDisabled());
            } else {
                button.setOnClickListener(view -> listener.onSubtitleChanged((int) view.getTag()));
            }

            subtitleList.addView(button);
        }
    }

    public void setCheckedAudio(int index) {
        setChecked(audioList, index);

    }
    public void setCheckedSubtitle(int index) {
        setChecked(subtitleList, index);
    }

    private void setChecked(RadioGroup radioGroup, int index) {
        // An empty group leaves the selection untouched. Checking one button inside its RadioGroup
        // unchecks the one checked before.
        int count = radioGroup.getChildCount();
        if (count > 0) {
            // A negative index selects the last entry
            int idx = index < 0 ? count - 1 : index;
            RadioButton button = (RadioButton) radioGroup.getChildAt(idx);
            button.setChecked(true);
        }

    }


    /**
     * Callbacks fired by button clicks; each index is a position in the list last passed to
     * initAudioTracks or initSubtitles.
     */
    public interface OnSelectorListener {
        void onAudioChanged(int index);
        void onSubtitlesDisabled();
        void onSubtitleChanged(int index);
    }
}
