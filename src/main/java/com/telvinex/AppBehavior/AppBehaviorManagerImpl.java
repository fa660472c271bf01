/*
 * Loads three XML asset files into lookup tables and maps player events and API return codes to
 * configured reactions. loadCfgFile parses the option, event and return-code files with separate
 * SAX handlers and then replaces the tables with their results. processEvent and processReturnCode
 * look an id up, skip disabled or non-matching entries, log the description and pass the behaviour
 * and a formatted message to react. react forwards to the delegate only when the entry's Action is
 * non-zero, a behaviour is set and setPlayerDelegate has been called.
 */
package com.telvinex.AppBehavior;

import android.content.Context;
import android.util.Log;

import com.telvinex.OSMPPlayer.VOOSMPType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the option, event and return-code files from the app's assets and hands the configured
 * reactions to the player delegate. An event or code that the files do not list, or list as
 * disabled, gets no reaction.
 */
public class AppBehaviorManagerImpl implements AppBehaviorManager {
    private static final String LOG_TAG = "AppBehaviorManagerImpl";
    /**
     * Paths inside the app's assets folder, opened through AssetManager in parse.
     */
    static final String OPTION_FILE = "appbehavior/option.xml";
    static final String EVENT_FILE = "appbehavior/event.xml";
    static final String RETURN_CODE_FILE = "appbehavior/returncode.xml";

