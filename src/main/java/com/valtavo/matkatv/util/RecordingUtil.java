/*
 * Sets a program row's record icon from the program's recording status, hiding it for finished
 * recordings and disabling it while a request is pending.
 */
package com.valtavo.matkatv.util;

import android.view.View;
import android.widget.ImageView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.data.Program;

public class RecordingUtil {

    public static void updateRecordStatus(Program program, View recordView) {
        // A view that is not an ImageView is left untouched.
        if (!(recordView instanceof ImageView)) {
            return;
        }
        ImageView recordImg = (ImageView) recordView;
        // Visibility and enabled state are reset first, so that a view hidden or disabled by an
        // earlier call is restored before the new status applies.
        recordImg.setVisibility(View.VISIBLE);
        recordImg.setEnabled(true);
        switch (program.getStatus()) {
            case RECORDED:
                recordView.setVisibility(View.GONE);
                break;
            case SCHEDULED:
            case RECORDING:
                recordImg.setImageResource(R.drawable.recording_red_selector);
                break;
            case RECORDINGFAILED:
            case NULL:
                recordImg.setImageResource(R.drawable.recording_gray_selector);
                break;
            case REQUEST_SENT:
                recordImg.setImageResource(R.drawable.recording_gray_pressed);
                recordImg.setEnabled(false);
                break;
        }
    }
}
