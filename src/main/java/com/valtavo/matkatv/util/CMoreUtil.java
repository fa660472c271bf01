/*
 * Helpers for the external video service: picking image URLs and rating icons, checking a user's
 * licenses against a program's product groups, and opening either the external app or an in-app
 * screen. Playback follows a fixed order: check login, show the progress bar, reload licenses,
 * then either launch the external app with a license token or fetch products and open the purchase
 * list. The progress bar is dismissed on both the error and the completion path.
 */
package com.valtavo.matkatv.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.activity.CMoreProgramActivity;
import com.valtavo.matkatv.activity.CMoreSeriesActivity;
import com.valtavo.matkatv.activity.ProductListActivity;
import com.valtavo.matkatv.cmore.model.VodEpisode;
import com.valtavo.matkatv.cmore.model.VodProgram;
import com.valtavo.matkatv.cmore.model.response.ImageResponse;
import com.valtavo.matkatv.cmore.model.response.ImagesResponse;
import com.valtavo.matkatv.cmore.model.response.ProductGroupResponse;
import com.valtavo.matkatv.fragment.dialog.VodNotInstalledDialog;
import com.valtavo.matkatv.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMoreUtil {

    private static final String LOG_TAG = CMoreUtil.class.getSimpleName();

    private static final String LICENSE_PAID = "PAID";

    /**
     * Maps each rating label to its drawable; filled once in the static block and only read
     * afterwards.
     */
    private static Map<String, Integer> ratings = new HashMap<>();

    static {
        ratings.put("18", R.drawable.rating_18);
        ratings.put("16", R.drawable.rating_16);
        ratings.put("12", R.drawable.rating_12);
        ratings.put("7", R.drawable.rating_7);
        ratings.put("T", R.drawable.rating_t);
        ratings.put("S", R.drawable.rating_s);
    }

    /**
     * Prefers the first portrait image when portrait is requested or no landscape list exists;
     * otherwise takes the middle landscape image, e.g. index 2 of 5 or of 4. A requested portrait
     * with an empty portrait list falls back to landscape, and with neither available the result
     * is an empty string. images itself must not be null.
     */
    public static String getImageUrl(ImagesResponse images, boolean isPortrait) {
        String imageUrl = "";
        List<ImageResponse> portraitImages = images.portrait;
        List<ImageResponse> landscapeImages = images.landscape;
        if ((isPortrait || landscapeImages == null) && !ListUtil.isEmpty(portraitImages)) {
            imageUrl = portraitImages.get(0).url;
        } else if (!ListUtil.isEmpty(landscapeImages)) {
            imageUrl = landscapeImages.get(landscapeImages.size() / 2).url;
        }
        return imageUrl;
    }

    public static int getRatingResourceId(String rating) {
        // The rating must be one of the six keys above; any other value gives a null Integer, and
        // unboxing it throws NullPointerException.
        return ratings.get(rating);
    }

    /**
     * Decides on the first group that grants access: a group whose accessType is not PAID grants
     * it outright, while a PAID group grants it only if its id is a key in userLicenses, and
     * unlicensed PAID groups are skipped. An empty list returns false. Example: an unlicensed PAID
     * group followed by a group of any other type returns true at the second group.
     */
    public static boolean isUserAuthorized(List<ProductGroupResponse> productGroups, LongSparseArray<String> userLicenses) {
        for (ProductGroupResponse productGroup : productGroups) {
            if (LICENSE_PAID.equals(productGroup.accessType)) {
                if (userLicenses.indexOfKey(productGroup.id) > -1) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the largest group id the user holds a license for, or 0 when none match; e.g. held
     * ids 3 and 7 give 7. A held id of 0 or less is never returned, since it cannot exceed the
     * starting value.
     */
    public static long getLicenseId(List<ProductGroupResponse> productGroups, LongSparseArray<String> userLicenses) {
        long licenseId = 0;

        for (ProductGroupResponse productGroup : productGroups) {
            if (userLicenses.indexOfKey(productGroup.id) > -1) {
                if (productGroup.id > licenseId) {
                    licenseId = productGroup.id;
                }
            }
        }

        return licenseId;
    }

    public static boolean openCMoreApp(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Checking for a resolving activity first avoids the ActivityNotFoundException
        // startActivity would throw; false lets the caller show the not-installed dialog.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void openDetailPage(Context context, String programId, String programType) {
        Intent intent = new Intent(context, getClassByProgramType(programType));
        intent.putExtra("program_id", programId);
        context.startActivity(intent);
    }

    /**
     * Programs flagged for instant playback skip the detail page and go straight into the
     * license-checked playback flow.
     */
    public static void onProgramClick(final BaseActivity activity, VodProgram program, final ProgressBar progressBar) {
        if (program.isInstantPlayback()) {
            playVideo(program, activity, progressBar);
        } else {
            openDetailPage(activity, program);
        }
    }

    public static void playVideo(VodProgram program, BaseActivity activity, final ProgressBar progressBar) {
        playVideo(program.getId(), program.getLicenseId(), activity, progressBar);
    }

    public static void playVideo(VodEpisode episode, BaseActivity activity, final ProgressBar progressBar) {
        playVideo(episode.getId(), episode.getLicenseId(), activity, progressBar);
    }

    @SuppressLint("CheckResult")
    private static void playVideo(String programId, long licenseId, BaseActivity activity, final ProgressBar progressBar) {
        App app = (App) activity.getApplication();

        // A logged-out user gets the login dialog instead, and the progress bar is never shown.
        if (app.settings.isUserLoggedIn()) {
            progressBar.show();

            // Emitted items are ignored; completion is what triggers the license check. The
            // returned Disposable is discarded, which is why CheckResult is suppressed.
            activity.cmoreService.loadLicenses()
                    .subscribe(
                            response -> {},
                            error -> {
                                Log.e(LOG_TAG, "Failed to load licenses", error);
                                progressBar.dismiss();
                            },
                            () -> {
                                openCMoreAppOrPurchase(programId, licenseId, activity, progressBar);
                            }
                    );
        } else {
            activity.showLoginOrCreateAccountDialog(R.string.cmore_not_logged_in_text);
        }
    }

    private static void openCMoreAppOrPurchase(String programId, long licenseId, BaseActivity activity, final ProgressBar progressBar) {
        if (activity.cmoreService.hasLicense(licenseId)) {
            // The play URL is built from a string resource filled with the program id and the
            // token for this license.
            String cmoreUrl = activity.getString(R.string.cmore_play_url, programId, activity.cmoreService.getToken(licenseId));
            if (!openCMoreApp(activity, cmoreUrl)) {
                showNotInstalledDialog(activity.getSupportFragmentManager());
            }
        } else {
            App app = (App) activity.getApplication();

            // Without the license, all products are fetched and the product list then opens with
            // the ids from the app's cmoreService, so the user can buy access.
            app.hybrisService.fetchAllProducts(() -> {
                Intent intent = new Intent(activity, ProductListActivity.class);
                List<String> hybrisIds = app.cmoreService.getHybrisIds();
                intent.putStringArrayListExtra("hybris_id", new ArrayList<>(hybrisIds));
                activity.startActivity(intent);
                return null;
            });
        }

        // Dismisses the bar on the completion path; the error path dismisses it in playVideo.
        progressBar.dismiss();
    }

    private static void showNotInstalledDialog(FragmentManager fragmentManager) {
        VodNotInstalledDialog.newInstance(R.string.cmore_app_not_installed_text, R.string.cmore_app_not_installed_button, R.string.cmore_google_play_link)
                .show(fragmentManager, VodNotInstalledDialog.TAG);
    }

    private static void openDetailPage(Context context, VodProgram program) {
        openDetailPage(context, program.getId(), program.getType());
    }

    /**
     * Series and sport open the series screen; movie and every other type open the program screen.
     * A null type throws NullPointerException from the string switch.
     */
    private static Class getClassByProgramType(String programType) {
        switch (programType) {
            case "series":
                return CMoreSeriesActivity.class;

            case "movie":
                return CMoreProgramActivity.class;

            case "sport":
                return CMoreSeriesActivity.class;

            default:
                return CMoreProgramActivity.class;
        }
    }

}