    /**
     * The OptionId of each option in the option file.
     */
    public enum OPTION_ID {
        OPTION_ANTI_MIRROR_ID(1),
        OPTION_AUDIODECODERTYPE_ID(2),
        OPTION_BITRATERANGE_ID(3),
        OPTION_CPUADAPTION_ID(4),
        OPTION_DEBLOCK_ID(5),
        OPTION_DOLBY_ID(6),
        OPTION_ENABLEDEFAULTAUDIOLANGUAGE_ID(7),
        OPTION_ENABLEHTTPGZIPREQUEST_ID(8),
        OPTION_ENABLEHTTPHEADER_ID(9),
        OPTION_ENABLEHTTPPROXY_ID(10),
        OPTION_ENABLELOWLATENCYVIDEO_ID(11),
        OPTION_ENABLEPRESENTATIONDELAYTIME_ID(12),
        OPTION_ENABLEPUSHPD_ID(13),
        OPTION_ENABLERENDEROPTIMIZATIONFORBA_ID(14),
        OPTION_ENABLERTSPCONNECTIONTIMEOUT_ID(15),
        OPTION_ENABLERTSPHTTPPORT_ID(16),
        OPTION_ENABLERTSPHTTPVERIFICATIONINFO_ID(17),
        OPTION_ENABLERTSPSOCKETERROR_ID(18),
        OPTION_ENABLESEIPOSIPROCESSVIDEO_ID(19),
        OPTION_ENABLE_HW_DECODER_MAX_RESOLUTION(20),
        OPTION_ENABLE_URL_QUERY_STRING_ID(21),
        OPTION_ENGINETYPE_ID(22),
        OPTION_HDCPPOLICY_ID(23),
        OPTION_HTTPRETRYTIMEOUT_ID(24),
        OPTION_HW_DECODER_MAX_HEIGHT(25),
        OPTION_HW_DECODER_MAX_WIDTH(26),
        OPTION_INITIALBITRATE_ID(27),
        OPTION_INITIALBUFFERINGTIME_ID(28),
        OPTION_LOWERBITRATERANGE_ID(29),
        OPTION_MAXBUFFERINGTIME_ID(30),
        OPTION_PLAYBACKBUFFERINGTIME_ID(31),
        OPTION_PRESENTATIONDELAYTIME_ID(32),
        OPTION_QUERY_STRING_ID(33),
        OPTION_RTSP_ID(34),
        OPTION_SDKPREFERENCEAUDIOSWITCHIMMEDIATELY_ID(35),
        OPTION_SDKPREFERENCEBASTARTFASTID(36),
        OPTION_SDKPREFERENCEDECODE1STFRAMEASAP_ID(37),
        OPTION_SDKPREFERENCESEEKPRECISE_ID(38),
        OPTION_SDKPREFERENCESTOPKEEPLASTFRAME_ID(39),
        OPTION_SDKPREFERENCE_CONNECTION_IPV4_PRIOR_ID(40),
        OPTION_SDKPREFERENCE_POST_PROCESS_LOW_RES_ID(41),
        OPTION_SETDEFAULTAUDIOLANGUAGE_ID(42),
        OPTION_SETHTTPHEADER_NAME_ID(43),
        OPTION_SETHTTPHEADER_VALUE_ID(44),
        OPTION_SETHTTPPROXYHOST_ID(45),
        OPTION_SETHTTPPROXYPORT_ID(46),
        OPTION_SETHTTPRETRYTIMEOUT_ID(47),
        OPTION_SETINITIALBITRATE_ID(48),
        OPTION_SETPUSHPDOPENDURATION_ID(49),
        OPTION_SETRTSPCONNECTIONTIMEOUT_ID(50),
        OPTION_SETRTSPHTTPPORT_ID(51),
        OPTION_SETRTSPHTTPVERIFICATIONPASSWORD_ID(52),
        OPTION_SETRTSPHTTPVERIFICATIONUSERNAME_ID(53),
        OPTION_SETRTSPSOCKETERROR_ID(54),
        OPTION_ST_BGCOLORLIST_ID(55),
        OPTION_ST_BGCOLOROPACITY_ID(56),
        OPTION_ST_BOLDFONT_ID(57),
        OPTION_ST_COLORLIST_ID(58),
        OPTION_ST_EDGECOLORLIST_ID(59),
        OPTION_ST_EDGECOLOROPACITY_ID(60),
        OPTION_ST_EDGETYPELIST_ID(61),
        OPTION_ST_ENABLEAUTOADJUSTMENT(62),
        OPTION_ST_ENABLEFONTTRIM_ID(63),
        OPTION_ST_FONTCOLOROPACITY_ID(64),
        OPTION_ST_FONTGRAVITY_ID(65),
        OPTION_ST_FONTLIST_ID(66),
        OPTION_ST_FONTPOSITION_ID(67),
        OPTION_ST_FONTSIZE_ID(68),
        OPTION_ST_ITALICFONT_ID(69),
        OPTION_ST_SETBGCOLORLIST_ID(70),
        OPTION_ST_SETBGCOLOROPACITY_ID(71),
        OPTION_ST_SETBOLDFONT_ID(72),
        OPTION_ST_SETCOLORLIST_ID(73),
        OPTION_ST_SETEDGECOLORLIST_ID(74),
        OPTION_ST_SETEDGECOLOROPACITY_ID(75),
        OPTION_ST_SETEDGETYPELIST_ID(76),
        OPTION_ST_SETFONTBOTTOMPOSITION_ID(77),
        OPTION_ST_SETFONTCOLOROPACITY_ID(78),
        OPTION_ST_SETFONTHORIZONTALPOSITION_ID(79),
        OPTION_ST_SETFONTLEFTPOSITION_ID(80),
        OPTION_ST_SETFONTLIST_ID(81),
        OPTION_ST_SETFONTRIGHTPOSITION_ID(82),
        OPTION_ST_SETFONTSIZE_ID(83),
        OPTION_ST_SETFONTTOPPOSITION_ID(84),
        OPTION_ST_SETFONTTRIM_ID(85),
        OPTION_ST_SETFONTVERTICALPOSITION_ID(86),
        OPTION_ST_SETITALICFONT_ID(87),
        OPTION_ST_SETUNDERLINEFONT_ID(88),
        OPTION_ST_SETWINBGCOLORLIST_ID(89),
        OPTION_ST_SETWINBGCOLOROPACITY_ID(90),
        OPTION_ST_UNDERLINEFONT_ID(91),
        OPTION_ST_WINBGCOLORLIST_ID(92),
        OPTION_ST_WINBGCOLOROPACITY_ID(93),
        OPTION_SUBTITLESETTINGS_ID(94),
        OPTION_SUBTITLEURL_ID(95),
        OPTION_SUBTITLE_ID(96),
        OPTION_UPPERBITRATERANGE_ID(97),
        OPTION_VIDEODECODERTYPE_ID(98),
        OPTION_VIDEORENDERTYPE_ID(99);

        /**
         * The OptionId written in the option file; compare this, not ordinal(), with
         * OptionItem.getId.
         */
        private final int value;

        OPTION_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Null until setPlayerDelegate runs; until then react returns VO_OSMP_ERR_NONE without
     * reacting.
     */
    private AppBehaviorManagerDelegate delegate;
    /**
     * Empty until loadCfgFile runs, so earlier lookups find nothing.
     */
    private List<OptionItem> optionItems = new ArrayList<>();
    /**
     * processEvent looks here before appEventItems, so an id present in both uses this entry.
     */
    private HashMap<Long, EventItem> osmpEventItems = new HashMap<>();
    private HashMap<Long, EventItem> appEventItems = new HashMap<>();
    /**
     * Kept in file order; processReturnCode uses the first enabled entry whose id matches.
     */
    private List<ReturnCodeItem> returnCodeItems = new ArrayList<>();

