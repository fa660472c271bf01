/*
 * Base activity for the app's screens. In onCreate it copies the settings, database and service
 * references from the App object and registers with the shared event bus. Bus messages reach
 * handleMessage, which shows dialogs or refreshes the drawer's login items. It also runs the
 * navigation drawer, toolbar, cast controls and recording toggles. Recording toggles go through
 * login and license checks, then through setRequestSentStatus, and then to the recording service.
 * Drawer and toolbar features work only after a subclass has set its layout and called
 * initializeDrawer or initializeToolbar, because both look up their views by id.
 */
package com.valtavo.matkatv.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.Settings;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.data.ProgramStatus;
import com.valtavo.matkatv.db.DatabaseHelper;
import com.valtavo.matkatv.service.CMoreService;
import com.valtavo.matkatv.service.CastService;
import com.valtavo.matkatv.service.CategoryService;
import com.valtavo.matkatv.service.ChannelService;
import com.valtavo.matkatv.service.EpgService;
import com.valtavo.matkatv.service.Html5Service;
import com.valtavo.matkatv.service.HybrisService;
import com.valtavo.matkatv.service.LogService;
import com.valtavo.matkatv.service.NotificationService;
import com.valtavo.matkatv.service.RecordingService;
import com.valtavo.matkatv.service.RegistrationService;
import com.valtavo.matkatv.service.RuutuService;
import com.valtavo.matkatv.service.TopProgramService;
import com.valtavo.matkatv.service.ViaplayService;
import com.valtavo.matkatv.service.WebService;
import com.valtavo.matkatv.service.model.Notification;
import com.valtavo.matkatv.service.network.ServerApi;
import com.valtavo.matkatv.util.ActivityUtils;
import com.valtavo.matkatv.util.DialogUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.RecordingUtil;
import com.valtavo.matkatv.util.ServerHost;
import com.valtavo.matkatv.util.StringUtil;
import com.valtavo.matkatv.util.Util;
import com.google.android.gms.cast.framework.CastButtonFactory;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Implementing Handler.Callback is what lets eventBus.addCallback(this) deliver bus messages to
 * handleMessage.
 */
public abstract class BaseActivity extends AppCompatActivity implements Handler.Callback {

