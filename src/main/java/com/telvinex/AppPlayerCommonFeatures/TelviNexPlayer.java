/*
 * Wraps one SDK player object for the app. createPlayer builds the engine chosen in the behavior
 * manager's options, keeps that one object under several role-specific interface fields, registers
 * the event listener, and loads the capability file, license and redirect setting. start pushes
 * analytics settings and each option group into the player, then opens the URL asynchronously. The
 * listener starts playback once the open finishes, and routes every other SDK event to the UI
 * listener, the behavior manager or both. Calls must follow this order: setBehavior, createPlayer,
 * then view and URL setters, start, stop, and finally destroyPlayer.
 */
package com.telvinex.AppPlayerCommonFeatures;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.valtavo.matkatv.util.TelviNexUtil;
import com.telvinex.AppBehavior.AppBehaviorManager;
import com.telvinex.AppBehavior.AppBehaviorManagerImpl;
import com.telvinex.AppBehavior.OptionItem;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerAnalytics;
import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.telvinex.OSMPPlayer.VOCommonPlayerConfiguration;
import com.telvinex.OSMPPlayer.VOCommonPlayerControl;
import com.telvinex.OSMPPlayer.VOCommonPlayerHTTPConfiguration;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOCommonPlayerRTSPConfiguration;
import com.telvinex.OSMPPlayer.VOCommonPlayerStatus;
import com.telvinex.OSMPPlayer.VOCommonPlayerSubtitle;
import com.telvinex.OSMPPlayer.VOOSMPHTTPProxy;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_HORIZONTAL;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PREFERENCE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_VERTICAL;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;

@SuppressWarnings("deprecation")
public class TelviNexPlayer {
	private static final String LOG_TAG = TelviNexPlayer.class.getSimpleName();
	/**
	 * Key under which analyticsInfo is handed to the analytics agent in start; the string is
	 * passed through as is.
	 */
	private static final String ANALYTICS_TAG = "AS::cd1";

	/**
	 * After a successful createPlayer, this field and the seven m_osmp* fields below all point to
	 * the same m_sdkPlayer object, each typed by the role it is used for.
	 */
	private VOCommonPlayerAnalytics m_osmpAnalytics = null;
	private VOCommonPlayerStatus m_osmpStatus = null;
	private VOCommonPlayerControl m_osmpControl = null;
	private VOCommonPlayerConfiguration m_osmpConfiguration = null;
	private VOCommonPlayerRTSPConfiguration m_osmpRTSP = null;
	private VOCommonPlayerHTTPConfiguration m_osmpHTTP = null;
	private VOCommonPlayerAssetSelection m_osmpAsset = null;
	private VOCommonPlayerSubtitle m_osmpSubtitle = null;
	/**
	 * Created eagerly so getAssetHelper never returns null, but it only has a player to work on
	 * after createPlayer binds one.
	 */
	private APPCommonPlayerAssetHelper m_appAssetHelper = new APPCommonPlayerAssetHelper();

	private String m_appPlayerURL = null; // play url

	/**
	 * Null until createPlayer and again after destroyPlayer. Most public methods test it and then
	 * return VO_OSMP_ERR_IMPLEMENT, 0 or do nothing.
	 */
	private VOCommonPlayer m_sdkPlayer = null;
	private Context m_context = null;

	/**
	 * Source of every option item read by createPlayer and the update* methods, and receiver of
	 * most SDK events. createPlayer and start dereference it, so setBehavior must come first.
	 */
	private AppBehaviorManager m_appBehavior = null;
	/**
	 * May stay null; every forward to it is guarded, so UI events are then dropped.
	 */
	private APPUIEventListener m_UIListener = null;
	/**
	 * Static, so all instances share one reference, and each constructor call reassigns it to the
	 * default preferences of the context it was given. Preference keys are option ids turned into
	 * strings.
	 */
	private static SharedPreferences m_spMain = null;

    /**
     * checkDRMSetting returns early while this is null, leaving DRM path and verification info
     * unset.
     */
    private String m_verificationString = null;

	/**
	 * Both decoder types are filled in by checkPlayerDecodertype on each start. The
	 * CODEC_NOT_SUPPORT handler reads them to tell whether software decoding is already in use.
	 */
	private VOOSMPType.VO_OSMP_DECODER_TYPE m_videoDecoderType = null;
	private VOOSMPType.VO_OSMP_DECODER_TYPE m_audioDecoderType = null;

	/**
	 * Set by the first codec-not-supported event and cleared by the next checkPlayerDecodertype,
	 * which then forces software decoders for that open. While it is set, further codec events are
	 * not reported again.
	 */
	private boolean m_bIsHWCodecNotSupport = false;
	/**
	 * Sent to the analytics agent as its CUID in start.
	 */
	private String m_uuid;
	/**
	 * Empty unless setAnalyticsInfo is called; whatever it holds when start runs is added under
	 * ANALYTICS_TAG.
	 */
	private String analyticsInfo = "";

