/*
 * Defines the view and presenter sides of the tutorial pager. The presenter receives page
 * selections, page transforms and button clicks, and drives the view to switch pages, buttons,
 * fragments and background color.
 */
package com.valtavo.matkatv.util;

import com.valtavo.matkatv.fragment.TutorialFragment;

import java.util.List;

public interface TutorialContract {

    interface View {
        void showEndTutorial();

        void showNextTutorial();

        void showDoneButton();

        void showSkipButton();

        void setViewPagerFragments(List<TutorialFragment> fragments);

        void setBackgroundColor(int backgroundColor);
    }

    interface UserActionsListener {
        void onPageSelected(int position);

        void transformPage(android.view.View view, float position);

        void doneOrSkipClick();

        void nextClick();

        void loadViewPagerFragments(List<TutorialItem> tutorialItems);

        int getNumberOfTutorials();
    }

}