	private static final String LOG_TAG = BaseActivity.class.getSimpleName();
	protected static final EventBus eventBus = EventBus.getInstance();
	/**
	 * Diagonal size in inches; isTablet compares the computed screenSize against it, and 8.0 or
	 * more counts as a tablet.
	 */
	private static final double TABLET_SCREEN_LIMIT = 8;
	protected Settings settings;
	protected NotificationService notificationService;
	protected EpgService epgService;
	protected RegistrationService registrationService;
	protected RuutuService ruutuService;
	public CMoreService cmoreService;
	protected ViaplayService viaplayService;
	protected HybrisService hybrisService;
	protected CategoryService categoryService;
	protected TopProgramService topProgramService;
	protected ChannelService channelService;
	public LogService logService;
	protected Html5Service htmlService;
	protected RecordingService recordingService;
	public DatabaseHelper database;
	protected WebService webService;
	protected ServerApi serverApi;
	private CastService castService;
	/**
	 * Handler returned when registering with the bus; onDestroy needs it to unregister this
	 * activity.
	 */
	private Handler ebHandler = null;
	/**
	 * Starts true and is cleared in onCreate and onResume. While it is set, handleMessage and the
	 * showAlertDialog methods do nothing.
	 */
	protected boolean isPaused = true;
	/**
	 * Static, so every activity in the process shares it; a value of 0 means isTablet has not
	 * measured the display yet.
	 */
	protected static double screenSize;
	private NavigationView navigationView;
	/**
	 * Disposed in onDestroy together with the rest of the activity's teardown.
	 */
	private CompositeDisposable compositeDisposable = new CompositeDisposable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast holds only if the manifest's application class is App; otherwise this throws
		// ClassCastException.
		App app = (App) getApplication();
		settings = app.settings;
		database = app.database;
		notificationService = app.notificationService;
		epgService = app.epgService;
		registrationService = app.registrationService;
		ruutuService = app.ruutuService;
		cmoreService = app.cmoreService;
		viaplayService = app.viaplayService;
		hybrisService = app.hybrisService;
		categoryService = app.categoryService;
		topProgramService = app.topProgramService;
		channelService = app.channelService;
		logService = app.logService;
		htmlService = app.htmlService;
		recordingService = app.recordingService;
		webService = app.webService;
		serverApi = app.serverApi;
		// Registered before any message can arrive, so events raised during start-up, such as
		// loaded notifications, reach this activity.
		ebHandler = eventBus.addCallback(this);
		// The first screen of a start loads the operator's messages; they come back as event 1.
		if (isTaskRoot()) {
			notificationService.loadNotifications();
		}
		isPaused = false;
		// Fetched last, but dispatchKeyEvent and the cast setup methods depend on it, so those
		// must not run before onCreate.
		castService = CastService.getInstance(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the bus from delivering messages to a destroyed activity through the
		// stored handler.
		eventBus.removeCallback(ebHandler);
		if (compositeDisposable != null) {
			compositeDisposable.dispose();
		}
		if (navigationView != null) {
			// Dropping the listener lets the navigation view release its reference to this
			// activity.
			navigationView.setNavigationItemSelectedListener(null);
		}
		navigationItemSelectedListener = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login state may have changed on another screen, so the drawer's login and user items are
		// refreshed on every resume.
		updateDrawerLoginButton();
		updateDrawerSelection();
		isPaused = false;
		// Channels are reloaded only for logged-in users.
		if (settings.isUserLoggedIn()) {
			channelService.loadChannels(false);
		}
	}

	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Back closes an open drawer first and only leaves the screen when the drawer is already
		// closed; layouts without a drawer go straight to the default behaviour.
		if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// When cast is available, the cast context sees volume keys first. Only if it does not
		// consume the event does normal dispatch run.
		if (castService.isCastAvailable()) {
			return castService.getCastContext()
					.onDispatchVolumeKeyEventBeforeJellyBean(event)
					|| super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The order must match the drawer menu's items, because updateDrawerSelection uses the
	 * position in this array as the menu item index. For example, LiveTvActivity at index 0 checks
	 * the first menu item. Entries with a suffix match only when getSimpleName returns that
	 * combined string.
	 */
	private static final String[] drawerActivities = {
			LiveTvActivity.class.getSimpleName(),
			RecordingsActivity.class.getSimpleName(),
			FavoritesActivity.class.getSimpleName(),
			ProgramGuideActivity.class.getSimpleName(),
			CategoriesActivity.class.getSimpleName(),
			FeaturedCategoriesActivity.class.getSimpleName(),
			VodActivity.class.getSimpleName() + "rental",
			VodActivity.class.getSimpleName() + "library",
			CMoreActivity.class.getSimpleName(),
			VodActivity.class.getSimpleName() + "cmore",
			ViaplayActivity.class.getSimpleName(),
			VodActivity.class.getSimpleName() + "cirkus",
			RuutuActivity.class.getSimpleName(),
			SearchActivity.class.getSimpleName(),
			HelpActivity.class.getSimpleName(),
			UserActivity.class.getSimpleName(),
			WelcomeActivity.class.getSimpleName()
	};
	/**
	 * Only installed by initializeDrawer. Tapping the item that is already checked, which is the
	 * current screen, skips navigation and just closes the drawer.
	 */
	protected NavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener = item -> {
		if (!item.isChecked()) {
			switch (item.getItemId()) {
			case R.id.nav_live_tv:
				// Live TV and the program guide are started for a result, so their outcome returns
				// to this activity's onActivityResult with request code 9001.
				startActivityForResult(new Intent(this, LiveTvActivity.class), 9001);
				break;
			case R.id.nav_recordings:
				startActivity(new Intent(this, RecordingsActivity.class));
				break;
			case R.id.nav_favorites:
				startActivity(new Intent(this, FavoritesActivity.class));
				break;
			case R.id.nav_categories:
				startActivity(new Intent(this, CategoriesActivity.class));
				break;
			case R.id.nav_top_20:
				startActivity(new Intent(this, FeaturedCategoriesActivity.class));
				break;
			case R.id.nav_program_guide:
				startActivityForResult(new Intent(this, ProgramGuideActivity.class), 9001);
				break;
			case R.id.nav_rental:
				String rentalUrl = getString(R.string.vod_library_path_sfanytime);
				startVodLibraryActivity(rentalUrl, "rental");
				break;
			case R.id.nav_library_ruutu:
				startActivity(new Intent(this, RuutuActivity.class));
				break;
			case R.id.nav_library_cmore_vod:
				startActivity(new Intent(this, CMoreActivity.class));
				break;
			case R.id.nav_library_cmore:
				String cmoreUrl = getString(R.string.vod_library_path_cmore);
				startVodLibraryActivity(cmoreUrl, "cmore");
				break;
			case R.id.nav_library_viasat:
				startActivity(new Intent(this, ViaplayActivity.class));
				break;
			case R.id.nav_library_cirkus:
				String cirkusUrl = getString(R.string.vod_library_path_cirkus);
				startVodLibraryActivity(cirkusUrl, "cirkus");
				break;
			case R.id.nav_search:
				startActivity(new Intent(this, SearchActivity.class));
				break;
			case R.id.nav_help:
				startActivity(new Intent(this, HelpActivity.class));
				break;
			case R.id.nav_login:
				startActivity(new Intent(this, WelcomeActivity.class));
				break;
			case R.id.nav_user_data:
				startActivity(new Intent(this, UserActivity.class));
				break;
			}
			// Every screen except LiveTvActivity finishes after navigating, so the new screen
			// replaces it. The live TV screen stays underneath whatever is opened from it.
			if (!(this instanceof LiveTvActivity)) {
				finish();
			}
		}
		// The drawer is assumed present here, since this listener is only attached when
		// initializeDrawer found the drawer layout.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	};

	@Override
	public boolean handleMessage(Message message) {
		Log.v(LOG_TAG, "Handle message: " + message);
		// Returning false while paused or finishing leaves the message unhandled, so no dialog is
		// built on a screen the user cannot see.
		if (isPausedOrFinishing()) {
			return false;
		}
		switch (message.what) {
		// Besides the dialog, the login item is refreshed, because the failed login leaves the
		// user logged out.
		case EventBus.LOGIN_TOO_MANY_SESSIONS:
			AlertDialog.Builder tooManySessions = new AlertDialog.Builder(this);
			tooManySessions.setMessage(R.string.login_too_many_sessions);
			tooManySessions.setPositiveButton(android.R.string.ok, null);
			DialogUtil.showAlertDialog(tooManySessions.create());
			updateDrawerLoginButton();
			return true;
		// These events change only the login state, so the only reaction is to toggle the drawer's
		// login and user items.
		case EventBus.LOGIN_SUCCESS:
		case EventBus.LOGIN_AUTH_FAIL:
		case EventBus.LOGIN_NETWORK_FAIL:
		case EventBus.LOGOUT_NETWORK_FAIL:
		case EventBus.LOGOUT_SUCCESS:
		case EventBus.LICENSE_UPDATE_SUCCESS:
		case EventBus.LOGIN_DIALOG_CANCELED:
			updateDrawerLoginButton();
			return true;
		case EventBus.RECORD_PROGRAM_FAIL:
			// When online, the user is offered a jump to the recordings screen. CLEAR_TOP with
			// SINGLE_TOP reuses an existing recordings screen instead of stacking another one.
			// When offline, a message appears only in airplane mode; otherwise the failure is
			// silent.
			if (ActivityUtils.isOnline(this)) {
				AlertDialog.Builder recordingUpdateError = new AlertDialog.Builder(this);
				recordingUpdateError.setMessage(R.string.message_application_not_sync_with_server);
				recordingUpdateError.setTitle(R.string.message_title);
				recordingUpdateError.setPositiveButton(R.string.records_update, (arg0, arg1) -> {
					Intent recordingSynch = new Intent(getApplicationContext(), RecordingsActivity.class);
					recordingSynch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(recordingSynch);
				});
				recordingUpdateError.setNegativeButton(android.R.string.cancel, null);
				recordingUpdateError.create()
						.show();
			} else {
				if (Util.isAirplaneMode(getApplicationContext())) {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(getString(R.string.application_name));
					alert.setMessage(R.string.error_record_program_fail_flight_mode);
					alert.setPositiveButton(android.R.string.ok, null);
					alert.create()
							.show();
				}
			}
			return true;
		case EventBus.RECORD_PROGRAM_NOT_ENOUGH_SPACE:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.application_name));
			alert.setMessage(R.string.error_not_enough_space);
			alert.setPositiveButton(android.R.string.ok, null);
			alert.create()
					.show();
			return true;
		// A completed load and an explicit request both end in showNotifications, which shows
		// whatever the notification service currently holds.
		case EventBus.GET_NOTIFICATIONS_SUCCESS:
		case EventBus.SHOW_NOTIFICATIONS:
			showNotifications();
			return true;
		case EventBus.SERVER_FATAL_ERROR:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.application_name);
			builder.setMessage(R.string.error_network);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setIcon(android.R.drawable.stat_sys_warning);
			builder.create()
					.show();
			return true;
		}
		// Message types not listed are left for other callbacks on the bus.
		return false;
	}

	/**
	 * Subclasses may override this; updateDrawerSelection uses it to find the drawer item to
	 * check.
	 */
	protected String getSimpleName() {
		return getClass().getSimpleName();
	}

	/**
	 * A null program is ignored. A missing login or license stops the toggle and sends the user to
	 * login, account creation or product details instead.
	 */
	public void toggleRecording(final View view, final Program program) {
		if (program == null) {
			return;
		}
		if (!settings.isUserLoggedIn() || !settings.isLicenseValid()) {
			makeRecordUnavailableMessage();
			return;
		}
		// New, failed and non-continuous recordings are toggled directly. A continuous recording
		// instead asks whether to stop repeating it, which keeps it with the continuous flag
		// cleared, or to cancel it, which deletes it. Each path marks the request as sent before
		// calling the recording service.
		if (program.getStatus() == ProgramStatus.NULL || (program.getStatus() == ProgramStatus.RECORDINGFAILED)
				|| (!program.isContinuousRecord())) {
			setRequestSentStatus(program, view);
			recordingService.toggleRecord(program);
		} else {
			DialogInterface.OnClickListener onClickStopRecording = (dialog, which) -> {
				program.setContinuousRecord(false);
				database.updateRecording(program);
				setRequestSentStatus(program, view);
				recordingService.updateRecording(program, false);
			};
			DialogInterface.OnClickListener onClickCancelRecording = (dialog, which) -> {
				setRequestSentStatus(program, view);
				recordingService.deleteRecording(program, false);
			};
			showAlertDialog(getString(R.string.message_remove_cont, program.getTitle()),
					getString(R.string.message_remove_cont_yes_button), onClickStopRecording,
					getString(R.string.message_remove_cont_no_button), onClickCancelRecording);
		}
	}

	/**
	 * Converts the pixel size to inches with the per-axis dpi, then takes the diagonal rounded to
	 * one decimal. Example: 1200×1920 px at 240 dpi gives 5 × 8 in; √(25 + 64) = 9.43, and
	 * round(94.3) = 94, so the size is 9.4, which is at least 8 and counts as a tablet. The
	 * diagonal does not change with orientation, so caching it is enough.
	 */
	protected boolean isTablet() {
		if (screenSize == 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			int height = dm.heightPixels;

			double wi = width / dm.xdpi;
			double hi = height / dm.ydpi;
			double x = Math.pow(wi, 2);
			double y = Math.pow(hi, 2);
			double screenInches = Math.round(Math.pow(x + y, 0.5) * 10);
			screenSize = screenInches / 10;
		}
		return screenSize >= TABLET_SCREEN_LIMIT;
	}

	/**
	 * Requires a layout containing toolbar, drawer_layout and nav_view. syncState matches the
	 * toolbar's drawer icon to the drawer's current open or closed state.
	 */
	protected void initializeDrawer() {
		initializeToolbar();
		Toolbar toolbar = findViewById(R.id.toolbar);
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();
		navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(navigationItemSelectedListener);
		updateDrawerLoginButton();
	}

	protected void initializeToolbar() {
		initializeToolbar(false);
	}

	/**
	 * The logo is always shown; the caller decides only whether the up arrow appears.
	 */
	protected void initializeToolbar(boolean displayHomeAsUpEnabled) {
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayShowHomeEnabled(true);
			ab.setLogo(R.drawable.dnatv);
			ab.setDisplayUseLogoEnabled(true);
			ab.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
		}
	}

	protected void setupCastButton(Menu menu, int buttonMenuItemId) {
		// Without cast support the menu item keeps the state the menu resource gives it; only with
		// cast is it enabled and bound as a media route button.
		if (castService.isCastAvailable()) {
			MenuItem item = menu.findItem(buttonMenuItemId);
			item.setEnabled(true);
			CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, buttonMenuItemId);
		}
	}

	protected void setupCastMiniController() {
		ViewStub castMiniControllerContainer = findViewById(R.id.cast_mini_controller);
		// The null check lets screens whose layout has no mini-controller stub call this without
		// harm.
		if (castService.isCastAvailable() && castMiniControllerContainer != null) {
			castMiniControllerContainer.inflate();
		}
	}

	protected boolean isPausedOrFinishing() {
		return isPaused || isFinishing();
	}

	public void startVodLibraryActivity(String library, final String libraryId) {
		Uri.Builder urlBuilder = new Uri.Builder();
		// The changing rnd parameter, the current time in milliseconds, makes every library URL
		// distinct. The built URL is then passed through ServerHost.url.
		urlBuilder.scheme("https").authority("tv.operator.example")
				.appendEncodedPath("html5").appendEncodedPath(library)
				.appendQueryParameter("rnd", String.valueOf(System.currentTimeMillis()));
		String url = ServerHost.url(urlBuilder.toString());
		Log.d(LOG_TAG, "Library url: " + url);
		Intent videoActivity = new Intent(this, VodActivity.class);
		videoActivity.putExtra("", url);
		// The library id is one of the suffixes used in drawerActivities, such as rental, cmore or
		// cirkus.
		videoActivity.putExtra("library_id", libraryId);
		startActivity(videoActivity);
	}

	public void showLoginOrCreateAccountDialog(int message) {
		final BaseActivity activity = this;
		// Confirming opens the welcome screen; cancelling or tapping outside just dismisses the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.details_dialog_title)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(R.string.details_dialog_confirm, (dialog, which) -> {
					activity.startActivity(new Intent(activity, WelcomeActivity.class));
				})
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
		AlertDialog recordingAlert = builder.create();
		DialogUtil.showAlertDialog(recordingAlert);
	}

	protected void setRequestSentStatus(final Program program, final View view) {
		// The status change goes on a copy, so the caller's program keeps its own status. The copy
		// is what gets stored and drawn.
		final Program tempProgram = new Program(program);
		tempProgram.setStatusHigh(ProgramStatus.REQUEST_SENT);
		// The database write runs at once, before the request goes out, so that the server's answer
		// is stored after it; the view update happens on the main thread after it completes. With
		// a null view, only the database is updated.
		Completable.fromAction(() -> database.updateRecording(tempProgram))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new CompletableObserver() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onComplete() {
						if (view != null) {
							RecordingUtil.updateRecordStatus(tempProgram, view);
						}
					}

					@Override
					public void onError(Throwable e) {
						Log.e(LOG_TAG, "Failed to update recording", e);
					}
				});
	}

	public void showAlertDialog(String message) {
		// Skipped while paused or finishing, so the dialog is never attached to a screen that is
		// not visible. The message goes through StringUtil.toSpannableString before display.
		if (isPausedOrFinishing()) {
			return;
		}
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.application_name);
		alertDialog.setMessage(StringUtil.toSpannableString(message));
		alertDialog.setPositiveButton(android.R.string.ok, null);
		DialogUtil.showAlertDialog(alertDialog.create());
	}

	public void showAlertDialog(String message, String positiveMessage,
								DialogInterface.OnClickListener onClickListenerPositive, String negativeMessage,
								DialogInterface.OnClickListener onClickListenerNegative) {
		if (isPausedOrFinishing()) {
			return;
		}
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.message_title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(positiveMessage, onClickListenerPositive);
		alertDialog.setNegativeButton(negativeMessage, onClickListenerNegative);
		DialogUtil.showAlertDialog(alertDialog.create());
	}

	/**
	 * Same as the public variant, but with string resource ids; only makeRecordUnavailableMessage
	 * uses it.
	 */
	private void showAlertDialog(int messageId, int positiveMessageId,
								 DialogInterface.OnClickListener onClickListenerPositive, int negativeMessageId,
								 DialogInterface.OnClickListener onClickListenerNegative) {
		if (isPausedOrFinishing()) {
			return;
		}
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.message_title);
		alertDialog.setMessage(messageId);
		alertDialog.setPositiveButton(positiveMessageId, onClickListenerPositive);
		alertDialog.setNegativeButton(negativeMessageId, onClickListenerNegative);
		DialogUtil.showAlertDialog(alertDialog.create());
	}

	private void updateDrawerSelection() {
		NavigationView nav = findViewById(R.id.nav_view);
		if (nav != null) {
			String activity = getSimpleName();
			// If the current screen is not listed, no item is checked, and the checked state the
			// menu already has is kept.
			int index = Arrays.asList(drawerActivities)
					.indexOf(activity);
			if (index != -1) {
				nav.getMenu()
						.getItem(index)
						.setChecked(true);
			}
		}
	}

	private void updateDrawerLoginButton() {
		NavigationView nav = findViewById(R.id.nav_view);
		// Layouts without a navigation view skip this. Otherwise exactly one of the login and user
		// items is visible, chosen by login state.
		if (nav != null) {
			MenuItem login = nav.getMenu()
					.findItem(R.id.nav_login);
			MenuItem user = nav.getMenu()
					.findItem(R.id.nav_user_data);
			boolean isLoggedIn = settings.isUserLoggedIn();
			login.setVisible(!isLoggedIn);
			user.setVisible(isLoggedIn);
		}
	}

	private void makeRecordUnavailableMessage() {

		// A user who is not logged in is offered account creation or login. A logged-in user
		// without a valid license is sent to the product details screen for a fixed product id,
		// with details_available set to false. If both checks pass, nothing happens.
		if (!settings.isUserLoggedIn()) {
			final BaseActivity activity = this;
			DialogInterface.OnClickListener onClickListenerPositive = (dialog, which) -> activity
					.startActivity(new Intent(activity, AccountActivationActivity.class));

			DialogInterface.OnClickListener onClickListenerNegative = (dialog, which) -> activity
					.startActivity(new Intent(activity, WelcomeActivity.class));

			showAlertDialog(R.string.message_not_logged_in_recording, R.string.message_create_account_button,
					onClickListenerPositive, R.string.message_log_in_button, onClickListenerNegative);
		} else if (!settings.isLicenseValid()) {
			Intent intent = new Intent(this, ProductDetailsActivity.class);
			intent.putExtra("hybris_id", "TLNS2");
			intent.putExtra("details_available", false);
			startActivity(intent);
		}
	}

	private void showNotifications() {
		// Each notification gets its own dialog, so several notifications appear as stacked
		// dialogs, the last one on top.
		for (final Notification notification : notificationService.getNotifications()) {
			View view = View.inflate(this, R.layout.dialog_notification, null);
			final CheckBox checkBox = view.findViewById(R.id.notification_checkbox);
			final TextView messageView = view.findViewById(R.id.notification_message);
			AlertDialog.Builder notificationDialog = new AlertDialog.Builder(this);
			notificationDialog.setTitle(R.string.application_name);
			notificationDialog.setView(view);

			// A scrolling movement method lets long messages scroll inside the dialog, and turning
			// off clicks keeps taps from acting on the text.
			messageView.setMovementMethod(new ScrollingMovementMethod());
			messageView.setClickable(false);
			messageView.setLongClickable(false);
			messageView.setText(notification.message);

			notificationDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> {
				// Only a checked box stores a time; otherwise the settings keep their previous
				// value. For example, a notification timed at 1000 ms stores 2000 ms.
				if (checkBox.isChecked()) {
					// store a time one second past the acknowledged notification
					settings.setNotificationLastUpdateAt(notification.getTime()
							.getTime() + TimeUnit.SECONDS.toMillis(1));
				}
			});
			notificationDialog.create()
					.show();
		}
	}

}
