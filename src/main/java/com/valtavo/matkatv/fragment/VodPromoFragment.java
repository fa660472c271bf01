/*
 * Builds a clickable promo card for a video-on-demand program. newInstance copies the program's
 * id, title, description, type, thumbnail URL and a derived Finnish-children flag into the
 * arguments. onCreateView reads them back to fill the card. The host activity must implement
 * VodPromoListener: onAttach stores it, a click reports the program id and type to it, and
 * onDetach clears it.
 */
package com.valtavo.matkatv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.cmore.model.VodProgram;
import com.valtavo.matkatv.cmore.model.VodProgramLanguage;
import com.valtavo.matkatv.interfaces.VodPromoListener;
import com.valtavo.matkatv.util.GlideUtil;

public class VodPromoFragment extends Fragment {

    private static final String ARG_ID = "id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_TYPE = "type";
    private static final String ARG_URL = "url";
    private static final String ARG_FINNISH_CHILDREN = "finnish_children";

    /**
     * Set only between onAttach and onDetach. The click handler relies on this.
     */
    private VodPromoListener listener;

    /**
     * Only plain values are stored, not the VodProgram itself, so the card can be rebuilt from its
     * arguments alone.
     */
    public static VodPromoFragment newInstance(VodProgram program) {
        Bundle args = new Bundle();
        args.putString(ARG_ID, program.getId());
        args.putSerializable(ARG_TITLE, program.getTitle());
        args.putString(ARG_DESCRIPTION, program.getDescription());
        args.putString(ARG_TYPE, program.getType());
        args.putString(ARG_URL, program.getThumbnailUrl());
        // True only when both hold. A Finnish program that is not for children gives false, so no
        // icon appears.
        args.putBoolean(ARG_FINNISH_CHILDREN, (program.getLanguage() == VodProgramLanguage.FINNISH &&
                program.isChildren()) ? true : false);

        VodPromoFragment fragment = new VodPromoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // An instance created without newInstance has no arguments, and every read below would
        // fail, so creation is refused here.
        if (getArguments() == null) {
            throw new IllegalArgumentException("Fragment to be created via newInstance only");
        }

        final String id = getArguments().getString(ARG_ID);
        final String title = getArguments().getString(ARG_TITLE);
        String description = getArguments().getString(ARG_DESCRIPTION);
        final String type = getArguments().getString(ARG_TYPE);
        String url = getArguments().getString(ARG_URL);

        View view = inflater.inflate(R.layout.fragment_vod_promo, container, false);
        ImageView imageView = view.findViewById(R.id.vod_promo_image);
        TextView titleTextView = view.findViewById(R.id.vod_promo_title);
        TextView descriptionTextView = view.findViewById(R.id.vod_promo_description);
        ImageView languageIcon = view.findViewById(R.id.vod_promo_finnish_children_icon);

        // Only made visible here. Otherwise the icon keeps the visibility set in the layout.
        if (getArguments().getBoolean(ARG_FINNISH_CHILDREN)) {
            languageIcon.setVisibility(View.VISIBLE);
        }

        // GlideUtil loads the thumbnail URL into the card image.
        GlideUtil.loadChannelImage(getActivity(), url, imageView);
        titleTextView.setText(title);
        descriptionTextView.setText(description);

        // id and type are final captures from the arguments. The listener is read at click time,
        // so a click after onDetach would find it null.
        view.setOnClickListener((v) -> listener.onPromoClick(id, type));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when attached to a host that cannot receive promo clicks.
        if (!(context instanceof VodPromoListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement VodPromoListener");
        }
        listener = (VodPromoListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
