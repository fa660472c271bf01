/*
 * Shows live programs grouped by day: each row has a day title and its own nested
 * RuutuLiveDayAdapter list of that day's programs. setLiveItems splits an ordered map into two
 * parallel lists, titles and program lists, kept at matching indexes. getMaxProgramListSize
 * reports the length of the longest day's list.
 */
package com.valtavo.matkatv.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.interfaces.RuutuProgramClickListener;
import com.valtavo.matkatv.ruutu.model.RuutuProgram;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RuutuLiveProgramAdapter extends RuutuBaseProgramAdapter<RuutuLiveProgramAdapter.ViewHolder> {

    public static final String LOG_TAG = RuutuLiveProgramAdapter.class.getSimpleName();

    /**
     * Parallel to livePrograms: index i holds the title for livePrograms.get(i), and both lists
     * are filled together in setLiveItems.
     */
    private List<String> dayTitles = new ArrayList<>();

    private List<List<RuutuProgram>> livePrograms = new ArrayList<>();

    public RuutuLiveProgramAdapter(Activity activity, RuutuProgramClickListener programClickListener) {
        super(activity, programClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_ruutu_live_program_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.title.setText(dayTitles.get(position));
        // The holder's nested adapter is reused as rows are recycled; it only receives the new
        // day's list.
        holder.adapter.setItems(livePrograms.get(position));
    }

    @Override
    public int getItemCount() {
        return livePrograms.size();
    }

    /**
     * Iterating a LinkedHashMap keeps insertion order, so the days appear as the caller added
     * them. The lists from the map are held as they are, not copied.
     */
    public void setLiveItems(LinkedHashMap<String, List<RuutuProgram>> livePrograms){
        this.livePrograms.clear();
        dayTitles.clear();

        for(Map.Entry<String, List<RuutuProgram>> programs : livePrograms.entrySet()){
            dayTitles.add(programs.getKey());
            this.livePrograms.add(programs.getValue());
        }

        notifyDataSetChanged();
    }

    /**
     * Returns 0 when there are no days; e.g. days with 3, 7 and 5 programs give 7.
     */
    public int getMaxProgramListSize() {
        int max = 0;
        for (List<RuutuProgram> programs : livePrograms) {
            if (programs.size() > max) {
                max = programs.size();
            }
        }

        return max;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView title;
        RecyclerView programList;
        RuutuLiveDayAdapter adapter;

        ViewHolder(View v){
            super(v);

            this.view = v;
            title = v.findViewById(R.id.content_ruutu_live_program_item_title);
            programList = v.findViewById(R.id.content_ruutu_live_program_item_list);
            // Each row creates its own layout manager and inner adapter once. Both reuse the outer
            // adapter's activity and click listener, so a tap on any program reaches the same
            // listener.
            programList.setLayoutManager(new LinearLayoutManager(activity));

            adapter = new RuutuLiveDayAdapter(activity, programClickListener);
            programList.setAdapter(adapter);
        }

    }
}
