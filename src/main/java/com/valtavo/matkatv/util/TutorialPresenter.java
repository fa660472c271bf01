/*
 * Keeps the tutorial pager's state for its view: the list of slides and the current page.
 * loadViewPagerFragments must run first. It builds one fragment per slide, hands them to the view
 * and selects page 0. From then on, onPageSelected records the position that nextClick uses to
 * choose between advancing and ending.
 */
package com.valtavo.matkatv.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.valtavo.matkatv.fragment.TutorialFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the tutorial pager: one page per item, the page's background colour, Skip on every page
 * but the last, which offers Done.
 */
public class TutorialPresenter implements TutorialContract.UserActionsListener {

    private final Context context;
    private final TutorialContract.View view;
    private List<TutorialItem> tutorialItems = new ArrayList<>();
    private int currentPosition;

    public TutorialPresenter(Context context, TutorialContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // The item holds a colour resource id, so it is resolved to a colour value here; position
        // must be a valid index into tutorialItems.
        view.setBackgroundColor(ContextCompat.getColor(context, tutorialItems.get(position).getBackgroundColor()));
        if (position == getNumberOfTutorials() - 1) {
            view.showDoneButton();
        } else {
            view.showSkipButton();
        }
    }

    /** Fades a page out as it slides away. */
    @Override
    public void transformPage(android.view.View page, float position) {
        // position is the page's offset from the centre in page widths: at 0.5 alpha is 0.5, and
        // from one page away on it is clamped to 0.
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }

    @Override
    public void doneOrSkipClick() {
        view.showEndTutorial();
    }

    @Override
    public void nextClick() {
        // On the last page, for example page 2 of 3, Next ends the tutorial just as Done does.
        if (currentPosition < getNumberOfTutorials() - 1) {
            view.showNextTutorial();
        } else {
            view.showEndTutorial();
        }
    }

    @Override
    public void loadViewPagerFragments(List<TutorialItem> tutorialItems) {
        this.tutorialItems = tutorialItems;
        List<TutorialFragment> fragments = new ArrayList<>();
        for (int i = 0; i < tutorialItems.size(); i++) {
            fragments.add(TutorialFragment.newInstance(tutorialItems.get(i), i));
        }
        view.setViewPagerFragments(fragments);
        // With no slides nothing is selected, since onPageSelected would index an empty list.
        if (!tutorialItems.isEmpty()) {
            onPageSelected(0);
        }
    }

    @Override
    public int getNumberOfTutorials() {
        return tutorialItems.size();
    }
}
