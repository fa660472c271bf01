/*
 * Shows one day's programs as rows with a title and start time, and serves as the nested list
 * inside each RuutuLiveProgramAdapter row. The items list, activity and click listener are
 * inherited from RuutuBaseProgramAdapter.
 */
package com.valtavo.matkatv.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.interfaces.RuutuProgramClickListener;

import java.text.DecimalFormat;
import java.util.Calendar;

class RuutuLiveDayAdapter extends RuutuBaseProgramAdapter<RuutuLiveDayAdapter.ViewHolder> {

    RuutuLiveDayAdapter(Activity activity, RuutuProgramClickListener programClickListener) {
        super(activity, programClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_ruutu_live_day_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        // The time is built by hand as two-digit hour and minute from a Calendar in the default
        // time zone, e.g. 9:05 becomes 09:05.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(items.get(position).getStreamStartTime());
        DecimalFormat formatter = new DecimalFormat("00");
        String time = formatter.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                formatter.format(calendar.get(Calendar.MINUTE));
        holder.time.setText(time);

        // The item is looked up by getAdapterPosition at tap time, so the click acts on the row's
        // current item rather than on the position captured at bind.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programClickListener.onClick(items.get(holder.getAdapterPosition()));
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView title;
        TextView time;

        ViewHolder(View v){
            super(v);

            this.view = v;
            title = v.findViewById(R.id.content_ruutu_live_day_item_title);
            time = v.findViewById(R.id.content_ruutu_live_day_item_time);
        }

    }
}
