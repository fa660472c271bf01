/*
 * Shows one page of a tutorial pager. newInstance packs a TutorialItem and a page number into the
 * arguments. onCreate unpacks them, and onCreateView fills the layout from them. For each text and
 * each image, a direct value or a valid resource id is applied, and -1 means "none". When nothing
 * is given, the layout's own content stays as it is.
 */
package com.valtavo.matkatv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.util.TutorialItem;

public class TutorialFragment extends Fragment {

    /**
     * Argument keys used by both newInstance and onCreate. Renaming one without the other leaves
     * the fields empty.
     */
    private static final String ARG_TUTORIAL_ITEM = "arg_tut_item";
    private static final String ARG_PAGE = "arg_page";
    private static final String LOG_TAG = TutorialFragment.class.getSimpleName();

    private TutorialItem tutorialItem;
    int page;

    /**
     * Use this instead of the constructor, because onCreate reads both values from the arguments
     * set here and does not check for null.
     */
    public static TutorialFragment newInstance(TutorialItem item, int page) {

        TutorialFragment fragment = new TutorialFragment();
        Bundle params = new Bundle();
        params.putParcelable(ARG_TUTORIAL_ITEM, item);
        params.putInt(ARG_PAGE, page);
        fragment.setArguments(params);
        return fragment;
    }


    public TutorialFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tutorialItem = getArguments().getParcelable(ARG_TUTORIAL_ITEM);
        // The page defaults to 0 if the key is absent.
        this.page = getArguments().getInt(ARG_PAGE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tutorial_item, container, false);
        // The page number is stored as the view tag, so code that holds only the view can tell
        // which page it belongs to.
        view.setTag(this.page);

        ImageView foregroundImageView = view.findViewById(R.id.fragment_help_tutorial_imageview);
        ImageView backgroundImageView = view.findViewById(R.id.fragment_help_tutorial_imageview_background);
        TextView subTitleTextView = view.findViewById(R.id.description_text_view);
        TextView titleTextView = view.findViewById(R.id.title_text_view);



        // A non-empty literal title wins over a resource id. For example, titleText "Hello" with
        // titleTextRes set shows "Hello". With both empty or -1, the layout text is kept.
        if (!TextUtils.isEmpty(tutorialItem.getTitleText()))
            titleTextView.setText(tutorialItem.getTitleText());
        else if (tutorialItem.getTitleTextRes() != -1)
            titleTextView.setText(tutorialItem.getTitleTextRes());


        // Same precedence as the title: a literal subtitle first, then the resource id, otherwise
        // the layout text.
        if (!TextUtils.isEmpty(tutorialItem.getSubTitleText()))
            subTitleTextView.setText(tutorialItem.getSubTitleText());
        else if (tutorialItem.getSubTitleTextRes() != -1)
            subTitleTextView.setText(tutorialItem.getSubTitleTextRes());

        if (tutorialItem.getBackgroundImageRes() != -1)
            Glide.with(this).load(tutorialItem.getBackgroundImageRes()).into(backgroundImageView);

        // This branch and the next are exclusive on isGif, so at most one load targets the
        // foreground view.
        if (tutorialItem.getForegroundImageRes() != -1 && !tutorialItem.isGif())
            Glide.with(this).load(tutorialItem.getForegroundImageRes()).into(foregroundImageView);

        // An animated image is loaded with asGif. DiskCacheStrategy.SOURCE keeps the source data
        // in the disk cache so the animation can be decoded again from it.
        if (tutorialItem.getForegroundImageRes() != -1 && tutorialItem.isGif())
            Glide.with(this)
                    .load(tutorialItem.getForegroundImageRes())
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(foregroundImageView);


        return view;
    }

}