	/**
	 * Only stores its inputs and looks up preferences; no SDK player exists until createPlayer.
	 */
	public TelviNexPlayer(Context context, String uuid) {
		Log.d(LOG_TAG, "Create new instance of TelviNexPlayer.");
		m_context = context;
		m_uuid = uuid;
		m_spMain = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Registered on the player in createPlayer and removed in destroyPlayer. Each asynchronous
	 * event is dispatched on its id, and every path ends by returning ERR_NONE to the SDK.
	 */
	private final VOCommonPlayerListener m_listenerEvent = new VOCommonPlayerListener() {
		public VO_OSMP_RETURN_CODE onVOEvent (VO_OSMP_CB_EVENT_ID id, int nParam1,
				int nParam2, Object param3) {
			Log.d(LOG_TAG, "onVOEvent: " + id + " - " + id.getValue());
			switch (id) {		
			case VO_OSMP_SRC_CB_OPEN_FINISHED:
				// Without a behavior manager an OPEN_FINISHED event is dropped entirely, so the UI
				// is not told and playback is never started.
				if (null == m_appBehavior)
					break;
				// The behavior manager sees the open result whether it succeeded or failed.
				m_appBehavior.processEvent(id.getValue(), nParam1, nParam2, null);
				// Only a successful open (nParam1 equal to ERR_NONE) reaches the UI and triggers
				// playback; failure codes go to the behavior manager alone.
				if (nParam1 == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
					if (null != m_UIListener) {
						m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), nParam1, nParam2, param3);
					}

					// start is issued only while the player still reports OPENED; in any other
					// state the open completion leaves playback as it is. This is the step that
					// actually begins playback after the asynchronous open requested by start().
					if (m_sdkPlayer.getPlayerState() == VO_OSMP_STATE.VO_OSMP_STATE_OPENED) {
						VO_OSMP_RETURN_CODE value = m_osmpControl.start();
						
						// The start result goes to the behavior manager for handling; whatever
						// processReturnCode answers, the callback still reports ERR_NONE.
						if (1 == m_appBehavior.processReturnCode("Player async start", value.getValue()) ) {
							return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
						}
					}
				}
				break;
			// These ids are forwarded to the UI only. APP_UI_EVENT_ID.valueOf matches on the
			// numeric id, so an SDK id missing from that enum arrives as
			// APP_UI_EVENT_ID_UNDEFINED.
			case VO_OSMP_SRC_CB_PROGRAM_CHANGED:
			case VO_OSMP_SRC_CB_PROGRAM_RESET:
                case VO_OSMP_SRC_CB_PD_DOWNLOAD_POSITION:
				if (null != m_UIListener) {
					m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), nParam1, nParam2, param3);
				}
				break;
			// Video buffering start and stop go to the UI only, so any buffering indicator is
			// driven from here.
			case VO_OSMP_CB_VIDEO_START_BUFFER:
				if (null != m_UIListener) {
					m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), nParam1, nParam2, param3);
				}
				break;
            case VO_OSMP_CB_VIDEO_STOP_BUFFER:
                if (null != m_UIListener) {
                    m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), nParam1, nParam2, param3);
                }
                break;
			// Audio buffering, progressive download percent, play completion and video geometry
			// changes are UI-only events; the behavior manager never sees them.
			case VO_OSMP_CB_AUDIO_START_BUFFER:
			case VO_OSMP_CB_AUDIO_STOP_BUFFER:
            case VO_OSMP_SRC_CB_PD_BUFFERING_PERCENT:
			case VO_OSMP_CB_PLAY_COMPLETE:
			case VO_OSMP_CB_VIDEO_SIZE_CHANGED:
			case VO_OSMP_CB_VIDEO_ASPECT_RATIO:
				if (null != m_UIListener) {
					m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), nParam1, nParam2, param3);
				}
				break;
			// First rendered frame goes to both receivers, the UI first and then the behavior
			// manager, each guarded separately.
			case VO_OSMP_CB_VIDEO_RENDER_START:
				if (null != m_UIListener) {
					m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), nParam1, nParam2, param3);
					
				}
				
				if (null != m_appBehavior) {
					m_appBehavior.processEvent(id.getValue(), nParam1, nParam2, null);
				}
				break;
                // Seek completion goes to the behavior manager only.
                case VO_OSMP_SRC_CB_SEEK_COMPLETE:
                    if (null != m_appBehavior) {
                        m_appBehavior.processEvent(id.getValue(), nParam1, nParam2, null);
                    }
                    break;
                // Seek-to-last-chunk in adaptive streaming goes to the behavior manager only.
                case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_SEEK2LASTCHUNK:
                    if (null != m_appBehavior) {
                        m_appBehavior.processEvent(id.getValue(), nParam1, nParam2, null);
                    }
                    break;
            // Reported once, and only when nParam1 is non-zero and the current pair is not both
            // software. Example: video hardware, audio software, nParam1 = 1: the flag is set and
            // the event is passed on. A repeat is dropped until the next start clears the flag and
            // switches both decoders to software.
            case VO_OSMP_CB_CODEC_NOT_SUPPORT:
                    if ((null != m_appBehavior) &&
                            !((m_videoDecoderType == VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW) && (m_audioDecoderType == VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW)) && (nParam1!=0)) {
                        if (!m_bIsHWCodecNotSupport) {
                            m_bIsHWCodecNotSupport = true;
                            m_appBehavior.processEvent(id.getValue(), nParam1, nParam2, null);
                        }
                    }
                    break;
				// The preferred language events are logged with param3 and not forwarded anywhere.
				case VO_OSMP_SRC_CB_PREFERRED_AUDIO_LANGUAGE:
					Log.d(LOG_TAG, "[APP][EVENT]Received the preferred audio language, language is " + param3);
					break;

				case VO_OSMP_SRC_CB_PREFERRED_SUBTITLE_LANGUAGE:
					Log.d(LOG_TAG, "[APP][EVENT]Received the preferred subtitle language, language is " + param3);
					break;

				// DRM failure and warning go to the behavior manager with param3 replaced by null,
				// and there is no null test on m_appBehavior here.
				case VO_OSMP_SRC_CB_DRM_FAIL:
                    m_appBehavior.processEvent(id.getValue(), nParam1, nParam2, null);
                    break;
                case VO_OSMP_SRC_CB_DRM_WARNING:
                    m_appBehavior.processEvent(id.getValue(), nParam1, nParam2, null);
                    break;
                // Ad events carry param3 through to both receivers, behavior manager first.
                case VO_OSMP_AD_CB_PLAYBACKINFO:
				case VO_OSMP_AD_CB_AD_START:
				case VO_OSMP_AD_CB_AD_END:
                case VO_OSMP_AD_CB_VIDEO_PROGRESS:
				case VO_OSMP_AD_CB_SKIPPABLE:
					if (null != m_appBehavior) {
						m_appBehavior.processEvent(id.getValue(), nParam1, nParam2, param3);
					}
					if (null != m_UIListener) {
						m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), nParam1, nParam2, param3);
					}
					break;
				// Any id without a case of its own goes to the behavior manager with param3, and
				// never to the UI.
				default:
					if (null != m_appBehavior) {
						m_appBehavior.processEvent(id.getValue(), nParam1, nParam2, param3);
					}
					break;
			}
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
		
		// Synchronous events are not handled; the SDK receives null as the return code.
		@Override
		public VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID id,
				int nParam1, int nParam2, Object param3) {
			return null;
		}

	};

    /**
     * JSON configuration added in createPlayer that turns on following HTTP 302 redirects.
     */
    private static final String REDIRECTION_CONFIG = "{\"http302redirect\": \"true\"}";

    /**
     * Precondition: createPlayer has run, because m_osmpConfiguration is used here without a null
     * test.
     */
    public VO_OSMP_RETURN_CODE setDRMFilePath(String filePath) {
        Log.d(LOG_TAG, "setDRMFilePath: " + filePath);
        return m_osmpConfiguration.setDRMFilePath(filePath);
    }

    /**
     * Receives SDK events already mapped to APP_UI_EVENT_ID, together with the raw parameters
     * unchanged.
     */
    public interface APPUIEventListener {
        void onEvent(APP_UI_EVENT_ID eventID, int nParam1, int nParam2, Object param3);
    }

    /**
     * Each constant carries the numeric SDK event id it mirrors. Mapping goes by that number, not
     * by name, so the numbers must stay equal to the SDK's own ids.
     */
    public enum APP_UI_EVENT_ID {
        APP_UI_EVENT_PLAY_COMPLETE(1),
        APP_UI_EVENT_VIDEO_ASPECT_RATIO(14),
        APP_UI_EVENT_VIDEO_SIZE_CHANGED(15),
        APP_UI_EVENT_VIDEO_STOP_BUFFER(4),
        APP_UI_EVENT_AUDIO_STOP_BUFFER(6),
        APP_UI_EVENT_VIDEO_START_BUFFER(3),
        APP_UI_EVENT_AUDIO_START_BUFFER(5),
        APP_UI_EVENT_PD_DOWNLOAD_POSITION(33554549),
        APP_UI_EVENT_PD_BUFFERING_PERCENT(33554550),
		APP_UI_EVENT_OPEN_FINISHED(33554448),
		APP_UI_EVENT_PROGRAM_CHANGED(33554545),
		APP_UI_EVENT_PROGRAM_RESET(33554546),
		APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE(268435457),
		APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK(268435458),
		APP_UI_EVENT_VIDEO_RENDER_START_OK(22),
        APP_UI_EVENT_AD_START(50331653),
        APP_UI_EVENT_AD_END(50331654),
        APP_UI_EVENT_VIDEO_PROGRESS(50331655),
        APP_UI_EVENT_AD_PLAYBACKINFO(50331658),
        APP_UI_EVENT_AD_SKIPPABLE(-2097151984),
        APP_UI_EVENT_ADFLOW_BREAK_START(50331904),
        APP_UI_EVENT_ADFLOW_POD_START(50331905),
        APP_UI_EVENT_ADFLOW_BREAK_END(50331907),
        APP_UI_EVENT_ADFLOW_POD_END(50331908),
        APP_UI_EVENT_ADFLOW_START(50331906),
        APP_UI_EVENT_ADFLOW_START_SKIPPABLE(50331910),
        APP_UI_EVENT_ADFLOW_END(50331909),
        APP_UI_EVENT_ID_UNDEFINED(-1);

        private final int value;
        private APP_UI_EVENT_ID(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        /**
         * Linear search over the constants, where the first value match wins. Java's values()
         * builds a new array on every call, and this loop calls it in both the condition and the
         * body. Example: 22 returns APP_UI_EVENT_VIDEO_RENDER_START_OK. An id with no match is
         * logged in hex and yields APP_UI_EVENT_ID_UNDEFINED.
         */
        public static APP_UI_EVENT_ID valueOf(int _uiEvent) {
            for (int i = 0; i < values().length; i++) {
                if (values()[i].getValue() == _uiEvent) {
                    return values()[i];
                }
            }

            Log.e(LOG_TAG, "@@@APP_UI_EVENT_ID isn't match. id = " + Integer.toHexString(_uiEvent));
            return APP_UI_EVENT_ID_UNDEFINED;
        }
    }

    /**
     * Can be replaced or set to null at any time; the listener reads the field on each event.
     */
    public void setUIListener(APPUIEventListener listener) {
		m_UIListener = listener;
	}
	
	/**
	 * Must be called before createPlayer and start, which both read options from this manager
	 * without testing it for null.
	 */
	public void setBehavior(AppBehaviorManager behavior) {
		m_appBehavior = behavior;
	}

	/**
	 * Picks the engine from options, creates the player, binds helpers and the event listener,
	 * then applies device-level configuration. All of this happens before any open.
	 */
	public void createPlayer() {
		Log.d(LOG_TAG, "Create new instance of VOCommonPlayer");

		OptionItem enginetype_item = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENGINETYPE_ID.getValue());
		// A missing engine option defaults to VOME2. The MAX sentinel is also folded back to
		// VOME2, so a selection index that maps to the end marker never reaches the factory.
		VO_OSMP_PLAYER_ENGINE engineType = enginetype_item == null ? VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER : VO_OSMP_PLAYER_ENGINE.valueOf(enginetype_item.getSelect());
		engineType = engineType == VO_OSMP_PLAYER_ENGINE.VO_OSMP_PLAYER_ENGINE_MAX ? VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER : engineType;
		Log.d(LOG_TAG, "The player engine type is "+engineType);
		
		// The factory result may be null; only the role fields and the asset helper binding are
		// guarded against that.
		m_sdkPlayer = APPCommonPlayerControlHelper.createPlayer(m_context, engineType);
		// The analytics exporter is bound even when creation returned null; start rebinds it
		// anyway.
		m_analyticsListener.setPlayer(m_sdkPlayer);
		
		if (null != m_sdkPlayer) {
			m_osmpAnalytics = m_sdkPlayer;
			m_osmpStatus = m_sdkPlayer;
			m_osmpControl = m_sdkPlayer;
			m_osmpConfiguration = m_sdkPlayer;
			m_osmpRTSP = m_sdkPlayer;
			m_osmpHTTP = m_sdkPlayer;
			m_osmpAsset = m_sdkPlayer;
			m_osmpSubtitle = m_sdkPlayer;

			m_appAssetHelper.setPlayer(m_sdkPlayer);
		}

		// The listener is attached before any open, so OPEN_FINISHED from the first start is
		// always delivered here.
		m_osmpControl.setOnEventListener(m_listenerEvent);

		String capFile;
		// Capability file path is the app's user path plus /cap.xml, and the license bytes come
		// from the voVidDec.dat asset. Both are set here once per player, not on each start.
		capFile= TelviNexUtil.getUserPath(m_context) + "/cap.xml";
		m_osmpConfiguration.setDeviceCapabilityByFile (capFile);
		byte[] lic = TelviNexUtil.readAsset(m_context,"voVidDec.dat");
		m_osmpConfiguration.setLicenseContent(lic);
		m_osmpConfiguration.addConfiguration(REDIRECTION_CONFIG);
	}

	/**
	 * The event listener is detached before destroy, so no callback reaches this object during
	 * teardown. Only m_sdkPlayer and m_osmpControl are cleared. Methods that test either then act
	 * as if no player exists.
	 */
	public void destroyPlayer () {
		Log.d(LOG_TAG, "TelviNexPlayer destroyPlayer().");
		
		// After a first call both fields are null, so repeated calls do nothing. The analytics
		// exporter is shut down and unbound before the player is destroyed.
		if (null != m_sdkPlayer && null != m_osmpControl) {
			if (null != m_analyticsListener) {
				m_analyticsListener.destroy();
				m_analyticsListener.setPlayer(null);
			}
			
			m_osmpControl.setOnEventListener(null);
			m_osmpControl.destroy();
			m_sdkPlayer = null;
			m_osmpControl = null;
		}
	}

	/**
	 * Returns VO_OSMP_ERR_IMPLEMENT when there is no player, otherwise whatever setView returns.
	 */
	public VO_OSMP_RETURN_CODE setPlayView(View view) {
		Log.d(LOG_TAG, "TelviNexPlayer setPlayView " + view);
		if (null != m_osmpControl) {
			return m_osmpControl.setView(view);
		}
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	/**
	 * Stored only; start passes it to open, so it must be set before start.
	 */
	public void setPlayerURL(String url) {
		m_appPlayerURL = url;
	}

	/**
	 * Takes effect at the next start, which adds it to the analytics agent.
	 */
	public void setAnalyticsInfo(String info) {
		analyticsInfo = info;
	}

	/**
	 * A single exporter per instance, rebound to whichever player exists in createPlayer, start
	 * and destroyPlayer.
	 */
	private APPAnalyticsExport m_analyticsListener = new APPAnalyticsExport();
	/**
	 * Analytics is configured first, then DRM and options, then an asynchronous open. The returned
	 * code only reports whether the open request was accepted. Playback begins later in the
	 * OPEN_FINISHED handler. When player, configuration or behavior manager is missing, nothing is
	 * configured, no open is attempted and ERR_IMPLEMENT is returned.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE start() {
		Log.d(LOG_TAG, "TelviNexPlayer start().");

		// Rebinding on each start keeps the exporter pointed at the current player after a destroy
		// and create cycle.
		m_analyticsListener.setPlayer(m_sdkPlayer);
		
		VO_OSMP_RETURN_CODE value = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT; 
		if (null != m_sdkPlayer && null != m_osmpConfiguration && null != m_appBehavior) {
			// The agent is enabled before its CUID, extra info and app id are set, and the export
			// listener is attached last.
			m_osmpAnalytics.enableAnalyticsAgent(true);
			m_osmpAnalytics.setAnalyticsAgentCUID(m_uuid);
			m_osmpAnalytics.addAnalyticsInfo(ANALYTICS_TAG, analyticsInfo);
			// Fixed app id string passed to the analytics agent on each start.
			m_osmpAnalytics.setAnalyticsAgentAppID("2.7.13");

			m_osmpAnalytics.setAnalyticsExportListener(m_analyticsListener);
            // DRM settings, then options, then the open. All configuration must be applied before
            // open, so reordering these calls would open with stale settings.
            checkDRMSetting();
            // Only the post-processing step can return something other than ERR_NONE. Such a code
            // is returned at once and no open is attempted.
            value = updatePlayerOption();
			if ( VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != value) {
				return value;
			}
						
			// Auto-detect unless the push progressive download option is selected.
			VO_OSMP_SRC_FORMAT open_format = getPlayerSourceFormat();
			Log.d(LOG_TAG, "The open source format is "+open_format);
			
			VOOSMPOpenParam param = getPlayerOpenParam();
			// The asynchronous flag makes open return immediately. The code returned here only
			// reports whether the request was accepted, and playback starts later in the
			// OPEN_FINISHED case of the listener.
			value = m_sdkPlayer.open(m_appPlayerURL, VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC, open_format, param);
			Log.i(LOG_TAG, "The open url is : " + m_appPlayerURL);
		}

		return value;
	}

	/**
	 * Short-circuits to false when there is no player, so m_osmpStatus is not consulted then.
	 */
	public boolean isNowPlaying() {
		return null != m_sdkPlayer && m_osmpStatus.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
	}

	/**
	 * Acts as a toggle. Paused resumes via start, playing pauses, and any other status (stopped,
	 * for example) changes nothing and returns VO_OSMP_ERR_IMPLEMENT.
	 */
	public VO_OSMP_RETURN_CODE pause () {
		Log.d(LOG_TAG, "TelviNexPlayer pause().");

		VO_OSMP_RETURN_CODE value = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
		if (null == m_osmpControl || null == m_sdkPlayer || null == m_osmpStatus) {
			return value;
		}
		
		VO_OSMP_STATUS status = m_osmpStatus.getPlayerStatus();
		
		Log.d(LOG_TAG, "The player playing status is "+status);
		
		// The status is read once before both tests, so a status of PAUSED cannot fall through
		// into the pause branch after start runs.
		if (status== VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {
			value = m_osmpControl.start();
		}

		if (status ==VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
			value = m_osmpControl.pause();
		}

		return value;
	}

	/**
	 * Stops and then closes the source but keeps the player, so start can open again without
	 * createPlayer; destroyPlayer releases it.
	 */
	public void stop () {
		Log.d(LOG_TAG, "TelviNexPlayer stop()");
		
		if (null != m_osmpControl) {		
			m_osmpControl.stop();
			m_osmpControl.close();
		}
	}

	public VO_OSMP_RETURN_CODE suspend () {
		Log.d(LOG_TAG, "TelviNexPlayer suspend()");

		if (null != m_osmpControl) {
			// The false argument is passed to the SDK unchanged; the result is returned directly.
			return m_osmpControl.suspend(false);
		}

		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	/**
	 * Hands the new surface to the SDK's resume; without a player, VO_OSMP_ERR_IMPLEMENT comes
	 * back.
	 */
	public VO_OSMP_RETURN_CODE resume (final SurfaceView view) {
		Log.d(LOG_TAG, "TelviNexPlayer resume, the view is "+view);

		VO_OSMP_RETURN_CODE value = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
		if (null != m_osmpControl && null != m_sdkPlayer) {
			return m_osmpControl.resume(view);
		}

		return value;
	}

	/**
	 * Delegates straight to the SDK once a player exists, and otherwise returns
	 * VO_OSMP_ERR_IMPLEMENT.
	 */
	public VO_OSMP_RETURN_CODE setSurfaceChangeFinished () {
		Log.d(LOG_TAG, "TelviNexPlayer setSurfaceChangeFinished()");

		if (null != m_sdkPlayer && null != m_osmpControl) {
			return m_osmpControl.setSurfaceChangeFinished();
		}

		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	/**
	 * Absolute seek: the value goes to setPosition unchanged, with only m_osmpControl tested.
	 */
	public void seekTo(long value) {
		if (null != m_osmpControl) {
			Log.i(LOG_TAG, "UIPlayer seek to " + value);
			m_osmpControl.setPosition(value);
		}
	}
	
	/**
	 * Seeks to a fraction of the seekable range, with the minimum position as offset. Example: min
	 * 10000, max 70000 gives a range of 60000, and 0.5 seeks to 40000. If the range is 0 or less,
	 * the duration is used instead (min is still added). If that is also 0 or less, nothing
	 * happens. The fraction is not clamped, so values outside 0 to 1 go through.
	 */
	public void seekTo(float fPosition) {
		Log.d(LOG_TAG, "TelviNexPlayer seekTo the  " + fPosition + " of video");
		if (null == m_sdkPlayer || null == m_osmpControl || null == m_osmpStatus) {
			return;
		}

        long maximum = m_osmpStatus.getMaxPosition();
        long minimum = m_osmpStatus.getMinPosition();

        maximum = maximum - minimum;

        if (maximum <= 0) {
            maximum = m_osmpStatus.getDuration();
        }

        if (maximum <= 0) {
            return;
        }

        // The product is computed in floating point and then truncated toward zero by the long
        // cast.
        long newPosition = (long) (maximum * fPosition + minimum);
        Log.d(LOG_TAG, "TelviNexPlayer seek to " + newPosition);

		m_osmpControl.setPosition(newPosition);
	}

	/**
	 * Returns 0 when no player exists, which callers cannot tell apart from position 0.
	 */
	public long getCurrentPosition() {
		if (null != m_sdkPlayer && null != m_osmpStatus) {
			return m_osmpStatus.getPosition();
		}

		return 0;

	}

	/**
	 * Left edge of the seekable window, or 0 without a player.
	 */
	public long getLeftPosition() {
		if (null != m_sdkPlayer && null != m_osmpStatus) {
			return m_osmpStatus.getMinPosition();
		}

		return 0;
	}

	/**
	 * Right edge: the maximum position for live streams, where the window moves, and the duration
	 * otherwise. Returns 0 without a player.
	 */
	public long getRightPosition() {
		if (null == m_sdkPlayer || null == m_osmpStatus) {
			return 0;
		}
		
		return m_osmpStatus.isLiveStreaming() ? m_osmpStatus.getMaxPosition() : m_osmpStatus.getDuration();
	}

	/**
	 * The bitrate goes to the SDK as given, without the ×1000 scaling applied to the initial
	 * bitrate option in updateBitrateAdaptionSettings.
	 */
	public VO_OSMP_RETURN_CODE setInitialBitRate (int bitrate) {
		if (null != m_sdkPlayer) {
			return m_sdkPlayer.setInitialBitrate(bitrate);
		}

		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	/**
	 * Tests both m_sdkPlayer and m_osmpSubtitle before delegating; otherwise returns
	 * VO_OSMP_ERR_IMPLEMENT.
	 */
	public VO_OSMP_RETURN_CODE enableSubtitle (boolean enable) {
		if (null != m_sdkPlayer && m_osmpSubtitle != null) {
			return m_osmpSubtitle.enableSubtitle(enable);
		}
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	/**
	 * Only m_osmpConfiguration is tested, and it is not cleared by destroyPlayer.
	 */
	public VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info) {
        if (null != m_osmpConfiguration) {
            return m_osmpConfiguration.setDRMVerificationInfo(info);
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

	/**
	 * Same guard as setDRMVerificationInfo; both strings are passed through unchanged.
	 */
	public VO_OSMP_RETURN_CODE setDRMLibrary(String librarycontent, String libraryPath) {
		if (null != m_osmpConfiguration) {
			return m_osmpConfiguration.setDRMLibrary(librarycontent, libraryPath);
		}
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	/**
	 * Precondition: createPlayer succeeded, since m_sdkPlayer is used without a null test.
	 */
	public void setVolume(float volume) {
		m_sdkPlayer.setVolume(volume);
	}
	
	/**
	 * Applies the option groups in a fixed order: framework, bitrate adaptation, playback control,
	 * subtitles, HTTP, RTSP, post-processing. Only the last returns a code, so a failure there
	 * leaves all earlier groups already applied.
	 */
	private VO_OSMP_RETURN_CODE updatePlayerOption() {
		Log.d(LOG_TAG, "TelviNexPlayer updatePlayerOption().");

		VO_OSMP_RETURN_CODE value = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		
		if (null != m_sdkPlayer) {
			updateFrameworkSettings();

			updateBitrateAdaptionSettings();

			updatePlaybackControlSettings();

			updateSubtitleSettings();

			updateHTTPSettings();

			updateRTSPSettings();

			value = updatePostprocessingSettings();
			if (VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != value) {
				return value;
			}
		} else {
			// Reached only if m_sdkPlayer is null; ERR_NONE is still returned because nothing
			// failed to apply.
			Log.e(LOG_TAG, "SDK player is null");
		}

		return value;
	}

	/**
	 * Across these update methods, a missing option item leaves that SDK setting untouched, and a
	 * select value of exactly 1 means enabled unless noted otherwise.
	 */
	private void updateFrameworkSettings(){
		// The selection index converts to a render type through that enum's int valueOf.
		OptionItem RenderTypeItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_VIDEORENDERTYPE_ID.getValue());
		if (null != RenderTypeItem) {
			VOOSMPType.VO_OSMP_RENDER_TYPE type = VOOSMPType.VO_OSMP_RENDER_TYPE
					.valueOf(RenderTypeItem.getSelect());
			m_osmpConfiguration.setRenderType(type);
			Log.d(LOG_TAG, "UIPlayer setRenderType:" + type);
		}

        OptionItem MaxResolutionEnableItem = m_appBehavior
                .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLE_HW_DECODER_MAX_RESOLUTION.getValue());
        // The hardware decoder limit is applied only when the enable option is 1 and both width
        // and height items exist. Each value is the first entry of its item's value list.
        if (null != MaxResolutionEnableItem && MaxResolutionEnableItem.getSelect() == 1) {
            OptionItem MaxWidthItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_HW_DECODER_MAX_WIDTH.getValue());
            OptionItem MaxHeightItem = m_appBehavior
                    .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_HW_DECODER_MAX_HEIGHT.getValue());
            if (null != MaxWidthItem && null != MaxHeightItem) {
                int maxWidth = MaxWidthItem.getValueListItem(0).getValue();
                int maxHeight = MaxHeightItem.getValueListItem(0).getValue();
                m_osmpConfiguration.setHWDecoderMaxResolution(maxWidth, maxHeight);
                Log.d(LOG_TAG, "UIPlayer setHWDecoderMaxResolution: " + "(maxWidth " + maxWidth + ") " + "(maxHeight " + maxHeight + ")");
            }
        }

		// Select 1 turns deblocking on; any other value turns it off explicitly rather than
		// leaving the setting as it was.
		OptionItem DeblockItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DEBLOCK_ID.getValue());
		if (null != DeblockItem) {
            boolean bEnabled = false;
            if(1==DeblockItem.getSelect())
            {
                bEnabled = true;
            }else
            {
                bEnabled = false;
            }
            m_osmpConfiguration.enableDeblock(bEnabled);
            Log.d(LOG_TAG, "UIPlayer enableDeblock:" + bEnabled);
		}
	}

	/**
	 * Bitrate adaptation options. Toggles here set both on and off explicitly once their item
	 * exists.
	 */
	private void updateBitrateAdaptionSettings(){
		OptionItem CPUAdaptionItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_CPUADAPTION_ID.getValue());
		if (null != CPUAdaptionItem) {
            boolean bEnabled = false;
            if(1==CPUAdaptionItem.getSelect())
            {
                bEnabled = true;
            }else
            {
                bEnabled = false;
            }
			m_osmpConfiguration.enableCPUAdaptation(bEnabled);
            Log.d(LOG_TAG, "UIPlayer enableCPUAdaptation:" + bEnabled);
		}

		OptionItem RenderOptimizationItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLERENDEROPTIMIZATIONFORBA_ID.getValue());
		if (null != RenderOptimizationItem) {
            boolean bEnabled = false;
            if(1==RenderOptimizationItem.getSelect())
            {
                bEnabled = true;
            }else
            {
                bEnabled = false;
            }
			m_osmpConfiguration.enableVOAdaptivePlayback(bEnabled);
            Log.d(LOG_TAG, "UIPlayer enableVOAdaptivePlayback:" + bEnabled);
		}

        // Select 1 chooses the fast bitrate-adaptation start preference; anything else restores
        // the default preference.
        OptionItem BAStartItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCEBASTARTFASTID.getValue());
		if(null != BAStartItem) {
			if(1==BAStartItem.getSelect()) {
				m_osmpControl.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_BA_START_FAST);
                Log.d(LOG_TAG, "UIPlayer setBAStart : fast");
			}else {
				m_osmpControl.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_BA_START_DEFAULT);
                Log.d(LOG_TAG, "UIPlayer setBAStart : default");
			}
		}

		// The stored option value is multiplied by 1000 before use. Example: 800 becomes 800000.
		// The value is applied only when the enable item is 1 and the bitrate item exists.
		OptionItem InitialBitrateEnableItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_INITIALBITRATE_ID.getValue());
		if (null != InitialBitrateEnableItem && InitialBitrateEnableItem.getSelect() == 1) {
			OptionItem BitrateItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETINITIALBITRATE_ID.getValue());
			if (null != BitrateItem) {
                int initialBitrate = BitrateItem.getValueListItem(0).getValue() * 1000;
                m_osmpConfiguration.setInitialBitrate(initialBitrate);
                Log.d(LOG_TAG, "UIPlayer setInitialBitrate:" + initialBitrate);
			}
		}
		
		// Either bound whose item is missing stays 0 before scaling. Both bounds are multiplied by
		// 1000 and passed with the upper bound first. Example: lower 300 and upper 2000 give
		// setBitrateThreshold(2000000, 300000).
		OptionItem BitrateRangeEnableItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_BITRATERANGE_ID.getValue());
		if (null != BitrateRangeEnableItem && BitrateRangeEnableItem.getSelect() == 1) {
			OptionItem LowerBitrateItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_LOWERBITRATERANGE_ID.getValue());
            int lowerBitrateRange = 0;
            if (null != LowerBitrateItem) {
                lowerBitrateRange = LowerBitrateItem.getValueListItem(0).getValue();
            }

			OptionItem UpperBitrateItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_UPPERBITRATERANGE_ID.getValue());
            int upperBitrateRange = 0;
            if (null != UpperBitrateItem) {
                upperBitrateRange = UpperBitrateItem.getValueListItem(0).getValue();
            }

            upperBitrateRange = upperBitrateRange * 1000;
            lowerBitrateRange = lowerBitrateRange * 1000;
            m_osmpConfiguration.setBitrateThreshold(upperBitrateRange, lowerBitrateRange);
            Log.d(LOG_TAG, "UIPlayer setBitrateThreshold,upper bitrate: " + upperBitrateRange + ", lower: "
                    + lowerBitrateRange);
		}

		// Each of the three buffering times is applied only when its first list value is above 0,
		// so 0 or a negative value keeps the SDK's current setting.
		OptionItem MaxBufferingTimeItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_MAXBUFFERINGTIME_ID.getValue());
		if (null != MaxBufferingTimeItem) {
			int unit = MaxBufferingTimeItem.getValueListItem(0).getValue();
			if (unit > 0) {
				m_osmpConfiguration.setMaxBufferingTime(unit);
                Log.d(LOG_TAG, "UIPlayer setMaxBufferingTime:" + unit);
			}
		}

		OptionItem InitialBufferingTimeItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_INITIALBUFFERINGTIME_ID.getValue());
		if (null != InitialBufferingTimeItem) {
			int unit = InitialBufferingTimeItem.getValueListItem(0).getValue();
			if (unit > 0) {
				m_osmpConfiguration.setInitialBufferingTime(unit);
                Log.d(LOG_TAG, "UIPlayer setInitialBufferingTime:" + unit);
			}
		}

		OptionItem PlaybackBufferingTimeItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_PLAYBACKBUFFERINGTIME_ID.getValue());
		if (null != PlaybackBufferingTimeItem) {
			int unit = PlaybackBufferingTimeItem.getValueListItem(0).getValue();
			if (unit > 0) {
				m_osmpConfiguration.setPlaybackBufferingTime(unit);
                Log.d(LOG_TAG, "UIPlayer setPlaybackBufferingTime:" + unit);
			}
		}
	}

	/**
	 * Playback control options. Preference toggles choose one of a pair, so an existing item
	 * always sets one side explicitly.
	 */
	private void updatePlaybackControlSettings(){
		OptionItem StopKeepLastFrameItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCESTOPKEEPLASTFRAME_ID.getValue());
		if (null != StopKeepLastFrameItem) {
			if (1 == StopKeepLastFrameItem.getSelect()) {
				m_osmpControl.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_STOP_KEEP_LAST_FRAME);
                Log.d(LOG_TAG, "UIPlayer setStopKeepLastFrame: YES");
			} else {
				m_osmpControl.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_NO_STOP_KEEP_LAST_FRAME);
                Log.d(LOG_TAG, "UIPlayer setStopKeepLastFrame: NO");
			}
		}

		// The delay value is used only when the enable item is 1 and the delay item exists.
		OptionItem PresentationDelayEnableItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEPRESENTATIONDELAYTIME_ID.getValue());
		if (null != PresentationDelayEnableItem && PresentationDelayEnableItem.getSelect() == 1) {
			OptionItem PresentationDelayItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_PRESENTATIONDELAYTIME_ID.getValue());
            if (null != PresentationDelayItem) {
                int presentationDelay = PresentationDelayItem.getValueListItem(0).getValue();
                m_osmpConfiguration.setPresentationDelay(presentationDelay);
                Log.d(LOG_TAG, "UIPlayer setPresentationDelay: " + presentationDelay);
            }
		}

		OptionItem SeekPreciseItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCESEEKPRECISE_ID.getValue());
		if (null != SeekPreciseItem) {
			if (1 == SeekPreciseItem.getSelect()) {
				m_osmpControl.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_SEEK_PRECISE);
                Log.d(LOG_TAG, "UIPlayer setSeekPrecise: YES");
			} else {
				m_osmpControl.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_NO_SEEK_PRECISE);
                Log.d(LOG_TAG, "UIPlayer setSeekPrecise: NO");
			}
		}

		// Selection index converted straight to an HDCP policy enum.
		OptionItem HDCPPolicyItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_HDCPPOLICY_ID.getValue());
		if (null != HDCPPolicyItem) {
			VOOSMPType.VO_OSMP_HDCP_POLICY policy = VOOSMPType.VO_OSMP_HDCP_POLICY
					.valueOf(HDCPPolicyItem.getSelect());
			m_osmpConfiguration.setHDCPPolicy(policy);
            Log.d(LOG_TAG, "UIPlayer setHDCPPolicy:" + policy);
		}

		OptionItem AudioSwitchItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCEAUDIOSWITCHIMMEDIATELY_ID.getValue());
		if (null != AudioSwitchItem) {
			if (1 == AudioSwitchItem.getSelect()) {
				m_osmpControl.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_SELECT_AUDIO_SWITCH_IMMEDIATELY);
                Log.d(LOG_TAG, "UIPlayer setAudioSwitchImmediately: YES");
			} else {
				m_osmpControl.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_NO_SELECT_AUDIO_SWITCH_IMMEDIATELY);
                Log.d(LOG_TAG, "UIPlayer setAudioSwitchImmediately: NO");
			}
		}

		// The first list text is split on semicolons into an ordered list. Example: "eng;fra"
		// becomes ["eng","fra"]. Only the array reference, not its contents, goes to the log.
		OptionItem DefaultAudioLanguageEnableItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEDEFAULTAUDIOLANGUAGE_ID.getValue());
		if (null != DefaultAudioLanguageEnableItem && DefaultAudioLanguageEnableItem.getSelect() == 1) {
			OptionItem DefaultAudioLanguageItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETDEFAULTAUDIOLANGUAGE_ID.getValue());
            if (null != DefaultAudioLanguageItem) {
                String[] audioLanguage = DefaultAudioLanguageItem.getValueListItem(0).getText().split("\\;");
                m_osmpAsset.setPreferredAudioLanguage(audioLanguage);
                Log.d(LOG_TAG, "UIPlayer setPreferredAudioLanguage:" + audioLanguage);
            }
		}

		OptionItem Decode1stFrameItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCEDECODE1STFRAMEASAP_ID.getValue());
		if (null != Decode1stFrameItem) {
			if (1 == Decode1stFrameItem.getSelect()) {
				m_osmpControl.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_DECODE_1ST_FRAME_ASAP);
                Log.d(LOG_TAG, "UIPlayer setDecodeFirstFrameASAP: TRUE");
			} else {
				m_osmpControl.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_DECODE_1ST_FRAME_NORMAL);
                Log.d(LOG_TAG, "UIPlayer setDecodeFirstFrameASAP: FALSE");
			}
		}

		// Any non-zero select enables anti-mirroring, unlike the other toggles, which need exactly
		// 1. Example: select 2 gives true.
		OptionItem enableAntiMirrorItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ANTI_MIRROR_ID.getValue());
		if (null != enableAntiMirrorItem) {
			boolean enableAntiMirror = (enableAntiMirrorItem.getSelect() == 0) ? false
					: true;
			m_osmpConfiguration.enableAntiMirror(enableAntiMirror);
            Log.d(LOG_TAG, "UIPlayer enableAntiMirror: " + enableAntiMirror);
		}
	}

	/**
	 * HTTP options: verification, retry, gzip, proxy, header, query string and IP family priority,
	 * in that order.
	 */
	private void updateHTTPSettings() {
		OptionItem HttpVerificationInfoEnableItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLERTSPHTTPVERIFICATIONINFO_ID.getValue());
		// The verification string is "userName:password". A missing item leaves its part null, and
		// Java string concatenation writes that part as the text null. Only the user name is
		// logged.
		if (null != HttpVerificationInfoEnableItem && HttpVerificationInfoEnableItem.getSelect() == 1) {
			VOOSMPVerificationInfo info = new VOOSMPVerificationInfo();
			String userName = null;
			String password = null;
			OptionItem UserNameItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETRTSPHTTPVERIFICATIONUSERNAME_ID.getValue());
			if (null != UserNameItem) {
				userName = UserNameItem.getValueListItem(0).getText();
			}

			OptionItem PasswordItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETRTSPHTTPVERIFICATIONPASSWORD_ID.getValue());
			if (null != PasswordItem) {
				password = PasswordItem.getValueListItem(0).getText();
			}

			String verificationString = userName + ":" + password;
			info.setVerificationString(verificationString);
			// The flag value is passed through to the SDK unchanged.
			info.setDataFlag(1);
			m_osmpHTTP.setHTTPVerificationInfo(info);
            Log.d(LOG_TAG, "UIPlayer setHTTPVerificationInfo,userName: " + userName);
		}

		OptionItem HttpRetryTimeoutEnableItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_HTTPRETRYTIMEOUT_ID.getValue());
		// A timeout of -1 also sets the progressive download retry count to -1. Any other timeout
		// sets the count to 2, and the timeout itself is passed unchanged. Example: 30 gives count
		// 2 and timeout 30.
		if (null != HttpRetryTimeoutEnableItem && HttpRetryTimeoutEnableItem.getSelect() == 1) {
			OptionItem HttpRetryTimeoutItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETHTTPRETRYTIMEOUT_ID.getValue());
			if (null != HttpRetryTimeoutItem) {
                int retryTimeoutValue = HttpRetryTimeoutItem.getValueListItem(0).getValue();
                if (-1 == retryTimeoutValue) {
                    m_osmpConfiguration.setPDConnectionRetryCount(-1);
				} else {
                    m_osmpConfiguration.setPDConnectionRetryCount(2);
				}
                m_osmpHTTP.setHTTPRetryTimeout(retryTimeoutValue);
                Log.d(LOG_TAG, "UIPlayer setHTTPRetryTimeout:" + retryTimeoutValue);
			}
		}

		OptionItem httpGzipRequestItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEHTTPGZIPREQUEST_ID.getValue());
		if (null != httpGzipRequestItem) {
            boolean httpGzipRequestEnabled = false;
            if(1==httpGzipRequestItem.getSelect())
            {
                httpGzipRequestEnabled = true;
            }else
            {
                httpGzipRequestEnabled = false;
            }
            // The SDK receives its own select == 1 test; the bEnabled copy above only feeds the
            // log.
            m_osmpHTTP.enableHTTPGzipRequest(1 == httpGzipRequestItem.getSelect() ? true : false);
			Log.d(LOG_TAG, "UIPlayer enableHTTPGzipRequest:" + httpGzipRequestEnabled);
		}

		OptionItem HttpProxyEnableItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEHTTPPROXY_ID.getValue());
		// When enabled, the host and port items must both exist, since they are used without null
		// tests. When disabled, a proxy with an empty host and port 0 is set, replacing any proxy
		// from an earlier start.
		if (null != HttpProxyEnableItem && HttpProxyEnableItem.getSelect() == 1) {
			OptionItem HttpProxyHostItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETHTTPPROXYHOST_ID.getValue());
            String proxyHost = HttpProxyHostItem.getValueListItem(0).getText();

            OptionItem HttpProxyPortItem = m_appBehavior
                    .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETHTTPPROXYPORT_ID.getValue());
            int proxyPort = HttpProxyPortItem.getValueListItem(0).getValue();

            VOOSMPHTTPProxy proxy = new VOOSMPHTTPProxy(proxyHost, proxyPort);
            m_osmpHTTP.setHTTPProxy(proxy);
            Log.d(LOG_TAG, "UIPlayer setHTTPProxy: host = " + proxyHost + ", port = " + proxyPort);
		} else {
			VOOSMPHTTPProxy proxy = new VOOSMPHTTPProxy("", 0);
			m_osmpHTTP.setHTTPProxy(proxy);
            Log.d(LOG_TAG, "UIPlayer setHTTPProxy: host = " + proxy.getProxyHost() + ", port = "
					+ proxy.getProxyPort());
		}

		OptionItem HttpHeaderEnableItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEHTTPHEADER_ID.getValue());
		// When the header option is enabled, both the name and value items must exist; one header
		// is set per start.
		if (null != HttpHeaderEnableItem && HttpHeaderEnableItem.getSelect() == 1) {
			OptionItem HeaderNameItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETHTTPHEADER_NAME_ID.getValue());
            String headerName = HeaderNameItem.getValueListItem(0).getText();
			
			OptionItem HeaderValueItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETHTTPHEADER_VALUE_ID.getValue());
            String headerValue = HeaderValueItem.getValueListItem(0).getText();

            m_osmpHTTP.setHTTPHeader(headerName, headerValue);
            Log.d(LOG_TAG, "UIPlayer setHTTPHeader: ItemName = " + headerName + ", value = " + headerValue);
		}

		OptionItem urlQueryStringEnableItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLE_URL_QUERY_STRING_ID.getValue());
        // The query string text is passed to the SDK unchanged when enabled and present.
        if (null != urlQueryStringEnableItem && urlQueryStringEnableItem.getSelect() == 1) {
			OptionItem queryStringItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_QUERY_STRING_ID.getValue());
			
			if (null != queryStringItem) {
                String params = queryStringItem.getValueListItem(0).getText();
                m_osmpConfiguration.setURLQueryString(params);
                Log.d(LOG_TAG, "UIPlayer setURLQueryString: " + params);
            }
		}

		// Select 1 prefers IPv4 connections; any other value prefers IPv6.
		OptionItem IPPriorityItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCE_CONNECTION_IPV4_PRIOR_ID.getValue());
        if (null != IPPriorityItem) {
            if (1 == IPPriorityItem.getSelect()) {
                m_osmpControl.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_CONNECTION_IPV4_PRIOR);
				Log.d(LOG_TAG, "UIPlayer setConnectionPrior : IPV4");
            } else {
                m_osmpControl.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_CONNECTION_IPV6_PRIOR);
				Log.d(LOG_TAG, "UIPlayer setConnectionPrior : IPV6");
			}
		}
	}

	/**
	 * RTSP options: connection type, low latency, RTSP over HTTP with its port, socket error limit
	 * and connection timeout.
	 */
	private void updateRTSPSettings(){
		OptionItem RTSPConnectionTypeItem= m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_RTSP_ID.getValue());
		if (null != RTSPConnectionTypeItem) {
			VOOSMPType.VO_OSMP_RTSP_CONNECTION_TYPE type = VOOSMPType.VO_OSMP_RTSP_CONNECTION_TYPE
					.valueOf(RTSPConnectionTypeItem.getSelect());
			m_osmpRTSP.setRTSPConnectionType(type);
            Log.d(LOG_TAG, "UIPlayer setRTSPConnectionType:" + type);
		}

		OptionItem LowLatencyVideoEnableItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLELOWLATENCYVIDEO_ID.getValue());
		if (null != LowLatencyVideoEnableItem) {
            boolean bEnabled = false;
            if (1 == LowLatencyVideoEnableItem.getSelect()) {
                bEnabled = true;
            } else {
                bEnabled = false;
            }
			m_osmpConfiguration.enableLowLatencyVideo(bEnabled);
			Log.d(LOG_TAG, "UIPlayer enableLowLatencyVideo:" + bEnabled);
		}

		OptionItem RTSPHTTPPortEnableItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLERTSPHTTPPORT_ID.getValue());
		// The port is set only on the enabled path, after RTSP over HTTP is turned on. A disabled
		// item turns the feature off explicitly.
		if (null != RTSPHTTPPortEnableItem) {
			if (1 == RTSPHTTPPortEnableItem.getSelect()) {
				m_osmpRTSP.enableRTSPOverHTTP(true);
				Log.d(LOG_TAG, "UIPlayer enableRTSPOverHTTP:true");

				OptionItem RTSPHTTPPortItem = m_appBehavior
						.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETRTSPHTTPPORT_ID.getValue());
				if (null != RTSPHTTPPortItem) {
                    int port = RTSPHTTPPortItem.getValueListItem(0).getValue();
                    m_osmpRTSP.setRTSPOverHTTPConnectionPort(port);
                    Log.d(LOG_TAG, "UIPlayer setRTSPOverHTTPConnectionPort:" + port);
				}
			} else {
				m_osmpRTSP.enableRTSPOverHTTP(false);
                Log.d(LOG_TAG, "UIPlayer enableRTSPOverHTTP:false");
			}
		}

		OptionItem RTSPMaxSocketErrorEnableItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLERTSPSOCKETERROR_ID.getValue());
		// The socket error count and connection timeout each need their enable item at 1 and a
		// value item that exists; otherwise the SDK keeps its value.
		if (null != RTSPMaxSocketErrorEnableItem && RTSPMaxSocketErrorEnableItem.getSelect() == 1) {
			OptionItem RTSPMaxSocketErrorItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETRTSPSOCKETERROR_ID.getValue());
			if (null != RTSPMaxSocketErrorItem) {
                int socketError = RTSPMaxSocketErrorItem.getValueListItem(0).getValue();
                m_osmpRTSP.setRTSPMaxSocketErrorCount(socketError);
				Log.d(LOG_TAG, "UIPlayer setRTSPMaxSocketErrorCount:" + socketError);
			}
		}

		OptionItem RTSPConnectionTimeoutEnableItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLERTSPCONNECTIONTIMEOUT_ID.getValue());
		if (null != RTSPConnectionTimeoutEnableItem && RTSPConnectionTimeoutEnableItem.getSelect() == 1) {
			OptionItem RTSPConnectionTimeoutItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETRTSPCONNECTIONTIMEOUT_ID.getValue());
			if (null != RTSPConnectionTimeoutItem) {
                int connectionTimeoutValue = RTSPConnectionTimeoutItem.getValueListItem(0).getValue();
                m_osmpRTSP.setRTSPConnectionTimeout(connectionTimeoutValue);
                Log.d(LOG_TAG, "UIPlayer setRTSPConnectionTimeout:" + connectionTimeoutValue);
			}
		}
	}

	/**
	 * Returns the first failure from enableSEIPostProcessVideo at once, which skips the
	 * low-resolution preference. The headphone endpoint is set only when the audio effect is
	 * enabled.
	 */
	private VO_OSMP_RETURN_CODE updatePostprocessingSettings() {
		VO_OSMP_RETURN_CODE returnCode = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		
		OptionItem DolbyItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOLBY_ID.getValue());
		if (null != DolbyItem) {
            boolean bEnableAudioEffect = false;
            if (1 == DolbyItem.getSelect()) {
                bEnableAudioEffect = true;
            } else {
                bEnableAudioEffect = false;
            }

			m_osmpConfiguration.enableAudioEffect(bEnableAudioEffect);
			if (bEnableAudioEffect) {
				m_osmpConfiguration.setAudioEffectEndpointType(VOOSMPType.VO_OSMP_AUDIO_EFFECT_ENDPOINT_TYPE.VO_OSMP_AUDIO_EFFECT_ENDPOINT_HEADPHONE);
			}
			Log.d(LOG_TAG, "UIPlayer enableAudioEffect:" + bEnableAudioEffect);
		}

		OptionItem SEIPostProcessVideoItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLESEIPOSIPROCESSVIDEO_ID.getValue());
		if (null != SEIPostProcessVideoItem) {
            boolean bEnable = false;
            if (1 == SEIPostProcessVideoItem.getSelect()) {
                bEnable = true;
            }
            Log.d(LOG_TAG, "UIPlayer enableSEIPostProcessVideo:" + bEnable);
			returnCode = m_osmpConfiguration.enableSEIPostProcessVideo(bEnable);
			if (VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != returnCode) {
				return returnCode;
			}
		}

		OptionItem LowResolutionItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCE_POST_PROCESS_LOW_RES_ID.getValue());
		if (null != LowResolutionItem) {
			if (1 == LowResolutionItem.getSelect()) {
				m_osmpControl.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_SEI_POST_PROCESS_LOW_RES_ENHANCEMENT_ON);
                Log.d(LOG_TAG, "UIPlayer enableLowResolution: ON");
			} else {
				m_osmpControl.setPreference(VO_OSMP_PREFERENCE.VO_OSMP_PREF_SEI_POST_PROCESS_LOW_RES_ENHANCEMENT_OFF);
                Log.d(LOG_TAG, "UIPlayer enableLowResolution: OFF");
			}
		}
		
		return returnCode;
	}

	/**
	 * Subtitle options. Most style values come from the default preferences keyed by option id,
	 * falling back to option defaults. All parameters are reset first, so the style from an
	 * earlier start does not survive.
	 */
	private void updateSubtitleSettings() {
		Log.d(LOG_TAG, "UIPlayer updateSubtitleSettings().");

        OptionItem subtitleEnableItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SUBTITLE_ID.getValue());
		if (null != subtitleEnableItem) {
            boolean subtitleEnabled = false;
            if (1 == subtitleEnableItem.getSelect()) {
                subtitleEnabled = true;
            } else {
                subtitleEnabled = false;
            }
			m_osmpSubtitle.enableSubtitle(subtitleEnabled);
			Log.d(LOG_TAG, "UIPlayer enableSubtitle: " + subtitleEnabled);
		}

		OptionItem subtitleURLItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SUBTITLEURL_ID.getValue());
		if (null != subtitleURLItem) {

			// The path is stored in preferences under the option id, with "0" as the default. It
			// is applied only if it contains a dot after the first character. Example: "sub.srt"
			// is applied, while ".srt" and "0" are not.
			String subtitlePath = m_spMain.getString(String.valueOf(subtitleURLItem.getId()), "0");
			
			if (subtitlePath.indexOf(".") > 0) {
				m_osmpSubtitle.setSubtitlePath(subtitlePath);
				Log.d(LOG_TAG, "UIPlayer setSubtitlePath: " + subtitlePath);
			}
		}

		// The reset runs on every start. When the settings option is off, this reset is the only
		// subtitle styling applied.
		m_osmpSubtitle.resetSubtitleParameter();

		OptionItem subtitleParameterItem = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SUBTITLESETTINGS_ID.getValue());
		if (null != subtitleParameterItem && subtitleParameterItem.getSelect() == 1) {
			OptionItem subtitleFontPositionEnableItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_FONTPOSITION_ID.getValue());
			if (null != subtitleFontPositionEnableItem && subtitleFontPositionEnableItem.getSelect() == 1) {
                // Each percent comes from preferences, or from the item's first value. A parse
                // failure yields -1, and any -1 skips the whole bounding box, so a stored -1 is
                // also rejected.
                int topPercent = getOptionItemIntValue(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTTOPPOSITION_ID);
                int leftPercent = getOptionItemIntValue(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTLEFTPOSITION_ID);
                int bottomPercent = getOptionItemIntValue(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTBOTTOMPOSITION_ID);
                int rightPercent = getOptionItemIntValue(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTRIGHTPOSITION_ID);
				if (topPercent != -1 && leftPercent != -1
						&& bottomPercent != -1 && rightPercent != -1) {
                    m_osmpSubtitle.setSubtitleBoundingBox(topPercent, leftPercent, bottomPercent, rightPercent);
                    Log.d(LOG_TAG, "UIPlayer setSubtileFontPosition,topPercetn: " + topPercent + " ,leftPercent: "
                            + leftPercent + " ,bottomPercent: " + bottomPercent
                            + " ,rightPercent: " + rightPercent);
				}
			}

			OptionItem subtitleFontTrimEnableItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_ENABLEFONTTRIM_ID.getValue());
			if (null != subtitleFontTrimEnableItem && subtitleFontTrimEnableItem.getSelect() == 1) {
				OptionItem subtitleFontTrimItem = m_appBehavior
						.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTTRIM_ID.getValue());
                // The trim text is the value-list entry at the trim item's own select index, not
                // at the enable item's index.
                String fontTrim = subtitleFontTrimItem
                        .getValueListItem(subtitleFontTrimItem.getSelect()).getText();
				
				// an empty trim is replaced by a single space
                if (fontTrim.length() == 0) {
                    fontTrim = " ";
				}
                m_osmpSubtitle.setSubtitleTrim(fontTrim);
                Log.d(LOG_TAG, "UIPlayer setSubtitleTrim: " + fontTrim);
			}

			OptionItem autoAdjustmentEnableItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_ENABLEAUTOADJUSTMENT.getValue());
			if (null != autoAdjustmentEnableItem) {
                m_osmpSubtitle.enableSubtitleAutoAdjustment(autoAdjustmentEnableItem.getSelect() == 1 ? true : false);
                Log.d(LOG_TAG, "UIPlayer enableSubtitleAutoAdjustment: " + (autoAdjustmentEnableItem.getSelect() == 1));
			}

			OptionItem subtitleFontGravityEnableItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_FONTGRAVITY_ID.getValue());
			if (null != subtitleFontGravityEnableItem && subtitleFontGravityEnableItem.getSelect() == 1) {

				// Both gravity items are dereferenced without null tests, so they must exist
				// whenever this option is enabled. Their select indexes convert straight to the
				// alignment enums.
				VO_OSMP_HORIZONTAL horizontal = VO_OSMP_HORIZONTAL.valueOf(m_appBehavior.getOptionItemByID(
						AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTHORIZONTALPOSITION_ID.getValue()).getSelect());
				VO_OSMP_VERTICAL vertical = VO_OSMP_VERTICAL.valueOf(m_appBehavior.getOptionItemByID(
						AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTVERTICALPOSITION_ID.getValue()).getSelect());

                m_osmpSubtitle.setSubtitleGravity(horizontal, vertical);
                Log.d(LOG_TAG, "UIPlayer setSubtitleGravity, horizontal position is :" + horizontal
                        + " ,vertical position is : " + vertical);
            }

            OptionItem subtitleFontSizeItem = m_appBehavior.getOptionItemByID(
					AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_FONTSIZE_ID.getValue());
			if (null != subtitleFontSizeItem && subtitleFontSizeItem.getSelect() == 1) {
                OptionItem fontSizeItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTSIZE_ID.getValue());
				// Preferences take priority over the item's first value. A non-numeric stored
				// value is logged and skipped, leaving the scale at its reset value. The three
				// opacity blocks below follow the same pattern.
				String storedValue = m_spMain.getString(String.valueOf(fontSizeItem.getId()), String.valueOf(fontSizeItem.getValueListItem(0).getValue()));
                try {
                    int fontSize = Integer.parseInt(storedValue);
                    m_osmpSubtitle.setSubtitleFontSizeScale(fontSize);
                    Log.d(LOG_TAG, "UIPlayer setSubtitleFontSizeScale: " + fontSize);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

			OptionItem subtitleFontColorOpacityEnableItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_FONTCOLOROPACITY_ID.getValue());
			if (null != subtitleFontColorOpacityEnableItem && subtitleFontColorOpacityEnableItem.getSelect() == 1) {
                OptionItem fontColorOpacityItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTCOLOROPACITY_ID.getValue());
				String storedValue = m_spMain.getString(String.valueOf(fontColorOpacityItem.getId()), String.valueOf(fontColorOpacityItem.getValueListItem(0).getValue()));
                try {
                    int fontColorOpacity = Integer.parseInt(storedValue);
					m_osmpSubtitle.setSubtitleFontOpacity(fontColorOpacity);
                    Log.d(LOG_TAG, "UIPlayer setSubtitleFontOpacity: " + fontColorOpacity);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

			OptionItem subtitleFontColorListItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_COLORLIST_ID.getValue());
			if (null != subtitleFontColorListItem && subtitleFontColorListItem.getSelect() == 1) {
                OptionItem fontColorListItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETCOLORLIST_ID.getValue());
                // The default is the select index as a string. Unlike the opacity blocks, this
                // parse has no try block, so a non-numeric stored value throws
                // NumberFormatException out of start. The background, edge and window color blocks
                // and the edge type block behave the same way.
                String storedValue = m_spMain.getString(String.valueOf(fontColorListItem.getId()), String.valueOf(fontColorListItem.getSelect()));
				int fontColor = Integer.parseInt(storedValue);
				m_osmpSubtitle.setSubtitleFontColor(fontColor);
                Log.d(LOG_TAG, "UIPlayer setSubtitleFontColor: " + fontColor);
            }

			OptionItem subtitleBgColorOpacityEnableItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_BGCOLOROPACITY_ID.getValue());
			if (null != subtitleBgColorOpacityEnableItem && subtitleBgColorOpacityEnableItem.getSelect() == 1) {
                OptionItem bgColorOpacityItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETBGCOLOROPACITY_ID
						.getValue());
                String storedValue = m_spMain.getString(String.valueOf(bgColorOpacityItem.getId()), String.valueOf(bgColorOpacityItem.getValueListItem(0).getValue()));
                try {
                    int bgColorOpacity = Integer.parseInt(storedValue);
                    m_osmpSubtitle.setSubtitleFontBackgroundOpacity(bgColorOpacity);
                    Log.d(LOG_TAG, "UIPlayer setSubtitleFontBackgroundOpacity: " + bgColorOpacity);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

			OptionItem subtitleBgColorListItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_BGCOLORLIST_ID.getValue());
			if (null != subtitleBgColorListItem && subtitleBgColorListItem.getSelect() == 1) {
                OptionItem bgColorListItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETBGCOLORLIST_ID.getValue());
				String storedValue = m_spMain.getString(String.valueOf(bgColorListItem.getId()), String.valueOf(bgColorListItem.getSelect()));
                int bgColor = Integer.parseInt(storedValue);
				m_osmpSubtitle.setSubtitleFontBackgroundColor(bgColor);
                Log.d(LOG_TAG, "UIPlayer setSubtitleFontBackgroundColor: " + bgColor);
            }

			OptionItem subtitleEdgeColorOpacityEnableItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_EDGECOLOROPACITY_ID.getValue());
			if (null != subtitleEdgeColorOpacityEnableItem && subtitleEdgeColorOpacityEnableItem.getSelect() == 1) {
                OptionItem edgeColorOpacityItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETEDGECOLOROPACITY_ID
						.getValue());
                String storedValue = m_spMain.getString(String.valueOf(edgeColorOpacityItem.getId()), String.valueOf(edgeColorOpacityItem.getValueListItem(0).getValue()));
                try {
                    int edgeColorOpacity = Integer.parseInt(storedValue);
                    m_osmpSubtitle.setSubtitleFontEdgeOpacity(edgeColorOpacity);
                    Log.d(LOG_TAG, "UIPlayer setSubtitleFontEdgeOpacity: " + edgeColorOpacity);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

			OptionItem subtitleEdgeColorListItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_EDGECOLORLIST_ID.getValue());
			if (null != subtitleEdgeColorListItem && subtitleEdgeColorListItem.getSelect() == 1) {
                OptionItem edgeColorListItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETEDGECOLORLIST_ID.getValue());
				String storedValue = m_spMain.getString(String.valueOf(edgeColorListItem.getId()), String.valueOf(edgeColorListItem.getSelect()));
                int edgeColor = Integer.parseInt(storedValue);
				m_osmpSubtitle.setSubtitleFontEdgeColor(edgeColor);
                Log.d(LOG_TAG, "UIPlayer setSubtitleFontEdgeColor: " + edgeColor);
            }

			OptionItem subtitleEdgeTypeListItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_EDGETYPELIST_ID.getValue());
			if (null != subtitleEdgeTypeListItem && subtitleEdgeTypeListItem.getSelect() == 1) {
                OptionItem edgeTypeListItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETEDGETYPELIST_ID.getValue());
				String storedValue = m_spMain.getString(String.valueOf(edgeTypeListItem.getId()), String.valueOf(edgeTypeListItem.getSelect()));
                int edgeType = Integer.parseInt(storedValue);
				m_osmpSubtitle.setSubtitleFontEdgeType(edgeType);
                Log.d(LOG_TAG, "UIPlayer setSubtitleFontEdgeType: " + storedValue);
            }

			OptionItem subtitleFontListItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_FONTLIST_ID.getValue());
			if (null != subtitleFontListItem && subtitleFontListItem.getSelect() == 1) {
                OptionItem fontListItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTLIST_ID.getValue());
                // The font name is the title of the list entry at the item's select index.
                String font = fontListItem.getValueListItem(fontListItem.getSelect()).getTitle();
				m_osmpSubtitle.setSubtitleFontName(font);
                Log.d(LOG_TAG, "UIPlayer setSubtitleFontName: " + font);
            }

			OptionItem subtitleWinBgColorOpacityEnableItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_WINBGCOLOROPACITY_ID.getValue());
			if (null != subtitleWinBgColorOpacityEnableItem && subtitleWinBgColorOpacityEnableItem.getSelect() == 1) {
                OptionItem winBgColorOpacityItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETWINBGCOLOROPACITY_ID
						.getValue());
                String storedValue = m_spMain.getString(String.valueOf(winBgColorOpacityItem.getId()), String.valueOf(winBgColorOpacityItem.getValueListItem(0).getValue()));
                try {
                    int winBgColorOpacity = Integer.parseInt(storedValue);
                    m_osmpSubtitle.setSubtitleWindowBackgroundOpacity(winBgColorOpacity);
                    Log.d(LOG_TAG, "UIPlayer setSubtitleWindowBackgroundOpacity: " + winBgColorOpacity);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

			OptionItem subtitleWinBgColorListItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_WINBGCOLORLIST_ID.getValue());
			if (null != subtitleWinBgColorListItem && subtitleWinBgColorListItem.getSelect() == 1) {
                OptionItem winBgColorListItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETWINBGCOLORLIST_ID.getValue());
				String storedValue = m_spMain.getString(String.valueOf(winBgColorListItem.getId()), String.valueOf(winBgColorListItem.getSelect()));
                int winBgColor = Integer.parseInt(storedValue);
				m_osmpSubtitle.setSubtitleWindowBackgroundColor(winBgColor);
                Log.d(LOG_TAG, "UIPlayer setSubtitleWindowBackgroundColor: " + winBgColor);
            }

			OptionItem subtitleUnderlineFontEnableItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_UNDERLINEFONT_ID.getValue());
			if (null != subtitleUnderlineFontEnableItem && subtitleUnderlineFontEnableItem.getSelect() == 1) {
                OptionItem underLineFontItem = m_appBehavior
                        .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETUNDERLINEFONT_ID.getValue());
                // Underline, bold and italic are stored as preference booleans. When no value is
                // stored, the item's select == 1 is the default.
                boolean underline = m_spMain.getBoolean(String.valueOf(underLineFontItem.getId()),
                        underLineFontItem.getSelect() == 1 ? true : false);
				m_osmpSubtitle.setSubtitleFontUnderline(underline);
                Log.d(LOG_TAG, "UIPlayer setSubtitleFontUnderline: " + underline);
			}
			
			OptionItem subtitleBoldFontEnableItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_BOLDFONT_ID.getValue());
			if (null != subtitleBoldFontEnableItem && subtitleBoldFontEnableItem.getSelect() == 1) {
                OptionItem boldFontItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETBOLDFONT_ID.getValue());
                boolean bold = m_spMain.getBoolean(String.valueOf(boldFontItem.getId()), (boldFontItem.getSelect() == 1) ? true : false);
				m_osmpSubtitle.setSubtitleFontBold(bold);
                Log.d(LOG_TAG, "UIPlayer setSubtitleFontBold: " + bold);
            }

			OptionItem subtitleItalicFontEnableItem = m_appBehavior
					.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_ITALICFONT_ID.getValue());
			if (null != subtitleItalicFontEnableItem && subtitleItalicFontEnableItem.getSelect() == 1) {
                OptionItem italicFontItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETITALICFONT_ID.getValue());
                boolean italic = m_spMain.getBoolean(String.valueOf(italicFontItem.getId()), (italicFontItem.getSelect() == 1) ? true : false);

				m_osmpSubtitle.setSubtitleFontItalic(italic);
                Log.d(LOG_TAG, "UIPlayer setSubtitleFontItalic: " + italic);
            }
		} else {
			Log.d(LOG_TAG, "UIPlayer resetSubtitleParameter.");
		}
	}


	/**
	 * Applies only when a verification string exists. The DRM path is set to the app's native
	 * library path before the verification info, which is built from that string.
	 */
	private void checkDRMSetting() {
		if ( null == m_verificationString  || null == m_osmpConfiguration) {
			return;
		}
			
		String strDRMFilePath = TelviNexUtil.getUserNativeLibPath(m_context);
		m_osmpConfiguration.setDRMFilePath(strDRMFilePath);
		
		VOOSMPVerificationInfo verInfo = TelviNexUtil.createVerificationInfo(m_verificationString);
		m_osmpConfiguration.setDRMVerificationInfo(verInfo);
		
		Log.i(LOG_TAG, "App set DRM verificationString= " + m_verificationString);
	}
	
	/**
	 * Returns push progressive download when its option is 1, and auto-detect otherwise. It runs
	 * twice per start: once in start and once through getPlayerOpenDuration.
	 */
	private VO_OSMP_SRC_FORMAT getPlayerSourceFormat() {
		VO_OSMP_SRC_FORMAT open_format = VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
		OptionItem push_pd_item = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEPUSHPD_ID.getValue());
		if (null != push_pd_item && push_pd_item.getSelect() == 1) {
			Log.d(LOG_TAG, "TelviNexPlayer enable pushPD:true");
			open_format = VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_FFSTREAMING_PUSHPD;
		}

		return open_format;
	}
	
	/**
	 * Builds the open parameters: the decoder flags always, and a duration only when
	 * getPlayerOpenDuration returns something other than -1.
	 */
	private VOOSMPOpenParam getPlayerOpenParam() {
		VOOSMPOpenParam param = new VOOSMPOpenParam();
		
		// Must run before the OR below, because the decoder fields are null until it assigns them.
		checkPlayerDecodertype();
					
		// The video and audio decoder values are combined with a bitwise OR into one decoder-type
		// field for the open.
		param.setDecoderType(m_videoDecoderType.getValue() | m_audioDecoderType.getValue());
		Log.d(LOG_TAG, "TelviNexPlayer set videoDecoderType: " + m_videoDecoderType + ", set audioDecoderType: " + m_audioDecoderType);
		
	
		long duration = getPlayerOpenDuration();
		if (-1 != duration) {
			param.setDuration(duration);
			Log.d(LOG_TAG, "TelviNexPlayer setOpenDuration:" + duration);
		}
		
		return param;
	}
	
	/**
	 * Later steps override earlier ones. Options are read first, then a pending codec failure
	 * forces software for both decoders and clears the flag. Last, on devices whose
	 * Build.MANUFACTURER equals the tested string (case ignored), video is switched to MediaCodec
	 * even after that fallback.
	 */
	private void checkPlayerDecodertype() {
		OptionItem AudioDecodeItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_AUDIODECODERTYPE_ID.getValue());
		// Both decoder items are used without null tests, so the options must define them.
		m_audioDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.valueOf(AudioDecodeItem.getSelect());
						
		OptionItem VideoDecodeItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_VIDEODECODERTYPE_ID.getValue());
		m_videoDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.valueOf(VideoDecodeItem.getSelect());
			
		if (m_bIsHWCodecNotSupport) {
			m_audioDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW;
			m_videoDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW;
			m_bIsHWCodecNotSupport = false;
		}

		if (Build.MANUFACTURER.equalsIgnoreCase("OnePlus")) {
			m_videoDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_MEDIACODEC;
		}
	}
	
	/**
	 * -1 means no duration is set, and it is returned whenever the format is not push progressive
	 * download. Example: a stored "5000" gives 5000. An empty or non-numeric stored value leaves
	 * -1.
	 */
	private long getPlayerOpenDuration() {
		long duration = -1;
		if (getPlayerSourceFormat() != VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_FFSTREAMING_PUSHPD) {
			return duration;
		}
		
		OptionItem pushPD_Duration_Item = m_appBehavior
				.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETPUSHPDOPENDURATION_ID.getValue());
		// Preferences take priority; the item's first list value is the default. That item must
		// exist when push progressive download is on.
		String storedValue = m_spMain.getString(String.valueOf(pushPD_Duration_Item.getId()), String.valueOf(pushPD_Duration_Item.getValueListItem(0).getValue()));
		if (storedValue == null || storedValue.length() == 0) {
			return duration;
		}

        try {
            duration = Long.parseLong(storedValue);
        } catch (NumberFormatException e) {
            Log.d(LOG_TAG, "Input invalid value.");
            e.printStackTrace();
        }

		return duration;
	}
	
	/**
	 * Reads an int for the option from preferences, falling back to the item's first list value. A
	 * parse failure returns -1, which callers cannot tell apart from a stored -1. The item must
	 * exist.
	 */
	private int getOptionItemIntValue(AppBehaviorManagerImpl.OPTION_ID option) {
        OptionItem item = m_appBehavior.getOptionItemByID(option.getValue());
        String storedValue = m_spMain.getString(String.valueOf(item.getId()),
                String.valueOf(item.getValueListItem(0).getValue()));
        int value;
        try {
            value = Integer.parseInt(storedValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            value = -1;
        }
        return value;
    }
	
	/**
	 * Always the same instance; it can act on a player only after createPlayer has bound one.
	 */
	public APPCommonPlayerAssetHelper getAssetHelper() {
		return m_appAssetHelper;
    }
}
