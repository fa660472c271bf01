/*
 * Inflates a layout with a title and a time text, and drives the time text from a CountDownTimer
 * that ticks once a second. startCounter cancels any timer already running, writes the starting
 * value at once, and leaves later updates to the timer's onTick and onFinish callbacks. Detaching
 * the view from its window cancels the timer. showTime turns milliseconds into days, hours,
 * minutes and seconds through a string resource.
 */
package com.valtavo.matkatv.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.matkatv.R;

import java.util.concurrent.TimeUnit;

/**
 * A title and a countdown to an event, shown as days, hours, minutes and seconds. A time that has
 * already passed shows zero.
 */
public class TimeCounterView extends LinearLayout {

    private final TextView title;
    private final TextView time;
    /**
     * The last timer started. It is cancelled but never cleared, so after a non-positive start, a
     * finish or a detach it can still refer to a stopped timer.
     */
    private CountDownTimer timer;

    public TimeCounterView(Context context) {
        this(context, null);
    }

    public TimeCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Passing this view as root with attach set to true makes the inflated children its own,
        // so the two lookups below find them inside it.
        LayoutInflater.from(context).inflate(R.layout.view_time_counter, this, true);
        title = findViewById(R.id.time_counter_title);
        time = findViewById(R.id.time_counter_time);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Counts down from millisUntil, once a second, replacing any countdown already running.
     */
    public void startCounter(long millisUntil) {
        // Cancelling first keeps an older countdown from writing over the new one in the same
        // text.
        if (timer != null) {
            timer.cancel();
        }
        // Shows the start value right away instead of waiting for the timer's first callback.
        showTime(millisUntil);
        // A time that has passed, or is now, ends here: zero is shown and no new timer starts.
        if (millisUntil <= 0) {
            return;
        }
        timer = new CountDownTimer(millisUntil, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The last tick can stop above zero, so the finish writes zero itself.
                showTime(0);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the callbacks once the view leaves the window. A later startCounter creates a new
        // timer.
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void showTime(long millis) {
        // Cuts the value to whole seconds and raises negatives to 0. For example, 90061000 ms is
        // 90061 s, which gives 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1 minute and 1 second.
        long seconds = Math.max(0, TimeUnit.MILLISECONDS.toSeconds(millis));
        time.setText(getContext().getString(R.string.cmore_counter_time,
                seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60));
    }
}
