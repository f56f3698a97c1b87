package com.pelmevex.android.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.pelmevex.android.adviewfuncs.DelegateFuncs;
import com.pelmevex.android.adviewfuncs.DisplayHost;
import com.pelmevex.android.adviewfuncs.Orientation;
import com.pelmevex.android.adviewfuncs.VideoFuncs;
import com.pelmevex.android.player.PelmeVexVideoView;
import com.pelmevex.android.player.PlaybackListener;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.scripting.ScriptManager;
import com.pelmevex.android.trackers.OfflineMetrics;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.viewability.Moat;
import com.pelmevex.android.viewability.VolumeContentObserver;
import com.pelmevex.android.viewability.iAS;
import com.pelmevex.android.workflow.AdState;

import java.util.HashMap;

/**
 * The lint suppression covers the setJavaScriptEnabled(true) call in initWebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdViewActivity extends Activity implements DisplayHost {

	public static final int ERROR_SURFACE_HAS_BEEN_RELEASED = 0;

	/**
	 * Bundle keys written by onSaveInstanceState; onCreate reads back the finished flag and the
	 * playback time.
	 */
	private static final String KEY_CURRENT_PLAYBACK_TIME = "current-playback-time";
	private static final String KEY_PLAYBACK_FINISHED = "playback-finished";
	private static final String KEY_IS_PLAYING = "is-playing";

	/**
	 * Keys of the session map built by getMapSession; the MOAT and IAS names are also the intent
	 * extras read in onCreate.
	 */
	private static final String OPTOUT_KEY = "trk";
	private static final String UDID_KEY = "udid";
	private static final String SID_KEY = "sid";
	private static final String LAT_KEY = "lat";
	private static final String LONG_KEY = "long";
	private static final String APPID_KEY = "appid";
	private static final String BUNDLE_KEY = "bundleIdentifier";
	private static final String CARRIER_KEY = "carrier";
	private static final String MODEL_KEY = "model";
	private static final String MANU_KEY = "manu";
	private static final String OSVER_KEY = "osver";
	private static final String SDKVER_KEY = "sdkver";
	private static final String VIBRATE_KEY = "vibrate";
	private static final String CAMERA_KEY = "camera";
	private static final String CALENDAR_KEY = "calendar";
	private static final String OFFLINE_METRICS = "offlineMetrics";
	private static final String SDK_BUILD_NUM = "sdkBuildNum";
	private static final String PUBLIC_IP_ADDRESS = "public_ip_address";
	private static final String IAS = "ias";
	private static final String MOAT = "moat";
	private static final String IS_NATIVE_VIDEO = "isNativeVideo";

	/**
	 * Converts the video view's milliseconds to the seconds reported to the page, for example 2500
	 * ms / 1000 = 2.5 s.
	 */
	private static final int TIME_FACTOR = 1000;

	private Moat moat;
	private iAS iAS;
	private FrameLayout rootLayout;
	private RelativeLayout relativeLayout;
	private WebView webView;
	private PelmeVexVideoView videoView;
	private PelmeVexWebViewClient client;

	private int seekTime = 0;

	/**
	 * Last position reported to the page by getCurrentPlaybackTime, in milliseconds; play and
	 * onWindowFocusChanged use it as a seek target.
	 */
	private int lastCurrentPlaybackTime = 0;
	/**
	 * Written and read both on the UI thread and on other threads (play posts to the UI thread
	 * from its caller's thread; the notify helpers run on new threads), hence volatile.
	 */
	private volatile int currentPlaybackTime;
	private volatile boolean playbackFinished;
	private volatile int controlStyle;
	private volatile int x;
	private volatile int y;
	private volatile int width;
	private volatile int height;
	/**
	 * Codes set by the PlaybackListener: 0 stopped, 1 playing, 2 paused, 4 seeking forward, 5
	 * seeking backward.
	 */
	private volatile int playbackState;
	private volatile int duration;

	private String videoUrl;
	/**
	 * Resolved from the "adunit" extra by getAdController; it stays null when the activity is
	 * being finished.
	 */
	private AdState ad;

	/**
	 * Stays false until the first onResume, so the initial resume is not reported to the page as a
	 * return to the foreground.
	 */
	private boolean firstResume = false;
	private VolumeContentObserver contentObserver;

	private boolean mOnFocusFlag = false;
	/**
	 * True once play has put the video view into relativeLayout; audio files leave it false, so
	 * each play re-adds and restarts the view.
	 */
	private boolean mVideoViewAdded = false;
	/**
	 * Set by newPlayer for an empty URL or an .mp3 extension.
	 */
	private boolean mVideoViewAudioFile = false;

	private boolean closingAd = false;

	private boolean backButtonEnabled = false;
	private boolean backPressed = false;
	private boolean boundToService;
	/**
	 * Set by both close paths so that notifyPlayerPlaybackDidFinish also collapses the video
	 * frame; onResume clears it.
	 */
	private boolean mCloseVideo;
	
	private boolean offlineMetric;
	private boolean nativeVideo, isMoatEnabled, isIASEnabled;
	
	private int lastOrientation = -1;
	private boolean changedOrientation = false;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs a process-wide default handler: an uncaught exception on any thread now kills
		// the whole process (see ExceptionHandler).
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		Bundle extras = getIntent().getExtras();
		// Feature flags from the intent. Moat tracking defaults to on; iAS, offline metrics and
		// native video default to off.
		offlineMetric = extras.getBoolean("offlineMetric", false);
		nativeVideo = extras.getBoolean("nativeVideo", false);
		isMoatEnabled = extras.getBoolean(MOAT, true);
		isIASEnabled = extras.getBoolean(IAS, false);
		mVideoViewAdded = false;
		mVideoViewAudioFile = false;
		mOnFocusFlag = false;
		// Registers this instance before the page loads, so the delegate and video function
		// objects route their calls here.
		DelegateFuncs.setDisplayHost(this);
		VideoFuncs.setDisplayHost(this);
		Loggy.activity("onCreate");

		// Retrive ad controller
		getAdController();
		if (ad == null) {
			// getAdController has finished the screen: there is no ad to show
			return;
		}

		// A fresh launch starts at zero; a recreated activity restores what onSaveInstanceState
		// wrote.
		if (savedInstanceState == null) {
			playbackFinished = false;
			currentPlaybackTime = 0;
		} else {
			playbackFinished = savedInstanceState
					.getBoolean(KEY_PLAYBACK_FINISHED);
			currentPlaybackTime = savedInstanceState
					.getInt(KEY_CURRENT_PLAYBACK_TIME);
		}

		changedOrientation = false;
		
		// The trackers must exist before initWebView, which starts the iAS session, and before any
		// video listener uses them.
		moat = new Moat(this);
		iAS = new iAS(this, nativeVideo);

		// On a new instance webView is still null, so the UI, the trackers and the volume observer
		// are set up once per activity.
		if (webView == null) {
			createUI();
			initWebView();
			if (moat != null) {
				moat.startMoatAnalytics(isMoatEnabled);
				if (nativeVideo) {
					moat.createVideoTracker();
				}
			}

			contentObserver = new VolumeContentObserver(new Handler(), this);
			contentObserver.registerService();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_PLAYBACK_FINISHED, playbackFinished);

		if (videoView != null)
			outState.putBoolean(KEY_IS_PLAYING, videoView.isPlaying());

		// A finished video saves 0, so recreation does not seek to the end again.
		if (playbackFinished) {
			outState.putInt(KEY_CURRENT_PLAYBACK_TIME, 0);
		} else {
			Loggy.activity("onPauseSaveInstance = " + currentPlaybackTime);
			outState.putInt(KEY_CURRENT_PLAYBACK_TIME, currentPlaybackTime);
		}

	}
	
	/**
	 * Each notify helper returns at once and runs its JavaScript call on a new thread, so events
	 * from different helpers may reach the page in any order.
	 */
	private void notifyOnWillClose()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				onOnWillClose();
			}
		}).start();
	}

	private void notifyPlayerDurationAvailable() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Only this notifier catches and logs exceptions from its call.
				try {
					playerDurationAvailable();
				} catch (Exception e) {
					Loggy.activity("error : in notifyPlayerDuration", e);
				}
			}
		}).start();
	}

	private void notifyPlayerPlaybackDidFinish() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				playerPlaybackDidFinish();
				// After the page is told playback ended, a close path's mCloseVideo also sends a
				// 0×0 frame, which hides the video view.
				if (mCloseVideo) {
					setupVideoViewPosition(0, 0, 0, 0);
				}

			}
		}).start();
	}

	private void notifyPlayerPlaybackStateDidChange() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				playerPlaybackStateDidChange();
			}
		}).start();
	}

	private void notifyOrientationDidChange(final int orientation, final int width, final int height) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				orientationDidChange(orientation, width, height);
			}
		}).start();
	}

	private void notifyApplicationWillEnterForeground() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				applicationWillEnterForeground();
			}
		}).start();
	}

	private void notifyApplicationDidEnterBackground() {
		Loggy.activity("Did Enter background");
		new Thread(new Runnable() {

			@Override
			public void run() {
				applicationDidEnterBackground();
			}
		}).start();
	}

	/**
	 * Passes the captured image's URI, or the markers "error" or "null", to the page's
	 * onShouldRotateToOrientation handler.
	 */
	private void notifyPhotoCaptured(final String image) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				shouldRotateToOrientation(image);
			}
		}).start();
	}

	/**
	 * Called after a direct calendar insert; it invokes the page's onOrientationWillChange
	 * handler.
	 */
	private void notifyCalendarEvent() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				orientationWillChange();
			}
		}).start();
	}

	/**
	 * Any missing intent, extras, "adunit" key or unknown zone calls finish() and leaves ad null.
	 * finish() does not stop onCreate, which is why onCreate checks ad itself.
	 */
	private void getAdController() {
		Intent intent = getIntent();
		if (intent == null) {
			Loggy.activity("finish: intent is null");
			finish();
			return;
		}
		Bundle extras = intent.getExtras();
		if (extras == null) {
			Loggy.activity("finish: intent.getExtras is null");
			finish();
			return;
		}

		if (!extras.containsKey("adunit")) {
			Loggy.activity("finish: intent.getExtras.containsKey(AD_UNIT) is null");
			finish();
			return;
		}

		String zone = extras.getString("adunit");
		ad = PelmeVex.getInstance().getByZone(zone);
		if (ad == null) {
			Loggy.activity("finish: adController is null");
			finish();
		}
	}

	public static ViewGroup.LayoutParams createMatchParentLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private ViewGroup.LayoutParams createWrapContentLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public FrameLayout getLayout() {
		return rootLayout;
	}

	@SuppressLint("NewApi")
	private void createUI() {
		rootLayout = new FrameLayout(getApplicationContext());
		rootLayout.setLayoutParams(createMatchParentLayoutParams());

		webView = new WebView(this);
		// Remote WebView debugging is enabled only for debuggable builds on KitKat or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		webView.setLayoutParams(createMatchParentLayoutParams());
		rootLayout.addView(webView);

		relativeLayout = new RelativeLayout(getApplicationContext());
		relativeLayout.setLayoutParams(createMatchParentLayoutParams());
		rootLayout.addView(relativeLayout);

		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Software rendering is applied only on API levels 11 through 15.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

		setContentView(rootLayout);
	}

	private void initWebView() {

		// Points ScriptManager at this WebView, so every execJS in this class runs in the ad page.
		ScriptManager.getInstance().setView(webView);
		client = new PelmeVexWebViewClient();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Log.d("Pelmevex web", "HTML5");
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings
					.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(client);
		webView.setWebChromeClient(new WebChromeClient());
		Loggy.activity("webView: " + webView);
		Loggy.activity("adController: " + ad);
		// The ad's local URL becomes the base URL, so relative resources in the HTML resolve
		// against it.
		String html = ad.getReplacedHtml();
		String baseURL = ad.getLocalUrl();
		
		 if (iAS != null) {
	            iAS.startiASSession(isIASEnabled);
	       }

		webView.loadDataWithBaseURL(baseURL, html, "text/html", "UTF-8", null);
	}

	/**
	 * Runs on the UI thread through newPlayer's delayed post. It reapplies the control style and
	 * frame stored by setControlStyle and setFrame, because those may arrive before the video view
	 * exists and are no-ops then.
	 */
	private void initVideoView() {
		Loggy.activity("initVideoView()");
		videoView = new PelmeVexVideoView(getApplicationContext());
		videoView.setLayoutParams(createWrapContentLayoutParams());

		setupVideoViewListener();

		videoView.setVideoURI(Uri.parse(videoUrl));

		setupVideoViewControlStyle(controlStyle);
		setupVideoViewPosition(x, y, width, height);

		// Swallow move events so the web view does not scroll
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only move events are swallowed; down and up still reach the web view, so taps
				// keep working.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});
	}

	private void setupVideoViewControlStyle(int controlStyle) {
		// Any nonzero style attaches a MediaController and forces a full-screen layout; 0 removes
		// the controls. Nothing happens without a video view.
		if (controlStyle != 0) {
			if (videoView != null) {
				videoView.setMediaController(new MediaController(this));
				setupFulscreenVideoView();
			}
		} else {
			if (videoView != null) {
				videoView.setMediaController(null);
			}
		}
	}

	/**
	 * Full-screen match-parent layout; a later setFrame with a nonzero size replaces these params.
	 */
	private void setupFulscreenVideoView() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 0;
		layoutParams.rightMargin = 0;
		layoutParams.bottomMargin = 0;
		Loggy.activity("setupFulscreenVideoView()");
		videoView.setLayoutParams(layoutParams);
	}

	/**
	 * A frame with nonzero width and height places the view at margin (x, y) and draws it on top;
	 * setFrame(10, 20, 320, 180) gives a 320×180 view at left 10, top 20. Any zero size hides the
	 * view instead.
	 */
	private void setupVideoViewPosition(final int x, final int y,
			final int width, final int height) {
		Loggy.activity("setupVideoViewPosition");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (width != 0 && height != 0) {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							width, height);
					layoutParams.leftMargin = x;
					layoutParams.topMargin = y;

					if (videoView != null) {
						videoView.setLayoutParams(layoutParams);
						videoView.setZOrderOnTop(true);
						videoView.setVisibility(View.VISIBLE);
					}
				} else {
					Loggy.activity("hiding video view");
					Loggy.activity("video view is 0");
					if (videoView != null) {
						videoView.setBackgroundColor(Color.BLACK);
						Loggy.activity("AdState = " + ad.getType());
						// "vast" ads hide immediately. Other types hide after one second,
						// re-checking the type and the view at that time.
						if (ad.getType().equals("vast")) {
							try {
								videoView.setVisibility(View.GONE);
							} catch (Exception e) {
								Loggy.API("problem encountered in user code", e);
							}
						} else {
							Loggy.activity("VideoComplete = " + playbackState);
							// This Handler binds to the UI thread, because the enclosing runnable
							// runs there.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									if (videoView != null && !ad.getType().equals("vast")) {
										try {
											videoView.setVisibility(View.GONE);
										} catch (Exception e) {
											Loggy.API("problem encountered in user code", e);
										}
									}
								}
							}, 1000);
						}
					}
				}
			}
		});
	}

	/**
	 * Called from initVideoView and again on every window-focus gain, because onStop removes these
	 * listeners (the error listener stays).
	 */
	private void setupVideoViewListener() {
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer player) {
				Loggy.player("onPrepared");
				if (moat != null) {
					Loggy.player("onPrepared");
					moat.trackVideoAd(ad, player, videoView);
				}
				if (iAS != null) {
					iAS.iAsVideoStartedEvent();
				}
				// Duration in milliseconds, stored for the page before it is told the duration is
				// available.
				duration = videoView.getDuration();
				Loggy.activity("duration"+ Integer.toString(duration));
				notifyPlayerDurationAvailable();
				// Every completed seek restarts playback, so the seekTo calls in play and
				// onWindowFocusChanged also resume the video.
				player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					
					@Override
					public void onSeekComplete(MediaPlayer player) {
						videoView.start();
					}
				});
			}
		});

		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						// Set before notifying, so getCurrentPlaybackTime from then on reports the
						// full duration.
						playbackFinished = true;
						Loggy.player("onCompletion");
						if (moat != null)
						{
							Loggy.activity("adTracker onCompletion");
							moat.videoComplete();
						}
						if(iAS != null)
						{
							iAS.iASCompletionEvent();
						}
						notifyPlayerPlaybackDidFinish();
					}
				});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer player, int what, int extra) {
				Loggy.activity("VideoView.onError(" + player + ", " + what
						+ ", " + extra);
				Loggy.activity("VideoView onError");
				// Only an unknown error with extra 0 is reported as handled; any other error
				// returns false and the player falls back to its default error handling.
				boolean stopPlayback = what == MediaPlayer.MEDIA_ERROR_UNKNOWN
						&& extra == 0;
				return stopPlayback;
			}
		});

		videoView.setPlaybackListener(new PlaybackListener() {
			// Holds the state from before a seek so onSeekStopped can restore it: playing (1),
			// then seek forward (4), then stop returns to 1.
			private int lastState;

			public void onSeekStopped() {
				Loggy.player("playbackState onSeekStopped()");

				playbackState = lastState;
				notifyPlayerPlaybackStateDidChange();
			}

			public void onSeekForwardStarted() {
				Loggy.player("playbackState onSeekForwardStarted()");

				lastState = playbackState;
				playbackState = 4;
				notifyPlayerPlaybackStateDidChange();
			}

			public void onSeekBackwardStarted() {
				Loggy.player("playbackState onSeekBackwardStarted()");

				lastState = playbackState;
				playbackState = 5;
				notifyPlayerPlaybackStateDidChange();
			}

			public void onPlaybackStopped() {
				Loggy.player("playbackState onPlaybackStopped");

				playbackState = 0;
				notifyPlayerPlaybackStateDidChange();
			}

			public void onPlaybackStarted() {
				Loggy.player("playbackState onPlaybackStarted()");

				// This is the only transition that does not notify the page.
				playbackState = 1;
			}

			public void onPlaybackPaused() {
				Loggy.player("playbackState onPlaybackPaused()");

				playbackState = 2;
				notifyPlayerPlaybackStateDidChange();
			}
		});
	}

	/**
	 * Called from onStop; onWindowFocusChanged reinstalls the listeners through
	 * setupVideoViewListener.
	 */
	private void removeVideoViewListener() {
		if (null != videoView) {
			videoView.setOnPreparedListener(null);
			videoView.setOnCompletionListener(null);
			videoView.setPlaybackListener(null);
		}
	}

	public void vibrateDevice(long duration) {
		try {
			// Vibrates only when App reports permission to vibrate; any failure is only logged.
			if (App.getInstance().canVibrate()) {

				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(duration);

			}
		} catch (Exception e) {
			Loggy.activity("Vibrate Exception", e);
		}

	}

	static final int REQUEST_IMAGE_CAPTURE = 0;

	/**
	 * Without a camera app the page gets "error" at once instead of waiting for a result.
	 */
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

			startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
		} else {
			Loggy.activity("No camera avail");
			notifyPhotoCaptured("error");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On success the thumbnail Bitmap from the "data" extra is inserted into MediaStore and
		// its URI string sent to the page; a cancel or any other request sends "null".
		if (requestCode == REQUEST_IMAGE_CAPTURE
				&& resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			Bitmap imageBitmap = (Bitmap) extras.get("data");
			Uri uri = Uri
					.parse(MediaStore.Images.Media.insertImage(
							getApplicationContext()
									.getContentResolver(), imageBitmap, null,
									null));
			notifyPhotoCaptured(uri.toString());
		} else {
			notifyPhotoCaptured("null");
		}
	}

	@SuppressLint("NewApi")
	public void addCalendarEvent(final long beginTime, final long endTime,
			final String title, final String description,
			final String location) {
		// Without calendar write permission, the calendar app's insert screen opens with the
		// fields prefilled, and the page is not notified. With permission, the event is written
		// straight into calendar ID 1 and the page is notified. Times go in as epoch milliseconds,
		// as CalendarContract expects.
		boolean canCallcalendar = App.getInstance().canWriteCalendar();

		if (!canCallcalendar) {

			Intent intent = new Intent(Intent.ACTION_INSERT)
					.setData(Events.CONTENT_URI)
					.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime)
					.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime).putExtra(Events.TITLE, title)
					.putExtra(Events.DESCRIPTION, description)
					.putExtra(Events.EVENT_LOCATION, location)
					.putExtra(Events.SELF_ATTENDEE_STATUS, Events.STATUS_CONFIRMED)
					.putExtra(Events.EVENT_TIMEZONE, "UTC");

			startActivity(intent);

		} else {
			try {
				int calID = 1;

				ContentValues eventsValues = new ContentValues();
				eventsValues.put(Events.DTSTART, beginTime);
				eventsValues.put(Events.DTEND, endTime);
				eventsValues.put(Events.TITLE, title);
				eventsValues.put(Events.DESCRIPTION, description);
				eventsValues.put(Events.EVENT_LOCATION, location);
				eventsValues.put(Events.CALENDAR_ID, calID);
				eventsValues.put(Events.SELF_ATTENDEE_STATUS, calID);
				eventsValues.put(Events.EVENT_TIMEZONE, "UTC");

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					@SuppressWarnings("unused")
					Uri eventsUri = getContentResolver().insert(
							Events.CONTENT_URI, eventsValues);

				} else {
					// Below Ice Cream Sandwich the literal legacy calendar content URI is used
					// instead of Events.CONTENT_URI.
					Uri eventsUri = Uri.parse("content://calendar/events");
					@SuppressWarnings("unused")
					Uri events = getContentResolver().insert(eventsUri,
							eventsValues);

				}

				notifyCalendarEvent();
			} catch (Exception e) {
				Loggy.activity("Calendar permission issue", e);
			}

		}
	}

	/**
	 * Maps the display rotation to an Orientation and sends its value with the display size in
	 * pixels; ROTATION_90 gives LANDSCAPE_LEFT, ROTATION_270 gives LANDSCAPE_RIGHT, and an
	 * unmatched value stays PORTRAIT.
	 */
	private void handleConfigurationChange() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();

		int rotation = display.getRotation();
		Orientation orientation = Orientation.PORTRAIT;

		int width = display.getWidth();
		int height = display.getHeight();

		switch (rotation) {
		case Surface.ROTATION_0:
			Loggy.activity("Rotation 0");
			orientation = Orientation.PORTRAIT;
			break;
		case Surface.ROTATION_90:
			Loggy.activity("Rotation 90");
			orientation = Orientation.LANDSCAPE_LEFT;
			break;
		case Surface.ROTATION_180:
			Loggy.activity("Rotation 180");
			orientation = Orientation.PORTRAIT_UPSIDE_DOWN;
			break;
		case Surface.ROTATION_270:
			Loggy.activity("Rotation 270");
			orientation = Orientation.LANDSCAPE_RIGHT;
			break;
		}
		
		Loggy.activity("Rotation w:"+width + "  h:"+height);
		notifyOrientationDidChange(orientation.getValue(), width, height);
	}

	/**
	 * Runs only for configuration changes the activity declares it handles; other changes recreate
	 * the activity through onSaveInstanceState and onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		Loggy.activity("onConfigurationChanged");
		handleConfigurationChange();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Loggy.activity("onStart");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The power key is consumed and replaced by a launch of the home screen; all other keys
		// pass through.
		int key = event.getKeyCode();
		switch (key) {
		case KeyEvent.KEYCODE_POWER:
			Intent startMain = new Intent();
			startMain.setAction(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);

			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Listeners are cleared before the player is suspended; they are reinstalled when window
		// focus returns.
		removeVideoViewListener();

		if (videoView != null)
			videoView.suspend();
		Loggy.activity("onStop()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != webView) {
			
			if(iAS != null)
			{
				iAS.iASResumeEvent();
			}
			
			// An unfinished video is made visible and restarted; a finished one stays as it was.
			if (videoView != null && !playbackFinished) {
				videoView.setVisibility(View.VISIBLE);
				videoView.setEnabled(true);
				videoView.start();
				videoView.resume();
			}

		}
		mOnFocusFlag = false;
		mCloseVideo = false;
		// The first resume only sets the flag; each later resume tells the page the app is
		// returning to the foreground.
		if (firstResume) {
			notifyApplicationWillEnterForeground();
		} else {
			firstResume = true;
		}

		PelmeVex.getInstance().appWillEnterForeground();

		Loggy.activity("onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			
			if(iAS != null)
			{
				iAS.iASPauseEvent();
			}
			// The pause position goes into currentPlaybackTime, which onSaveInstanceState stores
			// and play seeks back to.
			currentPlaybackTime = videoView.getCurrentPosition();
			seekTime = videoView.getCurrentPosition();
			videoView.pause();
			Loggy.activity("onPause()= " + videoView.getCurrentPosition());
		}

		PelmeVex.getInstance().appWillEnterBackground();

		notifyApplicationDidEnterBackground();
		Loggy.activity("onPause()");
	}

	@Override
	public void onBackPressed() {
		Loggy.activity("onBackPressed()");
		if (backButtonEnabled && !backPressed) {
			backPressed = true;

			if (moat != null) {
				moat.stopAdTracker();
			}
			if (iAS != null) {
				iAS.stopiASSession();
			}

			TrackerManager.getInstance().postEvent(
					"OnBackPressed", "Closed", ad);

			// Notify willclose just before closing activity.
			notifyOnWillClose();

			mCloseVideo = true;
			ad.notifyClose();

			if (videoView != null) {
				videoView.stopPlayback();
			}

			notifyPlayerPlaybackDidFinish();
			Loggy.activity("finish: closed properly");
			closingAd = true;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		Loggy.activity("onDestroy()");
		if (contentObserver != null) {
			contentObserver.unregisterService();
		}
		// rootLayout is still null when onCreate returned early, and the resulting exception is
		// swallowed here, so super.onDestroy always runs.
		try {
			rootLayout.removeAllViews();
			if (webView != null) {
				webView.destroy();
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mOnFocusFlag = hasFocus;
		Loggy.activity("onWindowFocusChanged(" + hasFocus + ")");
		// On focus gain the listeners come back and the video seeks to the last reported time; the
		// seek-complete listener then starts playback.
		if (hasFocus) {
			Loggy.activity("onWindowFocus from resume");
			if (videoView != null) {
				setupVideoViewListener();
				Loggy.activity("onPause() seek= " + lastCurrentPlaybackTime + "="
						+ currentPlaybackTime);
				videoView.requestFocus();
				videoView.seekTo(lastCurrentPlaybackTime);
			}
		}

	}

	private class PelmeVexWebViewClient extends WebViewClient {

		/**
		 * After the page loads it receives the online state, the current volume and, if present,
		 * the DFP payload through receivePayload.
		 */
		public void onPageFinished(WebView webView, String url) {
			sendOnlineStatus(OfflineMetrics.getInstance(getApplicationContext()).isInternetAvailable());
			if (contentObserver != null) {
				setVolumeForJS(contentObserver.currentVolumeRightNow());
			}
			if (ad.getDfpJSON() != null) {
				ScriptManager.getInstance().execJS("receivePayload(" + ad.getDfpJSON() + ")");
			}
		}

		public boolean shouldOverrideUrlLoading(WebView webView, String url) {

			Loggy.adViewGroup("URL FOR MBRIX: " + url);
			
			if (url.startsWith("mbrix://calendar_")) {

				addCalendarEvent(Long.valueOf(url.split("_")[1]),
						Long.valueOf(url.split("_")[2]), url.split("_")[3],
						url.split("_")[4], url.split("_")[5]);
			} else if (url.equals("mbrix://camera")) {

				dispatchTakePictureIntent();
			} else if (url.startsWith("mbrix://vibrate_")) {

				vibrateDevice(Long.valueOf(url.split("_")[1]));
			} else if (url.startsWith("mbrix://videotop")) {
				Loggy.activity("VideoStop");
				if (relativeLayout == null) {
					return true;
				} else {
					relativeLayout.bringToFront();
				}

				if (relativeLayout != null) {
					relativeLayout.setBackgroundColor(Color.TRANSPARENT);
				}

				// Before KitKat, bringToFront needs an explicit requestLayout and invalidate on
				// the parent to take effect.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					rootLayout.requestLayout();
					rootLayout.invalidate();
				}
			} else if (url.startsWith("mbrix://webviewtop")) {
				// This webView is the callback parameter, which shadows the activity field.
				if (webView == null) {
					return true;
				} else {
					webView.bringToFront();
				}

				if (relativeLayout != null) {
					relativeLayout.setBackgroundColor(Color.BLACK);
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					rootLayout.requestLayout();
					rootLayout.invalidate();
				}
			}else if(url.equals("mbrix://landscape")){
				Loggy.log("mbrix-url-calls", "setLandscape orientation");
				AdViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else if(url.equals("mbrix://portrait")){
				AdViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else if(url.equals("mbrix://sensor")){
				AdViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
			else if (url.startsWith("mbrix://command")) {
				String cmd = url.replace("mbrix://command?cmd=", "");
				ScriptManager.getInstance().execCommand(cmd);
			} else if (url.equals("mbrix://allow-back")) {
				backButtonEnabled = true;
			} else if (url.startsWith("mbrix://metrics")) {
				String[] data = url.split("metrics");
				String metricsUrl = TrackerManager.getInstance().getURL().split("\\?")[0]
						+ data[1];
				// With no connection the metric URL is stored in the offline database instead of
				// being posted.
				if(OfflineMetrics.getInstance(getApplicationContext()).isInternetAvailable()){
					OfflineMetrics.getInstance(getApplicationContext()).postMetricEventViaWebView(metricsUrl);
				} else {
					addMetricsToDB(metricsUrl);
				}
			} else if (url.equals("mbrix://optin")) {
				if (moat != null)
					moat.startWebTracking();
				if(iAS != null)
					iAS.recordOptIn();
			} else if (url.startsWith("mbrix://open?url=")) {
				openClickOut(url);
			} else if (url.equals("mbrix://close")) {
				Loggy.activity("AdViewCloseEvent");
				if (contentObserver != null) {
					contentObserver.unregisterService();
				}
				if (moat != null) {
					moat.stopAdTracker();
				}
				if (iAS != null) {
					iAS.stopiASSession();
				}
				mCloseVideo = true;
				ad.notifyClose();
				if (videoView != null) {
					videoView.stopPlayback();
				}
				notifyPlayerPlaybackDidFinish();
				Loggy.activity("finish: closed properly");
				closingAd = true;
				finish();
				return false;
			}
			return true;
		}

		private void openClickOut(String url) {
			String[] adurlArr = url.split("url=");
			if (adurlArr != null && adurlArr.length > 1 && adurlArr[1] != null) {
				String[] finalURLArr = adurlArr[1].split("&");
				if (finalURLArr != null && finalURLArr.length > 1 && finalURLArr[0] != null
						&& finalURLArr[1] != null) {
					if (finalURLArr[1].equals("local=true")) {
						ad.clicked = true;
						try{
							Intent intent = new Intent(AdViewActivity.this, ClickOutActivity.class);
							intent.putExtra("url", finalURLArr[0]);
							intent.putExtra("title", ad.getBrandName());
							AdViewActivity.this.startActivity(intent);
						} catch(ActivityNotFoundException ex){
							openURL(finalURLArr[0]);
						}
					} else {
						openURL(finalURLArr[0]);
					}
				}
			}
		}
	}

	public void rewardConfirmation() {
		Loggy.log("DisplayHost", "rewardConfirmation()");
		ad.notifyRewardConfirmation(getApplicationContext());
	}

	public void newPlayer(String url) {
		Loggy.log("DisplayHost", "newPlayer('" + url + "')");
		this.videoUrl = url;
		mVideoViewAudioFile = false;
		mVideoViewAdded = false;
		// An empty URL or an mp3 extension in any case counts as audio: "clip.MP3" gives ext
		// "MP3", so mVideoViewAudioFile is true.
		String[] urlParts = url.split("\\.");
		int partCount = urlParts.length;
		if (url.length() == 0) {
			mVideoViewAudioFile = true;
		} else if (partCount > 0) {
			String ext = urlParts[partCount - 1];
			if (ext.equalsIgnoreCase("mp3")) {
				mVideoViewAudioFile = true;
			}
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The video view is built 500 ms later on the UI thread, not during this call.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Loggy.activity("onNewPlayer()");
						initVideoView();
					}

				}, 500);

			}
		});

	}

	/**
	 * Marks the ad clicked and records an iAS click before sending an ACTION_VIEW intent in a new
	 * task.
	 */
	public void openURL(String url) {
		Loggy.log("DisplayHost", "openURL('" + url + "')");
		if (iAS != null) {
			iAS.iASClickEvent();
		}
		ad.clicked = true;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(url));
		this.startActivity(intent);
	}

	public HashMap<String, String> getSession() {
		Loggy.log("DisplayHost", "getSession()");
		return getMapSession(offlineMetric, nativeVideo, isMoatEnabled, isIASEnabled);
	}
	
	/**
	 * Static, so a session map can be built without an activity instance. Boolean and number
	 * values are turned into strings, for example a disabled vibrate gives "false".
	 */
	public static HashMap<String, String> getMapSession(boolean offlineMetric, boolean isNativeVideo, boolean isMoat, boolean isIAS){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(UDID_KEY, Device.getInstance().getDeviceId());
		map.put(SID_KEY, App.getInstance().getSessionId());
		map.put(APPID_KEY, App.getInstance().getAppID());
		map.put(BUNDLE_KEY, App.getInstance().getAppBundle());
		map.put(OPTOUT_KEY, "" + Device.getInstance().isAdvertisingOptOutEnabled());
		map.put(LAT_KEY, "" + App.getInstance().getLatitude());
		map.put(LONG_KEY, "" + App.getInstance().getLongitude());
		map.put(CARRIER_KEY, Device.getInstance().getCarrier());
		map.put(MODEL_KEY, Build.MODEL);
		map.put(MANU_KEY, Build.MANUFACTURER);
		map.put(OSVER_KEY, Build.VERSION.RELEASE);
		map.put(SDKVER_KEY, "1.8.3");
		map.put(VIBRATE_KEY, "" + App.getInstance().canVibrate());
		map.put(CAMERA_KEY, "" + App.getInstance().canTakePhoto());
		map.put(CALENDAR_KEY, "" + App.getInstance().canWriteCalendar());
		map.put(PUBLIC_IP_ADDRESS, "" + Device.getInstance().getIpAddress());
		map.put(OFFLINE_METRICS, Boolean.toString(offlineMetric));
		map.put(SDK_BUILD_NUM, "001");
		map.put(IS_NATIVE_VIDEO, Boolean.toString(isNativeVideo));
		map.put(MOAT, Boolean.toString(isMoat));
		map.put(IAS, Boolean.toString(isIAS));
		Loggy.delegate("sessionMap: " + map);
		return map;
	}

	public HashMap<String, String> getSocialVars() {
		Loggy.log("DisplayHost", "getSocialVars()");
		return ad.getMbrixVars();
	}

	/**
	 * Returns seconds and, as a side effect, updates lastCurrentPlaybackTime, the seek target used
	 * elsewhere; 2500 ms returns 2.5, and 0 or less returns 0.
	 */
	public float getCurrentPlaybackTime() {
		Loggy.log("DisplayHost", "getCurrentPlaybackTime()");
		lastCurrentPlaybackTime = getInternalPlaybackTime();
		Loggy.player("currentPlaybackTime("
			+ ((float) lastCurrentPlaybackTime) / TIME_FACTOR + ")");
		if (lastCurrentPlaybackTime < 1e-5) {
			return 0f;
		}
		return (float) lastCurrentPlaybackTime / TIME_FACTOR;
	}

	public void setControlStyle(int controlStyle) {
		Loggy.log("DisplayHost", "setControlStyle('" + controlStyle + "')");
		this.controlStyle = controlStyle;
		setupVideoViewControlStyle(this.controlStyle);
	}

	public int getControlStyle() {
		Loggy.log("DisplayHost", "getControlStyle()");
		return controlStyle;
	}

	/**
	 * Blocks the calling thread for one second before posting to the UI thread.
	 */
	public void play() {
		Loggy.log("DisplayHost", "play()");

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		runOnUiThread(new Runnable() {
			public void run() {
				Loggy.log("DisplayHost", "play() in activity");
				// The first play of a video, and every play of audio, clears relativeLayout, adds
				// the video view and starts it.
				if (!mVideoViewAdded) {
					relativeLayout.removeAllViews();
					relativeLayout.addView(videoView);
					if (!mVideoViewAudioFile) // Video
					{
						mVideoViewAdded = true;
					}
					videoView.start();
				}

				// Seek target: a position saved on pause if positive, otherwise the last reported
				// time; a finished video is not sought. Clearing playbackFinished afterwards lets
				// a finished video play again.
				if (currentPlaybackTime > 0 && !playbackFinished) {
					Loggy.activity("onPause current = " + currentPlaybackTime);
					videoView.seekTo(currentPlaybackTime);
				} else if (!playbackFinished) {
					Loggy.activity("onPause currentLast = "
							+ lastCurrentPlaybackTime);
					videoView.seekTo(lastCurrentPlaybackTime);
				}
				playbackFinished = false;
				if (playbackState != 2
						&& playbackState != 1) {
					Loggy.activity("PlayVideo " + videoView.getCurrentPosition());
				}
			}
		});

	}

	/**
	 * Priority: a finished video reports its duration; a saved position reports the live position
	 * while playing, else the saved one; otherwise a playing video reports its live position and
	 * gets the transparent background back from the black set while hiding; otherwise the last
	 * reported time.
	 */
	private int getInternalPlaybackTime() {
		if (playbackFinished) {
			return videoView.getDuration();

		} else if (currentPlaybackTime > 0) {
			if (videoView.isPlaying()) {
				return videoView.getCurrentPosition();
			} else {
				// not yet started playing return currentPlaybackTime
				return currentPlaybackTime;
			}
		} else if (videoView.isPlaying()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					videoView.setBackgroundColor(Color.TRANSPARENT);
				}
			});
			return videoView.getCurrentPosition();
		} else {
			return lastCurrentPlaybackTime;
		}
	}

	public void pause() {
		Loggy.log("DisplayHost", "pause()");
		videoView.pause();
	}

	public void stop() {
		Loggy.log("DisplayHost", "stop()");
		// After playback has finished, stop does nothing.
		if (!playbackFinished) {
			videoView.stopPlayback();
		}
	}

	/**
	 * The frame is stored so initVideoView can reapply it if no video view exists yet.
	 */
	public void setFrame(int x, int y, int width, int height) {
		Loggy.log("DisplayHost", "setFrame('" + x + "', '" + y + "', '" + width
				+ "', '" + height + "')");
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		setupVideoViewPosition(this.x, this.y, this.width, this.height);

	}

	/**
	 * These private helpers each call one global handler function in the page through
	 * ScriptManager; the notify helpers run them on their own threads.
	 */
	private void orientationWillChange() {
		ScriptManager.getInstance().execJS("onOrientationWillChange()");
	}

	private void orientationDidChange(int orientation, int width, int height) {
		// The orientation value and the pixel size are passed as numeric arguments.
		ScriptManager.getInstance().execJS("onOrientationDidChange(" + orientation + ", " + width + ", " + height + ")");
	}

	private void applicationDidEnterBackground() {
		ScriptManager.getInstance().execJS("onApplicationDidEnterBackground()");
	}

	private void applicationWillEnterForeground() {
		ScriptManager.getInstance().execJS("onApplicationWillEnterForeground()");
	}

	private void playerPlaybackDidFinish() {
		ScriptManager.getInstance().execJS("onPlayerPlaybackDidFinish()");
	}

	private void playerPlaybackStateDidChange() {
		ScriptManager.getInstance().execJS("onPlayerPlaybackStateDidChange()");
	}

	private void playerDurationAvailable() {
		ScriptManager.getInstance().execJS("onPlayerDurationAvailable()");
	}

	private void onOnWillClose() {
		ScriptManager.getInstance().execJS("onOnWillClose()");
	}

	private void shouldRotateToOrientation(String uri) {
		ScriptManager.getInstance().execJS("onShouldRotateToOrientation('" + uri + "')");
	}
	
	/**
	 * The float is appended as Java formats it, for example 0.5 becomes "MBRIX.setVolume(0.5)".
	 */
	public void setVolumeForJS(float volume) {
		ScriptManager.getInstance().execJS("MBRIX.setVolume(" + volume + ")");
	}

	public void sendOnlineStatus(boolean isOnline) {
		ScriptManager.getInstance().execJS("MBRIX.isOnline(" + Boolean.toString(isOnline) + ")");
	}

	public void addMetricsToDB(String url) {
		OfflineMetrics.getInstance(getApplicationContext()).addMetricURLToDB(url);
	}

	public WebView getWebView() {
		return webView;
	}
	
	/**
	 * Installed in onCreate as the default handler; it logs the exception and then ends the
	 * process, so no later code in the app runs.
	 */
	public class ExceptionHandler implements Thread.UncaughtExceptionHandler  {
		@SuppressWarnings("unused")
		private final Activity myContext;

		public ExceptionHandler(Activity context) {
			myContext = context;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable exception) {
			Loggy.activity("uncought excpetion", exception);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	public RelativeLayout getRelativeLayout() {
		return relativeLayout;
	}
}
