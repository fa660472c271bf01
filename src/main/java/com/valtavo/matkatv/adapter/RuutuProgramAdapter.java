/*
 * Shows programs as rows with a title, thumbnail and premium badge. A tap passes the bound program
 * to the click listener inherited from RuutuBaseProgramAdapter.
 */
package com.valtavo.matkatv.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.interfaces.RuutuProgramClickListener;
import com.valtavo.matkatv.ruutu.model.PremiumMode;
import com.valtavo.matkatv.ruutu.model.RuutuProgram;
import com.valtavo.matkatv.util.GlideUtil;
import com.valtavo.matkatv.util.RuutuUtil;

public class RuutuProgramAdapter extends RuutuBaseProgramAdapter<RuutuProgramAdapter.ViewHolder> {

    public RuutuProgramAdapter(Activity activity, RuutuProgramClickListener programClickListener) {
        super(activity, programClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_ruutu_program_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final RuutuProgram program = items.get(position);

        holder.title.setText(program.getTitle());
        GlideUtil.loadChannelImage(activity, program.getThumbnailUrl(), holder.image);

        // The listener is set again on each bind and captures the program bound now, so recycled
        // rows report their current program.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programClickListener.onClick(program);
            }
        });

        // With a premium package, the badge is loaded through RuutuUtil. Without one, the badge is
        // visible only when the premium mode is AllPremium, keeping whatever image the view
        // already holds. Any other mode, null included, hides it.
        if (program.getPremiumPackage() != null) {
            RuutuUtil.loadPremiumImage(program.getPremiumPackage(), activity, holder.premiumImage);
        } else if (program.getPremiumMode() != PremiumMode.AllPremium) {
            holder.premiumImage.setVisibility(View.GONE);
        } else {
            holder.premiumImage.setVisibility(View.VISIBLE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView premiumImage;
        TextView title;

        ViewHolder(View v){
            super(v);

            image = v.findViewById(R.id.content_ruutu_program_item_image);
            premiumImage = v.findViewById(R.id.content_ruutu_program_item_premium_image);
            title = v.findViewById(R.id.content_ruutu_program_item_title);
        }
    }
}
