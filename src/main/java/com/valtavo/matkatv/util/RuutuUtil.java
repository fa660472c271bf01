/*
 * Maps Ruutu entitlement data to premium packages, picks image URLs, and launches the external
 * Ruutu app through an ACTION_VIEW intent. Each public openRuutuApplication overload picks a video
 * id and reads the session token from the App's ruutuService. It then builds a play or live URL
 * from string resources and starts the intent, showing RuutuNotInstalledDialog when nothing can
 * handle it. An empty session token selects the plain link templates; otherwise the premium
 * templates carrying the token are used.
 */
package com.valtavo.matkatv.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.fragment.dialog.RuutuNotInstalledDialog;
import com.valtavo.matkatv.ruutu.model.MediaType;
import com.valtavo.matkatv.ruutu.model.PremiumPackage;
import com.valtavo.matkatv.ruutu.model.RuutuBroadcast;
import com.valtavo.matkatv.ruutu.model.RuutuChannel;
import com.valtavo.matkatv.ruutu.model.RuutuProgram;
import com.valtavo.matkatv.ruutu.model.RuutuVideo;
import com.valtavo.matkatv.ruutu.model.domain.BaseImageDomain;
import com.valtavo.matkatv.ruutu.model.domain.OnlineRightsDomain;

import java.util.List;

public class RuutuUtil {

    /**
     * Only two product codes map to a paid package; null, empty and any other code give Free.
     */
    public static PremiumPackage productToPremiumPackage(String product) {
        if (TextUtils.isEmpty(product))
            return PremiumPackage.Free;

        switch (product) {
            case "744162":
                return PremiumPackage.Entertainment;
            case "639075":
                return PremiumPackage.Pro;
        }
        return PremiumPackage.Free;
    }

    /**
     * A zero status code or a null or empty list gives Free. Every entitlement whose from..to
     * window strictly contains the current time is mapped, and the last such one in list order
     * wins, even if it maps to Free. Example: an active Pro followed by an expired Entertainment
     * gives Pro, while an active Pro followed by an active unknown code gives Free.
     */
    public static PremiumPackage onlineRightsToPremiumPackage(List<OnlineRightsDomain> entitlements, int statusCode) {
        PremiumPackage result = PremiumPackage.Free;
        if (statusCode == 0 || entitlements == null || entitlements.size() <= 0)
            return result;

        for (OnlineRightsDomain entitlement : entitlements) {
            long currentDate = System.currentTimeMillis();
            if (entitlement.from.getTime() < currentDate && entitlement.to.getTime() > currentDate) {
                result = productToPremiumPackage(entitlement.product);
            }
        }

        return result;
    }

