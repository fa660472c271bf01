/*
 * Static helpers that connect the app to the player library. They find the app's data and native
 * library folders, load a native library, wrap a DRM key in a verification object, and read raw
 * assets. They also turn the player's audio and subtitle asset properties into AudioTrack and
 * Subtitle lists with localized names, which the selector widget shows as radio buttons.
 * getCustomerId hashes the stored username with SHA-1. The native library names are picked once,
 * when the class loads, from the device API level.
 */
package com.valtavo.matkatv.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.Settings;
import com.valtavo.matkatv.model.AudioTrack;
import com.valtavo.matkatv.model.Subtitle;
import com.telvinex.AppPlayerCommonFeatures.APPCommonPlayerAssetHelper;
import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;
import com.telvinex.OSMPUtils.voOSUniqID;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class TelviNexUtil {
    private static final String LOG_TAG = TelviNexUtil.class.getSimpleName();

    private static final String ASSET_KEY_LANGUAGE = "language";
    private static final String CODEC_AAC = "AAC";

    private static final String ASSET_KEY_CODEC = "codec";

    /**
     * True below API level 18, where the older variant of both native library names below is used;
     * it is fixed once when the class loads.
     */
    private static final boolean useOldVersion = Build.VERSION.SDK_INT < 18;

    public static final String DRM_API_NAME = "voGetVerimatrixDRMAPI";
    public static final String DRM_API_NAME_AES128 = "voGetDRMAPI";
    public static final String DRM_LIB_NAME = useOldVersion ? "voDRM_Verimatrix_AES128_S42" : "voDRM_Verimatrix_AES128_S43";
    public static final String DRM_LIB_NAME_AES128 = "voDRM_TelviNex_AES128";

    private static final String DRM_VIEW_RIGHT_LIB_NAME = useOldVersion ? "ViewRightWebClient" : "ViewRightVideoMarkClient";


    /**
     * Delegates to the player library's unique-ID helper, built on the given context, and returns
     * its DRM UUID string.
     */
    public static String getDrmPlayerId(Context context) {
        voOSUniqID uniqID = new voOSUniqID(context);

        return uniqID.getDrmUUIDString();
    }

    /**
     * Asks the package manager for this package's data directory; if the lookup fails, it logs the
     * error and returns the hard-coded /data/data path instead.
     */
    public static String getUserPath(Context context) {
        String dataDir = "/data/data/" + "com.valtavo.matkatv";
        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo("com.valtavo.matkatv", 0);

            dataDir = packageInfo.applicationInfo.dataDir;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Failed to get package info", e);
        }

        return dataDir;
    }


    /**
     * Parses decimal, or hexadecimal with a 0x or 0X prefix: "0x1F" drops the prefix and reads
     * "1F" in base 16, giving 31, while "31" is read in base 10. Strings shorter than two
     * characters are always read as decimal, and malformed input throws NumberFormatException from
     * Long.parseLong.
     */
    public static long parseNumber(String value)
    {
        long number = 0L;
        int length = value.length();
        if (length < 2) {
            number = Long.parseLong(value);
        } else if ((value.startsWith("0x")) || (value.startsWith("0X"))) {
            number = Long.parseLong(value.substring(2),16);
        } else {
            number = Long.parseLong(value);
        }
        return number;
    }



    /**
     * Reads the whole asset into memory in 16 KiB chunks until read returns -1; the finally block
     * closes the input stream whether or not reading succeeds.
     */
    public static byte[] readAsset(Context context, String assetName) {
        try {
            InputStream is = context.getAssets().open(assetName);
            try {
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                byte[] buffer = new byte[16384];

                int len = is.read(buffer, 0, buffer.length);
                while (len != -1) {
                    outstr.write(buffer, 0, len);
                    len = is.read(buffer, 0, buffer.length);
                }
                byte[] data = outstr.toByteArray();
                outstr.flush();
                outstr.close();
                return data;
            } finally {
                is.close();
            }
        } catch (Exception e) {
            // Any failure, including a missing asset, becomes an unchecked exception that carries
            // only the asset name, not the original cause.
            throw new RuntimeException("Could not load asset: " + assetName);
        }
    }

    /**
     * Starts from dataDir plus /lib/, or from the hard-coded path if the package lookup fails,
     * which is ignored; the returned path always ends in a slash.
     */
    public static String getUserNativeLibPath(Context context) {
        String userLibPath = "/data/data/" + "com.valtavo.matkatv" + "/lib/";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.valtavo.matkatv", 0);

            userLibPath = packageInfo.applicationInfo.dataDir + "/lib/";

        } catch (PackageManager.NameNotFoundException e) {

        }
        // Fall back to the native library dir when the lib dir under the data dir is missing or unreadable
        File checkDir = new File(userLibPath);
        if ((!checkDir.exists()) || (checkDir.listFiles() == null)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.valtavo.matkatv", 0);
                userLibPath = packageInfo.applicationInfo.nativeLibraryDir + "/";

            } catch (PackageManager.NameNotFoundException e) {

            }
        }

        return userLibPath;
    }


    /**
     * Sets the DRM key as the verification string of a new verification object and sets its data
     * flag to 0.
     */
    public static VOOSMPVerificationInfo createVerificationInfo(String drmKey) {
        VOOSMPVerificationInfo verificationInfo = new VOOSMPVerificationInfo();
        verificationInfo.setDataFlag(0);

        verificationInfo.setVerificationString(drmKey);

        return verificationInfo;
    }

    /**
     * Hashes the UTF-8 bytes of the input and renders each of the 20 digest bytes as two lowercase
     * hex digits, so a success gives 40 characters. A byte of -1 prints as ff because the
     * formatter treats bytes as unsigned. Returns null if SHA-1 or UTF-8 is unavailable.
     */
    public static String getSha1(String username) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(username.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (byte aHash : hash) {
                hexString.append(String.format("%02x", aHash));
            }
            result = hexString.toString();

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
            Log.e(LOG_TAG, "Failed to generate sha1", ex);
        }
        return result;
    }

    /**
     * Load failures, including UnsatisfiedLinkError, are only logged, so callers carry on without
     * learning whether the library loaded.
     */
    public static void loadDrmLibrary()
    {
        Log.i(LOG_TAG, "Before load lib ViewRight");
        try {
            System.loadLibrary(TelviNexUtil.DRM_VIEW_RIGHT_LIB_NAME);
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e(LOG_TAG, "Failed to load lib ViewRight", e);

        }
        Log.i(LOG_TAG, "After load lib ViewRight");
    }

    /**
     * Builds one AudioTrack per audio asset and keeps only those whose codec property equals AAC,
     * ignoring case. Each track's id is its asset index, so the kept ids can have gaps: for
     * example 0 and 2 when asset 1 is not AAC.
     */
    public static List<AudioTrack> getAudioTracks(Context context, APPCommonPlayerAssetHelper assetManager) {
        List<AudioTrack> audioTracks = new ArrayList<>();
        int count = assetManager.getAssetCount(APPCommonPlayerAssetHelper.AssetType.Asset_Audio);
        for (int i = 0; i < count; i++) {
            VOCommonPlayerAssetSelection.VOOSMPAssetProperty assetProperty = assetManager.getAssetProperty(APPCommonPlayerAssetHelper.AssetType.Asset_Audio, i);
            AudioTrack audioTrack = new AudioTrack();
            audioTrack.setId(i);
            String codec = "";
            for (int j = 0; j < assetProperty.getPropertyCount(); j++) {
                String key = assetProperty.getKey(j);
                if (key.equals(ASSET_KEY_LANGUAGE)) {
                    String languageCode = (String) assetProperty.getValue(j);
                    String languageName = getLanguageByCode(context, languageCode);
                    audioTrack.setLanguageCode(languageCode);
                    audioTrack.setLanguageName(languageName);
                }
                if (key.equals(ASSET_KEY_CODEC)) {
                    codec = (String) assetProperty.getValue(j);
                }
            }
            if (CODEC_AAC.equalsIgnoreCase(codec)) {
                audioTracks.add(audioTrack);
            }
        }

        List<String> desiredOrder = new ArrayList<>();
        desiredOrder.add("fin");
        desiredOrder.add("swe");
        desiredOrder.add("nor");
        desiredOrder.add("dan");

        // Orders tracks by their position in desiredOrder. Codes not in the list get -1 from
        // indexOf and come first, and the stable sort keeps asset order for equal keys: codes eng,
        // swe, fin map to -1, 1, 0 and end up as eng, fin, swe.
        java.util.Collections.sort(audioTracks, (lhs, rhs) -> {
            int x = desiredOrder.indexOf(lhs.getLanguageCode());
            int y = desiredOrder.indexOf(rhs.getLanguageCode());
            return Integer.compare(x, y);
        });

        return audioTracks;
    }

    /**
     * Adds one Subtitle per language property found, so an asset with no language key adds
     * nothing. The no_subtitles sentinel is always appended last, which makes it the entry
     * AudioSubtitleSelector checks when given a negative index.
     */
    public static List<Subtitle> getSubtitles(Context context, APPCommonPlayerAssetHelper assetManager) {
        List<Subtitle> subtitles = new ArrayList<>();
        int count = assetManager.getAssetCount(APPCommonPlayerAssetHelper.AssetType.Asset_Subtitle);
        for (int i = 0; i < count; i++) {
            VOCommonPlayerAssetSelection.VOOSMPAssetProperty assetProperty = assetManager.getAssetProperty(APPCommonPlayerAssetHelper.AssetType.Asset_Subtitle, i);
            for (int j = 0; j < assetProperty.getPropertyCount(); j++) {
                String key = assetProperty.getKey(j);
                if (key.equals(ASSET_KEY_LANGUAGE)) {
                    String languageCode = (String) assetProperty.getValue(j);
                    String languageName = getLanguageByCode(context, languageCode);
                    subtitles.add(new Subtitle(languageCode, languageName));
                }
            }
        }
        Subtitle noSubtitle = new Subtitle("no_subtitles", context.getString(R.string.no_subtitles));
        subtitles.add(noSubtitle);
        return subtitles;
    }


    /**
     * Matches on the code's lowercase prefix, so "FIN" and "finnish" both map to the Finnish
     * string; codes that match none of the five prefixes give an empty name.
     */
    private static String getLanguageByCode(Context context, String code) {
        String result = "";
        if (code.toLowerCase().startsWith("fin")) {
            result = context.getString(R.string.subtitle_fin);
        } else if (code.toLowerCase().startsWith("swe")) {
            result = context.getString(R.string.subtitle_swe);
        } else if (code.toLowerCase().startsWith("nor")) {
            result = context.getString(R.string.subtitle_nor);
        } else if (code.toLowerCase().startsWith("dan")) {
            result = context.getString(R.string.subtitle_dan);
        } else if (code.toLowerCase().startsWith("eng")) {
            result = context.getString(R.string.subtitle_eng);
        }
        return result;
    }

    /**
     * Falls back to the stored UUID when getSha1 returns null or an empty string.
     */
    public static String getCustomerId(Settings settings) {
        String customerId = getSha1(settings.getUsername());
        return customerId == null || customerId.isEmpty() ? settings.getUuid() : customerId;
    }
}
