/*
 * Builds the fixed six-slide tutorial. Each slide pairs a title and description string with the
 * shared tutorial background color, its own image drawable, and a transparent color resource as
 * the last argument.
 */
package com.valtavo.matkatv.util;

import com.valtavo.matkatv.R;

import java.util.ArrayList;

public class TutorialUtil {

    private static final String LOG_TAG = TutorialUtil.class.getSimpleName();

    /**
     * Builds a new list on each call, so a caller can modify its copy without affecting later
     * calls. The slides are added in their numbered order 1 to 6, and that insertion order is the
     * order the list returns them in. Adding a slide means creating one more TutorialItem with
     * matching title, description and image resources and adding it at the wanted position below.
     */
    public static ArrayList<TutorialItem> createTutorial() {

        TutorialItem tutorialItem1 = new TutorialItem(R.string.tutorial_slide_1_title, R.string.tutorial_slide_1_description, R.color.tutorial_background, R.drawable.tutorial_item_1, android.R.color.transparent);
        TutorialItem tutorialItem2 = new TutorialItem(R.string.tutorial_slide_2_title, R.string.tutorial_slide_2_description, R.color.tutorial_background, R.drawable.tutorial_item_2, android.R.color.transparent);
        TutorialItem tutorialItem3 = new TutorialItem(R.string.tutorial_slide_3_title, R.string.tutorial_slide_3_description, R.color.tutorial_background, R.drawable.tutorial_item_3, android.R.color.transparent);
        TutorialItem tutorialItem4 = new TutorialItem(R.string.tutorial_slide_4_title, R.string.tutorial_slide_4_description, R.color.tutorial_background, R.drawable.tutorial_item_4, android.R.color.transparent);
        TutorialItem tutorialItem5 = new TutorialItem(R.string.tutorial_slide_5_title, R.string.tutorial_slide_5_description, R.color.tutorial_background, R.drawable.tutorial_item_5, android.R.color.transparent);
        TutorialItem tutorialItem6 = new TutorialItem(R.string.tutorial_slide_6_title, R.string.tutorial_slide_6_description, R.color.tutorial_background, R.drawable.tutorial_item_6, android.R.color.transparent);

        ArrayList<TutorialItem> tutorialItems = new ArrayList<>();
        tutorialItems.add(tutorialItem1);
        tutorialItems.add(tutorialItem2);
        tutorialItems.add(tutorialItem3);
        tutorialItems.add(tutorialItem4);
        tutorialItems.add(tutorialItem5);
        tutorialItems.add(tutorialItem6);

        return tutorialItems;
    }
}