    /**
     * Free clears the drawable instead of hiding the view, and the view is made visible for every
     * package.
     */
    public static void loadPremiumImage(PremiumPackage premiumPackage, Activity activity, ImageView imageView) {
        switch (premiumPackage) {
            case Free:
                imageView.setImageDrawable(null);
                break;

            case Entertainment:
                Glide.with(activity)
                        .load(R.drawable.ruutu_entertainment)
                        .into(imageView);
                break;

            case Pro:
                Glide.with(activity)
                        .load(R.drawable.ruutu_sports)
                        .into(imageView);
                break;
        }
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Both image helpers use only the first image and return an empty string for a null or empty
     * list; they differ only in the size variant read.
     */
    public static String getImageUrl(List<BaseImageDomain> images) {
        return images != null && images.size() > 0 ? images.get(0).getSize640x360() : "";
    }

    public static String getPromoImageUrl(List<BaseImageDomain> images) {
        return images != null && images.size() > 0 ? images.get(0).getSize1024x576() : "";
    }

    /**
     * A nonzero videoId yields the premium play link with back-navigation parameters, and 0 yields
     * the login URL. Both embed the session token and the fixed "gatling" argument into the
     * resource format. The referrer name and return URL are percent-encoded with Uri.encode before
     * substitution.
     */
    public static String getReturnUrl(long videoId, String sessionToken, Context context) {
        String acceptReferrerName = Uri.encode(context.getString(R.string.ruutu_back));
        String acceptReturnUrl = Uri.encode(context.getString(R.string.ruutu_back_url));
        if (videoId != 0) {
            return context.getString(R.string.ruutu_play_premium_video_link, videoId, "gatling", sessionToken, acceptReturnUrl, acceptReferrerName);
        } else {
            return context.getString(R.string.ruutu_login_url, "gatling", sessionToken);
        }
    }

    public static void openRuutuApplication(RuutuProgram program, AppCompatActivity activity) {
        // Live streams open by their live video id, anything else by the program's own id.
        int videoId = program.getType() == MediaType.LiveStream ? program.getLiveVideoId() : program.getId();

        openRuutuApplicationForVideo(videoId, activity);
    }

    public static void openRuutuApplication(RuutuVideo video, AppCompatActivity activity) {
        // A nonzero live video id takes precedence over the video's own id.
        int videoId = video.getLiveVideoId() != 0 ? video.getLiveVideoId() : video.getId();

        openRuutuApplicationForVideo(videoId, activity);
    }

    public static void openRuutuApplication(RuutuChannel channel, RuutuBroadcast broadcast, AppCompatActivity activity) {
        int videoId = getVideoId(channel, broadcast);

        // Channel and broadcast pairs go through the live URL templates rather than the play ones.
        openRuutuApplicationForLive(videoId, activity);
    }

    private static void openRuutuApplicationForVideo(int videoId, AppCompatActivity activity) {
        // Casts the activity's Application to App, which throws ClassCastException for any other
        // Application class.
        String sessionToken = ((App) activity.getApplication()).ruutuService.getSessionToken();
        String playUrl = getIntentPlayUrl(videoId, sessionToken, activity);

        openRuutuApplication(activity, playUrl);
    }

    private static void openRuutuApplicationForLive(int videoId, AppCompatActivity activity) {
        String sessionToken = ((App) activity.getApplication()).ruutuService.getSessionToken();
        String liveUrl = getIntentLiveUrl(videoId, sessionToken, activity);

        openRuutuApplication(activity, liveUrl);
    }

    private static void openRuutuApplication(AppCompatActivity activity, String videoUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
        // resolveActivity checks beforehand that some installed app handles the URL, so
        // startActivity is reached only when a handler exists; otherwise the dialog is shown
        // instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            new RuutuNotInstalledDialog().show(activity.getSupportFragmentManager(), RuutuNotInstalledDialog.TAG);
        }
    }

    private static String getIntentPlayUrl(int videoId, String sessionToken, Context context) {
        String acceptReferrerName = Uri.encode(context.getString(R.string.ruutu_back));
        String acceptReturnUrl = Uri.encode(context.getString(R.string.ruutu_back_url));

        return TextUtils.isEmpty(sessionToken)
                ? context.getString(R.string.ruutu_play_video_link, videoId, acceptReturnUrl, acceptReferrerName)
                : context.getString(R.string.ruutu_play_premium_video_link, videoId, "gatling", sessionToken, acceptReturnUrl, acceptReferrerName);
    }

    private static String getIntentLiveUrl(int videoId, String sessionToken, Context context) {
        String acceptReferrerName = Uri.encode(context.getString(R.string.ruutu_back));
        String acceptReturnUrl = Uri.encode(context.getString(R.string.ruutu_back_url));

        return TextUtils.isEmpty(sessionToken)
                ? context.getString(R.string.ruutu_play_live_link, videoId, acceptReturnUrl, acceptReferrerName)
                : context.getString(R.string.ruutu_play_premium_live_link, videoId, "gatling", sessionToken, acceptReturnUrl, acceptReferrerName);
    }

    /**
     * Order of preference: the channel stream when the channel prefers live and is playable, then
     * a playable broadcast's live video, then any playable channel stream. When nothing is
     * playable the result is -1, which is passed unchanged into the live URL.
     */
    private static int getVideoId(RuutuChannel channel, RuutuBroadcast broadcast) {
        if (channel.isPreferLiveStream() && channel.isPlayable()) {
            return channel.getLiveStreamId();
        } else if (broadcast != null && broadcast.isPlayable()) {
            return broadcast.getLiveVideoId();
        } else if (channel.isPlayable()) {
            return channel.getLiveStreamId();
        } else {
            return -1;
        }
    }
}
