/*
 * Binds a category's programs into tiles of title, thumbnail and premium badge, and passes taps to
 * the shared click listener. The badge comes from the premium package when one is set; otherwise
 * it shows only when the program's premium mode is AllPremium.
 */
package com.valtavo.matkatv.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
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

public class RuutuCategoryProgramAdapter extends RuutuBaseProgramAdapter<RuutuCategoryProgramAdapter.ViewHolder> {

    public RuutuCategoryProgramAdapter(Activity activity, RuutuProgramClickListener clickListener) {
        super(activity, clickListener);
    }

    /**
     * Views are looked up once per tile and reused on rebind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        ImageView premiumImage;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ruutu_category_program_image);
            premiumImage = view.findViewById(R.id.ruutu_category_program_premium_image);
            title = view.findViewById(R.id.ruutu_category_program_title);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ruutu_category_program, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RuutuProgram program = items.get(position);

        holder.title.setText(program.getTitle());

        GlideUtil.loadChannelImage(activity, program.getThumbnailUrl(), holder.image);

        // A new listener is set on each bind so that a recycled tile reports its current program.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                programClickListener.onClick(program);
            }
        });

        // When a package exists, RuutuUtil loads the badge into the image view; this method sets
        // the badge's visibility only in the fallback branch.
        if (program.getPremiumPackage() != null) {
            RuutuUtil.loadPremiumImage(program.getPremiumPackage(), activity, holder.premiumImage);
        } else {
            if (program.getPremiumMode() == PremiumMode.AllPremium) {
                holder.premiumImage.setVisibility(View.VISIBLE);
            } else {
                holder.premiumImage.setVisibility(View.GONE);
            }
        }
    }
}
