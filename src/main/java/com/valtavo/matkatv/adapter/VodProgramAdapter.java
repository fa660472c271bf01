/*
 * Shows a list of VodProgram items as RecyclerView rows and forwards row taps to a
 * VodCategoryAdapter.OnVodProgramListener. Each bind sets the title and thumbnail, picks the play
 * or lock icon from the program's playback flags, shows a progress bar only while the program is
 * airing, and shows a badge for Finnish children's content. setItems swaps in a new list and
 * rebinds every row, and getItemCount reads the same list.
 */
package com.valtavo.matkatv.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.cmore.model.VodProgram;
import com.valtavo.matkatv.cmore.model.VodProgramLanguage;
import com.valtavo.matkatv.util.GlideUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VodProgramAdapter extends RecyclerView.Adapter<VodProgramAdapter.ViewHolder> {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = VodProgramAdapter.class.getSimpleName();

	private Activity activity;
	private List<VodProgram> items;
	private VodCategoryAdapter.OnVodProgramListener listener;

	/**
	 * The list starts empty, so the view shows no rows until setItems is called.
	 */
	VodProgramAdapter(Activity activity, VodCategoryAdapter.OnVodProgramListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.items = new ArrayList<>();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_program, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
		final VodProgram program = items.get(position);

		holder.title.setText(program.getTitle());
		GlideUtil.loadChannelImage(activity, program.getThumbnailUrl(), holder.image);

		// Resulting icons: allowed and instant shows play, not allowed and instant shows lock, and
		// a non-instant program shows neither.
		if (program.isPlaybackAllowed()) {
			holder.lockIcon.setVisibility(View.GONE);
			holder.playIcon.setVisibility(program.isInstantPlayback() ? View.VISIBLE : View.GONE);
		} else {
			holder.lockIcon.setVisibility(program.isInstantPlayback() ? View.VISIBLE : View.GONE);
			holder.playIcon.setVisibility(View.GONE);
		}

		showLiveProgress(holder, program);

		// The lambda captures the program from this bind, so a recycled holder always reports the
		// program it was last bound to.
		holder.itemView.setOnClickListener(view -> listener.onProgramClick(program));

		// Both branches set visibility because holders are reused and may still carry the badge
		// state of an earlier row.
		if (program.getLanguage() == VodProgramLanguage.FINNISH && program.isChildren()) {
			holder.finnishChildrenIcon.setVisibility(View.VISIBLE);
		} else {
			holder.finnishChildrenIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * The given list is stored by reference, and notifyDataSetChanged rebinds every visible row
	 * instead of animating changes.
	 */
	public void setItems(List<VodProgram> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * The bar appears only when start < now < end, strictly, with both times set. Example: start
	 * 10:00, end 11:00, now 10:15 gives duration 3,600,000 ms, and 3,600,000 - 2,700,000 = 900,000
	 * progress, so the bar is a quarter full.
	 */
	private void showLiveProgress(ViewHolder holder, VodProgram program) {
		Date now = Calendar.getInstance().getTime();
		if (program.getStartTime() != null && program.getEndTime() != null &&
				program.getStartTime().before(now) && program.getEndTime().after(now)) {

			long start = program.getStartTime().getTime();
			long end = program.getEndTime().getTime();
			int duration = (int) (end - start);
			// Equals the milliseconds elapsed since start, computed as the total duration minus
			// the time remaining.
			int progress = duration - (int) (end - now.getTime());
			holder.progress.setMax(duration);
			holder.progress.setProgress(progress);
			holder.progress.setVisibility(View.VISIBLE);
		} else {
			holder.progress.setVisibility(View.GONE);
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		ImageView image;
		TextView title;
		ProgressBar progress;
		ImageView playIcon;
		ImageView lockIcon;
		ImageView finnishChildrenIcon;

		ViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.vod_program_image);
			title = view.findViewById(R.id.vod_program_title);
			progress = view.findViewById(R.id.vod_program_progress);
			playIcon = view.findViewById(R.id.vod_program_play_icon);
			lockIcon = view.findViewById(R.id.vod_program_lock_icon);
			finnishChildrenIcon = view.findViewById(R.id.vod_program_finnish_children_icon);
		}
	}
}
