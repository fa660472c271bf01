/*
 * A promo card for one RuutuProgram. newInstance copies the id, type, short description, thumbnail
 * URL and premium package into the arguments; the program object itself is not kept. onCreateView
 * reads these values back, loads the thumbnail and premium badge images, and sets the description.
 * A tap anywhere on the card opens RuutuProgramActivity with the program's id and type as extras.
 */
package com.valtavo.matkatv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.RuutuProgramActivity;
import com.valtavo.matkatv.ruutu.model.MediaType;
import com.valtavo.matkatv.ruutu.model.PremiumPackage;
import com.valtavo.matkatv.ruutu.model.RuutuProgram;
import com.valtavo.matkatv.util.GlideUtil;
import com.valtavo.matkatv.util.RuutuUtil;

public class RuutuPromoFragment extends Fragment {
    private static final String ARG_ID = "id";
    private static final String ARG_TYPE = "type";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_URL = "url";
    private static final String ARG_PREMIUM_PACKAGE = "premium_package";

    /**
     * The type and premium package go in with putSerializable and are cast back to MediaType and
     * PremiumPackage in onCreateView.
     */
    public static RuutuPromoFragment newInstance(RuutuProgram program) {
        Bundle args = new Bundle();
        args.putInt(ARG_ID, program.getId());
        args.putSerializable(ARG_TYPE, program.getType());
        args.putString(ARG_DESCRIPTION, program.getDescriptionShort());
        args.putString(ARG_URL, program.getThumbnailUrl());
        args.putSerializable(ARG_PREMIUM_PACKAGE, program.getPremiumPackage());

        RuutuPromoFragment fragment = new RuutuPromoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without newInstance there are no arguments to read the program fields from.
        if (getArguments() == null) {
            throw new IllegalArgumentException("Fragment to be created via newInstance only");
        }

        // getInt returns 0 if the id key is absent.
        final int id = getArguments().getInt(ARG_ID);
        final MediaType type = (MediaType) getArguments().getSerializable(ARG_TYPE);
        String description = getArguments().getString(ARG_DESCRIPTION);
        String url = getArguments().getString(ARG_URL);
        PremiumPackage premiumPackage = (PremiumPackage) getArguments().getSerializable(ARG_PREMIUM_PACKAGE);

        View view = inflater.inflate(R.layout.fragment_ruutu_promo, container, false);

        ImageView imageView = view.findViewById(R.id.ruutu_promo_image);
        ImageView premiumImageView = view.findViewById(R.id.ruutu_promo_premium_image);
        TextView textViewDescription = view.findViewById(R.id.ruutu_promo_description);

        GlideUtil.loadChannelImage(getActivity(), url, imageView);
        textViewDescription.setText(description);
        RuutuUtil.loadPremiumImage(premiumPackage, getActivity(), premiumImageView);

        // The listener captures the final id and type, so the intent carries the values the card
        // was built with.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RuutuProgramActivity.class);
                intent.putExtra("program_id", id);
                intent.putExtra("program_type", type);
                // getActivity() is called at tap time, so the card must still be attached when
                // tapped.
                getActivity().startActivity(intent);
            }
        });

        return view;
    }

}