    @Override
    public void loadCfgFile(Context context) {
        OptionXMLAnalysis options = new OptionXMLAnalysis();
        EventXMLAnalysis events = new EventXMLAnalysis();
        ReturnCodeXMLAnalysis returnCodes = new ReturnCodeXMLAnalysis();
        // Each parse catches its own errors, so a missing or malformed file does not stop the next
        // one.
        parse(context, OPTION_FILE, options);
        parse(context, EVENT_FILE, events);
        parse(context, RETURN_CODE_FILE, returnCodes);
        // The tables are replaced, not merged: a second call drops the earlier configuration, and
        // a file that failed still contributes whatever its handler collected.
        optionItems = options.getOptionItems();
        osmpEventItems = events.getOSMPEventItem();
        appEventItems = events.getAppEventItem();
        returnCodeItems = returnCodes.getReturnCodeItems();
    }

    /**
     * The handlers match on local names, so the parser must be namespace aware.
     */
    private static void parse(Context context, String file, DefaultHandler handler) {
        // try-with-resources closes the asset stream even when parsing throws.
        try (InputStream in = context.getAssets().open(file)) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(in, handler);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to read " + file, e);
        }
    }

    @Override
    public void setPlayerDelegate(AppBehaviorManagerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public OptionItem getOptionItemByID(int id) {
        for (OptionItem item : optionItems) {
            // A disabled entry is passed over and the search goes on, so a later enabled entry
            // with the same id can still be returned.
            if (item.getId() == id && item.isEnable()) {
                return item;
            }
        }
        return null;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE processEvent(int id, int param1, int param2, Object param3) {
        EventItem item = osmpEventItems.get((long) id);
        if (item == null) {
            item = appEventItems.get((long) id);
        }
        // matches is true when the entry lists no Param1 or Param2 values; otherwise param1 and
        // param2 must each appear in their list.
        if (item == null || !item.isEnable() || !item.matches(param1, param2)) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        Log.i(LOG_TAG, "Event 0x" + Integer.toHexString(id) + ": " + item.getDescription());
        // param1 becomes the code in the message, e.g. description Buffering with param1 5 gives
        // "Buffering [00000005]".
        return react(item.getType(), item.getAppBehavior(), message(item.getDescription(), param1));
    }

    @Override
    public int processReturnCode(String where, int returnCode) {
        // Success is never looked up and never stops the player.
        if (returnCode == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
            return 0;
        }
        for (ReturnCodeItem item : returnCodeItems) {
            // The long id is cut to 32 bits, so an id stored as 2147483657 (0x80000009) equals the
            // int code -2147483639.
            if ((int) item.getId() == returnCode && item.isEnable()) {
                Log.i(LOG_TAG, where + ": " + item.getDescription());
                react(item.getType(), item.getAppBehavior(), message(item.getDescription(), returnCode));
                // The result comes from the configured entry, not from the delegate's answer:
                // Action 1 with PLAYER_STOP gives 1, Action 0 with PLAYER_STOP gives 0.
                return item.getType() != 0 && item.getAppBehavior() == APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_PLAYER_STOP ? 1 : 0;
            }
        }
        // A code with no enabled entry is logged as a warning and returns 0, so the player goes
        // on.
        Log.w(LOG_TAG, where + " returned 0x" + Integer.toHexString(returnCode));
        return 0;
    }

    /** The description followed by the code in hex, e.g. "Stream not found [80000009]". */
    private static String message(String description, int code) {
        // %08X pads to eight uppercase hex digits and prints a negative int as its
        // two's-complement bits, e.g. -1 gives FFFFFFFF.
        return description + " [" + String.format("%08X", code) + "]";
    }

    private VOOSMPType.VO_OSMP_RETURN_CODE react(int action, APP_BEHAVIOR_EVENT_ID behavior, String message) {
        // An Action of 0, a behaviour number that valueOf could not map (null) or a missing
        // delegate all give VO_OSMP_ERR_NONE.
        if (action == 0 || behavior == null || delegate == null) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        return delegate.handleBehaviorEvent(behavior, message);
    }
}
