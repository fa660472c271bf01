/*
 * Shows one row per category, each with a title and its own horizontal list of programs.
 * getItemViewType picks live or normal by the category type, onCreateViewHolder builds a row with
 * a matching child adapter, and onBindViewHolder feeds that adapter the category's programs. Live
 * categories that have live programs also resize their list height to fit the longest program
 * list. Tapping a title opens the category screen for that row.
 */
package com.valtavo.matkatv.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.RuutuCategoryActivity;
import com.valtavo.matkatv.interfaces.RuutuProgramClickListener;
import com.valtavo.matkatv.ruutu.model.RuutuCategory;

import java.util.List;

public class RuutuCategoryAdapter extends RecyclerView.Adapter<RuutuCategoryAdapter.ViewHolder>   {

    public static final String LOG_TAG = RuutuCategoryAdapter.class.getSimpleName();

    /**
     * View types: a category whose type is video_stream gets the live adapter, and any other
     * category gets the normal program adapter.
     */
    private static final int CATEGORY_PROGRAM = 0;
    private static final int CATEGORY_LIVE = 1;

    private Activity activity;
    private RuutuProgramClickListener programClickListener;

    private Drawable itemDividerDrawable;

    private List<RuutuCategory> items;

    /**
     * Each row owns its child adapter and a horizontal layout with the shared divider; the child
     * adapter is created once per row and reused when the row is rebound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView list;

        RuutuBaseProgramAdapter adapter;

        ViewHolder(View view, RuutuBaseProgramAdapter adapter) {
            super(view);
            title = view.findViewById(R.id.content_ruutu_category_item_title);
            list = view.findViewById(R.id.content_ruutu_category_item_list);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

            DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, ((LinearLayoutManager) layoutManager).getOrientation());
            itemDecoration.setDrawable(itemDividerDrawable);

            this.adapter = adapter;

            list.setLayoutManager(layoutManager);
            list.setAdapter(adapter);

            list.addItemDecoration(itemDecoration);
        }
    }

    public RuutuCategoryAdapter(Activity activity, List<RuutuCategory> items, RuutuProgramClickListener clickListener) {
        this.activity = activity;
        this.items = items;
        this.programClickListener = clickListener;

        // Loaded once and reused for every row's divider.
        this.itemDividerDrawable = ContextCompat.getDrawable(activity, R.drawable.item_decorator_ruutu);
    }

    @NonNull
    @Override
    public RuutuCategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.content_ruutu_category_item, parent, false);

        RuutuBaseProgramAdapter adapter = viewType == CATEGORY_LIVE ? new RuutuLiveProgramAdapter(activity, programClickListener) : new RuutuProgramAdapter(activity, programClickListener);

        return new RuutuCategoryAdapter.ViewHolder(view, adapter);
    }

    @Override
    public int getItemViewType(int position) {
        if (this.items.get(position).getType().equals("video_stream")) return CATEGORY_LIVE;
        return CATEGORY_PROGRAM;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.adapter.setItems(items.get(position).getPrograms());
        // Live items and resizing apply only to a live row whose category has live programs; any
        // other row keeps whatever list height it already had.
        if (items.get(position).getLivePrograms() != null && !items.get(position).getLivePrograms().isEmpty() && getItemViewType(position) == CATEGORY_LIVE) {
            ((RuutuLiveProgramAdapter) holder.adapter).setLiveItems(items.get(position).getLivePrograms());
            resizeProgramList((RuutuLiveProgramAdapter) holder.adapter, holder.list);
        }

        holder.adapter.setItems(items.get(position).getPrograms());
        holder.title.setText(items.get(position).getTitle().toUpperCase() + "  >");
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the category at the holder's current position at tap time, so the right
                // category opens even after items shift.
                RuutuCategory category = items.get(holder.getAdapterPosition());
                Intent intent = new Intent(activity, RuutuCategoryActivity.class);
                intent.putExtra("category_id", category.getId());
                intent.putExtra("category_title", category.getTitle());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Fills the width and sets the height from the longest program list.
     */
    private void resizeProgramList(RuutuLiveProgramAdapter adapter, RecyclerView list) {
        ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = getListHeight(adapter.getMaxProgramListSize());
        list.setLayoutParams(layoutParams);
    }

    private int getListHeight(int listSize) {
        int oneItemHeight = (int) activity.getResources().getDimension(R.dimen.ruutu_live_item_size);
        int titleSize = (int)activity.getResources().getDimension(R.dimen.ruutu_live_item_size);
        // Height is one item per program, plus a third of an item, plus the title height. For
        // example, an item size of 90 px with 3 programs gives 270 + 30 + 90 = 390 px.
        return oneItemHeight * listSize + oneItemHeight / 3 + titleSize;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Replaces the list by reference and redraws all rows.
     */
    public void setItems(List<RuutuCategory> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
