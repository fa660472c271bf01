/*
 * Renders VOD categories as vertical rows, each with a title and a horizontal strip of programs
 * shown by its own nested VodProgramAdapter. Each view holder gets a new program adapter when it
 * is created, and binding only hands that adapter the category's programs, so a nested list is
 * reused along with its row. Program clicks go straight to the listener passed to the constructor.
 * When a category has a path, its title also opens CMoreCategoryActivity with that path.
 */
package com.valtavo.matkatv.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.CMoreCategoryActivity;
import com.valtavo.matkatv.cmore.model.VodCategory;
import com.valtavo.matkatv.cmore.model.VodProgram;

import java.util.ArrayList;
import java.util.List;

public class VodCategoryAdapter extends RecyclerView.Adapter<VodCategoryAdapter.ViewHolder> {
    public static final String LOG_TAG = "VodCategoryAdapter";

    private Activity activity;
    private List<VodCategory> items;
    private OnVodProgramListener programClickListener;
    /**
     * Loaded once in the constructor and shared by the divider decoration of every nested list.
     */
    private Drawable itemDividerDrawable;

    public interface OnVodProgramListener {
        void onProgramClick(VodProgram program);
    }

    /**
     * An inner, non-static class, so it can read activity and itemDividerDrawable from the
     * adapter; both are set in the constructor before any holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView list;
        VodProgramAdapter adapter;

        ViewHolder(View itemView, VodProgramAdapter adapter) {
            super(itemView);
            title = itemView.findViewById(R.id.content_ruutu_category_item_title);
            list = itemView.findViewById(R.id.content_ruutu_category_item_list);
            // A horizontal, non-reversed layout gives the side-scrolling program strip. The
            // divider takes the same orientation, so it draws between items along the row.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            DividerItemDecoration itemDecorator = new DividerItemDecoration(activity, layoutManager.getOrientation());
            itemDecorator.setDrawable(itemDividerDrawable);

            this.adapter = adapter;
            list.setLayoutManager(layoutManager);
            list.setAdapter(adapter);
            list.addItemDecoration(itemDecorator);
        }
    }

    public VodCategoryAdapter(Activity activity, OnVodProgramListener programClickListener) {
        this.activity = activity;
        items = new ArrayList<>();
        this.programClickListener = programClickListener;
        itemDividerDrawable = ContextCompat.getDrawable(activity, R.drawable.item_decorator_ruutu);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.content_ruutu_category_item, parent, false);
        // A program adapter is made here, once per holder, and not in bind, so rebinding only
        // swaps its data.
        VodProgramAdapter programAdapter = new VodProgramAdapter(activity, programClickListener);
        return new ViewHolder(itemView, programAdapter);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VodCategory category = items.get(position);
        // Only categories with a path can be clicked: they show the vod_header title and open a
        // category screen. The others show the plain title and have their listener removed, so a
        // recycled row does not keep a click meant for an earlier category.
        if (!TextUtils.isEmpty(category.getPath())) {
            holder.title.setText(activity.getString(R.string.vod_header, category.getTitle()));
            holder.title.setOnClickListener(v -> {
                Intent intent = new Intent(activity, CMoreCategoryActivity.class);
                // The category is looked up by the holder's current adapter position at click time
                // instead of being captured at bind, so the path matches the row even after the
                // list has shifted.
                intent.putExtra("category_path", items.get(holder.getAdapterPosition()).getPath());
                activity.startActivity(intent);
            });
        } else {
            holder.title.setText(category.getTitle());
            holder.title.setOnClickListener(null);
        }
        holder.adapter.setItems(category.getPrograms());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the caller's list reference without copying it and redraws every row. Later changes to
     * that list show only after another notify call.
     */
    public void setItems(List<VodCategory> items) {
        this.items = items;

        notifyDataSetChanged();
    }
}
