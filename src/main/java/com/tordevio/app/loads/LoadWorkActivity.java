/*
 * Shows one load's stops on a map next to a stop-list fragment, calculates a truck route leg by
 * leg, runs a route analysis script over the result and draws routes, difficult maneuvers, POIs
 * and an HOS cut-off point. onResume calls refresh, and onEvent(LoadWorkEvent) fills mLoad and the
 * avoid and ignore lists, then calls initFragments, which leads through the permission check to
 * init and the map engine callback. That callback draws stops and starts calculateRoute; the legs
 * chain through routeFinished until the evaluator analyses them and
 * onEvent(RouteAnalysisFinishedEvent) calls handlePostRouteUpdates. Stop edits, pin moves and
 * recommendation choices go out through mWorkflowManager.saveLoadChange and come back as
 * LoadChangedEvent, which redraws and recalculates. Most methods share mLoad, mSelectedStop,
 * mRoutes, mHOSOptions and the three maneuver lists.
 */
package com.tordevio.app.loads;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.RequestQueue;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.databinding.ActivityLoadWorkBinding;
import com.tordevio.app.inmotion.DriverStatusManager;
import com.tordevio.app.inmotion.HOSInfo;
import com.tordevio.app.loads.command.AddStopCommand;
import com.tordevio.app.loads.command.AddViaCommand;
import com.tordevio.app.loads.command.IgnoreRecommendationCommand;
import com.tordevio.app.loads.command.LoadChangeCommand;
import com.tordevio.app.loads.command.MoveLocationCommand;
import com.tordevio.app.loads.command.MoveStopCommand;
import com.tordevio.app.loads.event.DifficultManeuverSelectedEvent;
import com.tordevio.app.loads.event.LoadChangedEvent;
import com.tordevio.app.loads.event.RequestWeatherEvent;
import com.tordevio.app.loads.event.RouteAnalysisFinishedEvent;
import com.tordevio.app.loads.event.StopSelectedEvent;
import com.tordevio.app.loads.event.StopStateChangeEvent;
import com.tordevio.app.loads.event.StopUnselectedEvent;
import com.tordevio.app.loads.event.StopsChangedEvent;
import com.tordevio.app.loads.event.UpdateLoadsEvent;
import com.tordevio.app.loads.event.WeatherStateChangeEvent;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.navigation.MapManager;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.app.navigation.NavigationOptions;
import com.tordevio.app.navigation.NavigationUtil;
import com.tordevio.app.navigation.RouteLogManager;
import com.tordevio.app.navigation.SearchManager;
import com.tordevio.app.navigation.event.NavigateToStopEvent;
import com.tordevio.app.routing.BannedPolygon;
import com.tordevio.app.routing.DifficultManeuver;
import com.tordevio.app.routing.RouteAnalysisResult;
import com.tordevio.app.routing.RouteEvaluator;
import com.tordevio.app.routing.RouteUtil;
import com.tordevio.app.search.Poi;
import com.tordevio.app.search.PoiManager;
import com.tordevio.app.search.SearchConfig;
import com.tordevio.app.search.SearchDialogFragment;
import com.tordevio.app.search.SearchOptions;
import com.tordevio.app.search.event.PoiListReceivedEvent;
import com.tordevio.app.util.PackageUtil;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Recommendation;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.event.LoadWorkEvent;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.dao.LoadChange;
import com.tordevio.sdk.messaging.dao.RoutePreference;
import com.tordevio.sdk.messaging.dao.VideoEvent;
import com.tordevio.sdk.util.ImageUtil;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.view.ColoredProgressDialog;
import com.tordevio.sdk.util.view.ViewWeightAnimationWrapper;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.CopyrightLogoPosition;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.IconCategory;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapOverlay;
import com.here.android.mpa.mapping.MapOverlayType;
import com.here.android.mpa.mapping.MapPolyline;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.mapping.MapState;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.DynamicPenalty;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteElement;
import com.here.android.mpa.routing.RouteElements;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.inject.Inject;

import org.joda.time.DateTime;

/**
 * Implements DriverStatusManager.Callback so updateStatus receives new HOS data while the callback
 * is registered, which onResume does and onPause undoes. The onEvent methods are the EventBus
 * handlers.
 */
public class LoadWorkActivity extends InjectingActionBarDrawerActivity
  implements DriverStatusManager.Callback {

  /**
   * Bundle keys that onSaveInstanceState writes and onRestoreInstanceState reads back under the
   * same names.
   */
  protected static final String SNACKBAR_DISMISSED_KEY = "SNACKBAR_DISMISSED_KEY";
  protected static final String TAG_MAP_FRAGMENT = "TAG_MAP_FRAGMENT";
  protected static final String TAG_DETAIL_FRAGMENT = "TAG_DETAIL_FRAGMENT";
  protected static final String STOP_SELECTED_KEY = "STOP_SELECTED_KEY";
  protected static final String MAP_STATE_KEY = "MAP_STATE_KEY";
  protected static final String MAP_MODE_KEY = "MAP_MODE_KEY";
  protected static final String HOS_OPTIONS_KEY = "HOS_OPTIONS_KEY";
  protected static final String SEARCH_OPTIONS_KEY = "SEARCH_OPTIONS_KEY";
  protected static final String INCLUDE_LOCATION_KEY = "INCLUDE_LOCATION_KEY";
  /**
   * Intent extra naming the load when no data URI is given; navigateToStop also passes it to
   * NavigationActivity inside its bundle.
   */
  public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
  /**
   * Intent extra read in initFragments; when true, the first handlePostRouteUpdates selects the
   * load's current stop and then clears the flag.
   */
  public static final String ARG_SCROLL_TO_CURRENT = "ARG_SCROLL_TO_CURRENT";

  /**
   * Description given to the HOS marker. onTapEvent compares each tapped marker's description with
   * it first. Stop markers carry stop numbers and maneuver markers carry hash codes, so this text
   * keeps the HOS marker apart from them.
   */
  private static final String HOS_CIRCLE_DESC = "HOS_CIRCLE_DESC";
  /**
   * Route decision strings passed to saveRoutePreference. onEvent(LoadWorkEvent) treats AVOID as
   * avoid and any other decision, IGNORE included, as ignore.
   */
  public static final String AVOID = "avoid";
  public static final String IGNORE = "ignore";
  private static final String LOG_TAG = LoadWorkActivity.class.getCanonicalName();

  /**
   * Radius for the first SearchOptions and the fallback in showSearchDialog when the saved radius
   * is zero or less.
   */
  private static final int DEFAULT_SEARCH_RADIUS = 1;
  /**
   * Twelve-hour clock with AM/PM, for example 15:05 formats as 3:05 PM. showHOSInfo and
   * refreshValues use it for the HOS expiry time.
   */
  public static SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
  /**
   * Delay in milliseconds before refreshValues runs again; calculateHOS and refreshValues post it
   * on mHandler.
   */
  private static final int REFRESH_INTERVAL = 10000; // 10 seconds
  /**
   * Request code that checkAndRequestPermissions sends and onRequestPermissionsResult matches.
   */
  private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 101;
  /**
   * Both callbacks are empty. The listener is static, so the WeakReference handed to
   * PositioningManager in init keeps reaching it, and init can remove and add this same object on
   * every engine start.
   */
  private static PositioningManager.OnPositionChangedListener mapPositionHandler = new PositioningManager.OnPositionChangedListener() {
    @Override
    public void onPositionUpdated(PositioningManager.LocationMethod locationMethod,
                                  GeoPosition geoPosition, boolean b) {
    }

    @Override
    public void onPositionFixChanged(PositioningManager.LocationMethod locationMethod,
                                     PositioningManager.LocationStatus locationStatus) {
    }
  };
  private ColoredProgressDialog mDialog;
  /**
   * Injected bus that delivers the onEvent handlers below; onDestroy unregisters this activity.
   */
  @Inject
  protected EventBus mEventBus;
  // Load Data
  protected String mLoadId;
  /**
   * Set from a deep link in onCreate, by LoadWorkEvent, on restore, after a sync or by
   * LoadChangedEvent. calculateRoute(int), findStop, handleLongPress and several handlers read it
   * directly, so they expect it to be set.
   */
  protected Load mLoad;
  // Work and Map state
  public enum MapMode {
    /**
     * changeMapMode applies MAP as scheme "truck.day" and SATELLITE as "hybrid.truck.day".
     */
    MAP,
    SATELLITE;
    /**
     * Parses a name written by onSaveInstanceState. The match is exact and case-sensitive; any
     * other string, null included, throws IllegalArgumentException.
     */
    public static MapMode create(String mode) {
      if (MapMode.MAP.name().equals(mode)) {
        return MapMode.MAP;
      } else if (MapMode.SATELLITE.name().equals(mode)) {
        return MapMode.SATELLITE;
      } else {
        throw new IllegalArgumentException("No Enum specified for this string");
      }
    }
  }
  /**
   * How the screen is split between map and stop details. getNewState cycles EVEN_SPLIT to
   * MOSTLY_DETAILS to MOSTLY_MAP and back to EVEN_SPLIT.
   */
  public enum TripPlannerState {
    MOSTLY_MAP, MOSTLY_DETAILS, EVEN_SPLIT;
    /**
     * Same exact-name parse as MapMode.create: unknown or null input throws
     * IllegalArgumentException, so onRestoreInstanceState needs MAP_STATE_KEY to be present.
     */
    public static TripPlannerState create(String mode) {
      if (TripPlannerState.MOSTLY_MAP.name().equals(mode)) {
        return TripPlannerState.MOSTLY_MAP;
      } else if (TripPlannerState.MOSTLY_DETAILS.name().equals(mode)) {
        return TripPlannerState.MOSTLY_DETAILS;
      } else if (TripPlannerState.EVEN_SPLIT.name().equals(mode)) {
        return TripPlannerState.EVEN_SPLIT;
      } else {
        throw new IllegalArgumentException("No Enum specified for this string");
      }
    }
  }
  public enum InfoPosition {TOP, BOTTOM, LEFT, RIGHT}
  /**
   * Data binding for activity_load_work. onCreate null-checks animationButton, mapSpacer and
   * detailsSpacer, so those views may be missing from the inflated layout, while mapSection and
   * its workHosBar are used unchecked.
   */
  private ActivityLoadWorkBinding mBinding;
  /**
   * Display density factor. It scales the info window anchors (at 2.0, (-8, 77) becomes (-16, 154)
   * pixels) and picks the icon URL in requestIconFromServer.
   */
  private float density = 1.0f;
  /**
   * The single route error snackbar; showRouteError returns early while it is shown or queued.
   */
  private Snackbar mySnackbar;
  /**
   * Stays null until the map engine starts without error; code that may run earlier checks it
   * before touching the map.
   */
  private Map map = null;
  private AndroidXMapFragment mapFragment = null;
  // Map data
  private MapContainer mStopContainer;
  private MapContainer mPoiContainer;
  private MapContainer mDMContainer;
  private MapContainer mHosContainer;
  private MapMarker mGhostPin;
  private MapMarker mRecommendationPin;
  /**
   * Set only after a successful engine start; enableMyLocation, disableMyLocation and zoomToFit
   * check it before using PositioningManager or the position indicator.
   */
  private boolean initialized = false;
  /**
   * Set by UpdateLoadsEvent so that only the next sync end or failure reloads the load into the
   * fragment.
   */
  private boolean isRefreshing = false;
  /**
   * Set by onRestoreInstanceState. It makes init call calculateRouteWithDMs, keeping
   * isInsufficient as it is, and makes the next RouteAnalysisFinishedEvent skip sending the route
   * log and clear the flag.
   */
  private boolean isRotation = false;
  /**
   * Limits the INSUFFICIENT_MAP_DATA retry to one: calculateRoute() resets it, and the delayed
   * retry sets it before recalculating.
   */
  private boolean isInsufficient = false;
  /**
   * When true, zooms fit the device position as well as the stops. The my-location menu item
   * toggles it, a stop selection clears it, and it is kept across restarts.
   */
  private boolean mIncludeMyLocation = false;
  private TripPlannerState mTripState = TripPlannerState.EVEN_SPLIT;
  private MapMode mMapMode = MapMode.MAP;
  /**
   * Marker state last applied to POI markers. hidePoiInfo sets it to null so the next
   * handlePoiState applies the state to every marker again.
   */
  private StopMapActivity.MarkerZoomState mPoiState = StopMapActivity.MarkerZoomState.FULL;
  /**
   * True while animateLayers runs; the split-state click listeners ignore clicks until the
   * animator ends.
   */
  private boolean mIsAnimating = false;
  /**
   * Set when the user presses OK on a route snackbar and blocks further error snackbars. Retry, a
   * load change, new HOS options and the avoid action reset it.
   */
  private boolean mSnackbarDismissed = false;

  // Marker images
  private Image mGPSImage;
  private Image mPoiImage;
  private Image mPoiImageUnselected;
  private Image mPoiImageStart;
  private Image mPoiImageStartUnselected;
  private Image mPoiImageEnd;
  private Image mPoiImageEndUnselected;
  private Image mUserImage;
  private Image mUserImageUnselected;
  private Image mManeuverWarning;
  private Image mManeuverIgnored;
  private Image mHOSImage;
  /**
   * Size of the most recent remote POI icon; showPoiInfo scales the chosen marker from it, or from
   * the marker's own icon while it is still null.
   */
  protected Point mPoiSize;
  /**
   * Marker where HOS time runs out. It is added to the map itself rather than to mHosContainer, so
   * clearHOS removes it separately.
   */
  private MapMarker hosCircle;
  /**
   * The one info window overlay on the map. Each show method hides the current one before creating
   * its own, and hideInfoWindow sets it back to null.
   */
  private MapOverlay infoOverlay;

  // Route objects
  private CoreRouter mRouter;
  /**
   * Drawn routes keyed by leg index. TreeMap iterates keys in ascending order, which calculateHOS
   * relies on to spend the remaining HOS time leg by leg from the first leg.
   */
  private TreeMap<Integer, MapRoute> mRoutes = new TreeMap<>();
  /**
   * Seconds of traffic-inclusive travel added up over the legs calculated so far; it shifts each
   * later leg's departure time and calculateRouteWithDMs resets it to 0.
   */
  private long mDuration;

  // Router data
  private int mRouteCount;
  /**
   * Maneuvers the evaluator found on the current route, less those already avoided
   * (dedupeManeuvers) and those the user then avoids or ignores.
   */
  private List<DifficultManeuver> mDangerousManeuvers;
  /**
   * Maneuvers whose banned polygons calculateRoute(int) adds to the dynamic penalty. They are
   * loaded from saved preferences or added from the info window; ignoring one moves it to
   * mIgnoreManeuvers.
   */
  private ArrayList<DifficultManeuver> mAvoidManeuvers;
  private ArrayList<DifficultManeuver> mIgnoreManeuvers;
  /**
   * HOS settings: startTime null means now, duration is the expiry time, durationModified holds
   * milliseconds and is below 0 when unset, plus startStopIndex and showOnMap. Saved as a
   * Parcelable across restarts.
   */
  private HOSOptions mHOSOptions;

  /**
   * Runs refreshValues; created in onCreate and posted on mHandler every REFRESH_INTERVAL.
   */
  protected Runnable mRefreshValues;
  /**
   * Created in onResume and set to null in onPause after pending refreshes are removed, so the
   * null checks in calculateHOS and refreshValues stop rescheduling while paused.
   */
  protected Handler mHandler;
  /**
   * POI for each drawn POI marker. fetchPois replaces it with an empty map; it is null before the
   * first fetch.
   */
  private HashMap<MapMarker, Poi> mPois;
  /**
   * Built with serializeSpecialFloatingPointValues; used here to parse the DifficultManeuver JSON
   * kept in route preferences.
   */
  private Gson mGson;
  /**
   * Replaced on every calculateRouteWithDMs. It collects leg results, runs the analysis and
   * answers the summary, error and maneuver queries afterwards.
   */
  private RouteEvaluator mRouteEvaluator;
  /**
   * Search radius and chosen layers; an empty layer list turns POI search off in fetchPois and
   * shows the disabled layers icon.
   */
  private SearchOptions mSearchOptions = new SearchOptions(DEFAULT_SEARCH_RADIUS, new ArrayList<>());
  private boolean mScrollToCurrent;
  @Inject
  protected RouteLogManager mRouteLogManager;
  @Inject
  protected LoadManager mLoadManager;
  @Inject
  protected RequestQueue mRequestQueue;
  @Inject
  protected WorkflowManager mWorkflowManager;
  @Inject
  protected SearchManager mSearchManager;

  /**
   * mClient and mCustomTabsSession are set in the connection callback built in onCreate; until
   * then the session is null, which CustomTabsIntent.Builder accepts.
   */
  protected CustomTabsClient mClient;
  protected CustomTabsSession mCustomTabsSession;
  protected CustomTabsServiceConnection mCustomTabsServiceConnection;

  // Misc
  private boolean mIsActive;
  /**
   * The stop chosen in the list or on the map. It decides the stop marker icons, the move-pin
   * flow, zoom targets and recommendations, and its internal number is kept across restarts.
   */
  protected Stop mSelectedStop;

  @Override
  public void updateStatus(Boolean active, HOSInfo hosInfo) {
    // Acts only when HOS data carries a driving limit; otherwise the existing options and map stay
    // as they are.
    if (hosInfo != null && hosInfo.getLimitsDrivingRange() != null) {
      // Update the HOS options if they haven't been modified.
      if (mHOSOptions.durationModified < 0) {
        // Keeps the time left at the limit but counts it from the planned start. Example: limit 3
        // hours away and start 2 hours ahead gives an expiry 5 hours from now. With no start time
        // the result equals the limit.
        Date today = new Date();
        Date startTime = mHOSOptions.startTime != null
          ? mHOSOptions.startTime
          : today;

        long length = hosInfo.getLimitsDrivingRange().getTime() - new Date().getTime();
        mHOSOptions.duration = new Date(startTime.getTime() + length);
      }

      // The map is null before the engine starts; init later runs the route, whose analysis
      // redraws HOS.
      if (map != null) {
        calculateHOS();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(LOG_TAG, "onCreate()");

    ((InjectingApplication) getApplicationContext()).getAppComponent().inject(this);

    // Injection above has to run first because mLoadManager is used a few lines below.
    mBinding = DataBindingUtil.setContentView(this, R.layout.activity_load_work);

    Resources res = getResources();
    // grab density of the screen
    density = res.getDisplayMetrics().density;

    mDialog = new ColoredProgressDialog(this);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    mGson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
    // Deep link: the second path segment is the order number, so for a path /x/12345 get(1) gives
    // "12345". mLoad is set here, so the LoadWorkEvent handler will not call initWithLoad again.
    if (getIntent().getData() != null) {
      String orderNumber = getIntent().getData().getPathSegments().get(1);
      mLoad = mLoadManager.getLoadByOrderNumber(orderNumber);
      mLoadId = mLoad.getId();
    } else if (getIntent().hasExtra(ARG_LOAD_ID)) {
      mLoadId = getIntent().getStringExtra(ARG_LOAD_ID);
    } else {
      Log.e(LOG_TAG, "No " + ARG_LOAD_ID + " specified.");
    }

    // The drawer exists only on tablets and is set up on a first create; after a restart the saved
    // state is reused.
    if (savedInstanceState == null && mIsTablet) {
      setupNavigationDrawer();
    }

    // On phones a tap on the overview bar advances the split through getNewState; taps during an
    // animation are ignored.
    if (!mIsTablet) {
      mBinding.mapSection.workOverviewBar.setOnClickListener(v -> {
        Log.d(LOG_TAG, "Overview bar clicked.");
        if (!mIsAnimating) {
          changeState(null, true);
          Analytics.logEvent(Analytics.TripPlannerEvent.TP_OVERVIEW_BAR_CLICKED);
        }
      });
    }

    if (mBinding.animationButton != null) {
      mBinding.animationButton.setOnClickListener(v -> {
        Log.d(LOG_TAG, "Animate button clicked.");
        if (!mIsAnimating) {
          changeState(null, true);
          Analytics.logEvent(Analytics.TripPlannerEvent.TP_STATE_TOGGLE_CLICKED);
        }
      });
    }

    // The map spacer starts unclickable; changeState makes it clickable in MOSTLY_MAP, and a tap
    // there returns to EVEN_SPLIT.
    if (mBinding.mapSpacer != null) {
      mBinding.mapSpacer.setOnClickListener(v -> {
        Log.d(LOG_TAG, "Map spacer clicked.");
        if (!mIsAnimating) {
          changeState(TripPlannerState.EVEN_SPLIT, true);
          Analytics.logEvent(Analytics.TripPlannerEvent.TP_MAP_SPACER_CLICKED);
        }
      });

      mBinding.mapSpacer.setClickable(false);
    }

    // Mirrors the map spacer: clickable only in MOSTLY_DETAILS, and a tap returns to EVEN_SPLIT.
    if (mBinding.detailsSpacer != null) {
      mBinding.detailsSpacer.setOnClickListener(v -> {
        Log.d(LOG_TAG, "Details spacer clicked.");
        if (!mIsAnimating) {
          changeState(TripPlannerState.EVEN_SPLIT, true);
          Analytics.logEvent(Analytics.TripPlannerEvent.TP_DETAILS_SPACER_CLICKED);
        }
      });
      mBinding.detailsSpacer.setClickable(false);
    }

    // Default HOS options from mInMotionDetector: with a driving limit the expiry is that limit
    // and it is shown on the map, otherwise the map display is off. onRestoreInstanceState later
    // replaces these with the saved options.
    if (mHOSOptions == null) {
      HOSInfo hosInfo = mInMotionDetector.getHOS();
      mHOSOptions = new HOSOptions();
      if (hosInfo != null && hosInfo.getLimitsDrivingRange() != null) {
        mHOSOptions.duration = hosInfo.getLimitsDrivingRange();
        mHOSOptions.showOnMap = true;
      } else {
        mHOSOptions.showOnMap = false;
      }
      mHOSOptions.startTime = null;
      mHOSOptions.startStopIndex = 0;
    }

    // The button's label is the mode: while it reads the move label a tap starts moving (true);
    // after moveMapPin changes it to the save label a tap saves (false).
    mBinding.mapSection.movePinButton.setOnClickListener(v -> moveMapPin(mBinding.mapSection.movePinButton.getText().equals(getString(R.string.move_pin_label))));
    mBinding.mapSection.cancelMovePinButton.setOnClickListener(v -> {
      cancelMapPin();
      Analytics.logEvent(Analytics.TripPlannerEvent.CANCEL_MOVE_PIN);
    });
    mBinding.mapSection.workHosBar.showHosButton.setOnClickListener(v -> showHOSOptions());

    // On connect it warms up the browser and opens a session for launchStreetView; a disconnect
    // clears only the client, so the old session object is kept.
    mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
      @Override
      public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
        //Pre-warming
        mClient = client;
        mClient.warmup(0L);
        mCustomTabsSession = mClient.newSession(null);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        mClient = null;
      }
    };

    // sync all possible messages
    mConversationManager.sync(false);

    // Wrapped in a field so removeCallbacks in onPause and refreshValues can find the same
    // Runnable that was posted.
    mRefreshValues = () -> {
      refreshValues();
    };
  }

  protected void initWithLoad(Load load) {
    mLoad = load;

    // Title is the load's own display title plus its display identifier when that title exists,
    // otherwise the label_load_number string plus the identifier, or the bare label when there is
    // no load.
    if (mLoad != null && mLoad.getDisplayIdentifierTitle() != null) {
      setTitle(mLoad.getDisplayIdentifierTitle() + mLoad.getDisplayIdentifier());
    } else if (mLoad == null) {
      setTitle(getString(R.string.label_load_number));
    } else {
      setTitle(getString(R.string.label_load_number) + mLoad.getDisplayIdentifier());
    }

    // finish() only schedules teardown; the caller, onEvent(LoadWorkEvent), carries on after this
    // returns.
    if (mLoad == null) {
      Log.d(LOG_TAG, "Load is null, finishing...");
      finish();
    }
  }

  @Override
  protected DrawerLayout getDrawerLayoutView() {
    return (DrawerLayout) findViewById(R.id.drawer_layout);
  }

  /**
   * Called once, from onEvent(LoadWorkEvent) while mapFragment is null. It puts the detail
   * fragment under TAG_DETAIL_FRAGMENT, where getFragment finds it, and finds the map fragment
   * from the layout.
   */
  protected void initFragments() {
    mScrollToCurrent = getIntent().getBooleanExtra(ARG_SCROLL_TO_CURRENT, false);
    Log.d(LOG_TAG, "Scroll to current: " + mScrollToCurrent);
    LoadDetailFragment loadDetailFragment = LoadDetailFragment.newInstance(mLoadId, mScrollToCurrent);
    getSupportFragmentManager().beginTransaction()
            .replace(R.id.load_detail_container, loadDetailFragment, TAG_DETAIL_FRAGMENT).commit();

    mapFragment = (AndroidXMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfragment);

    // Set cache location
    MapManager.setMapDiskCachePath(getApplicationContext(), false);

    // Without the location permission, init waits for onRequestPermissionsResult, which calls it
    // when all results are granted.
    if (checkAndRequestPermissions()) {
      init();
    }
  }

  /**
   * Sets up the map engine with the account's credentials, when the identity holds them, and the
   * disk cache size. All map setup happens in the asynchronous init callback and only when the
   * error is NONE; otherwise the progress view stays visible and map stays null.
   */
  private void init() {
    Authentication identity = Prefs.getIdentity(this);
    ApplicationContext appContext = new ApplicationContext(this);
    if (identity != null && identity.getHereCredentials() != null) {
      appContext.setAppIdCode(
              identity.getHereCredentials().appId, identity.getHereCredentials().appCode);
      appContext.setLicenseKey(identity.getHereCredentials().licenseKey);
    }
    appContext.setSdkVersionInCrashStack(false);
    appContext.setDiskCacheSize(MapManager.getDiskCacheSize());
    mapFragment.init(appContext, (
        OnEngineInitListener.Error error) -> {
      Log.d(LOG_TAG, "onEngineIntializationCompleted(): " + error);

      if (error == OnEngineInitListener.Error.NONE) {
        initialized = true;
        mBinding.mapSection.loadWorkProgress.setVisibility(View.GONE);
        // retrieve a reference of the map from the map fragment
        map = mapFragment.getMap();
        mapFragment.setCopyrightLogoPosition(CopyrightLogoPosition.BOTTOM_RIGHT);
        mapFragment.setRetainInstance(false);

        // Check for map updates
        MapManager mapManager = new MapManager(this);
        mapManager.checkForMapUpdates();

        // Set default map view
        map.setMapScheme("truck.day");

        // Default to center of US
        map.setCenter(new GeoCoordinate(39.8282213, -98.5817062), Map.Animation.NONE);
        map.setZoomLevel(5);
        map.setProjectionMode(Map.Projection.GLOBE);
        map.setExtrudedBuildingsVisible(true);
        map.setLandmarksVisible(true);

        // Hides the built-in landmark icons and safety spots so stop, POI and maneuver markers
        // stand out, and shows truck restrictions and traffic.
        map.setCartoMarkersVisible(IconCategory.ALL, false);
        map.setSafetySpotsVisible(false);

        EnumSet<Map.FleetFeature> features = EnumSet.of(Map.FleetFeature.TRUCK_RESTRICTIONS);
        map.setFleetFeaturesVisible(features);
        map.setTrafficInfoVisible(true);

        // Must run before the position indicator below uses mGPSImage and before addStopsToMap
        // sets stop icons.
        initImages();

        // Removing first keeps the shared static listener from being registered twice when the
        // engine starts again after a restart.
        PositioningManager.getInstance().removeListener(mapPositionHandler);
        PositioningManager.getInstance().addListener(
                new WeakReference<>(mapPositionHandler));

        // Failure is shown and logged but setup goes on; the map still works, only the device
        // position is missing.
        if (PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK)) {
          Log.d(LOG_TAG, "Successfully started PositioningManager");
        } else {
          Toast.makeText(this, "Failed to start PositioningManager", Toast.LENGTH_LONG).show();
          Analytics.logException(new Exception("Failed to start PositioningManager"));
        }

        if (mapFragment.getPositionIndicator() != null) {
          mapFragment.getPositionIndicator().setVisible(true);
          // Z-index 50 keeps the position dot above stops (30), maneuvers (40 and 45) and POIs
          // (10).
          mapFragment.getPositionIndicator().setZIndex(50);
          mapFragment.getPositionIndicator().setMarker(mGPSImage);
        } else {
          Log.w(LOG_TAG, "PositionIndicator is null.");
        }

        if (mapFragment.getMapGesture() != null) {
          mapFragment.getMapGesture().addOnGestureListener(mMapGestureListener, 1, false);
        }

        map.addTransformListener(new Map.OnTransformListener() {
          @Override
          public void onMapTransformStart() {
          }

          @Override
          public void onMapTransformEnd(MapState mapState) {
            // Once the map settles, the snackbar is raised again above the map surface and the POI
            // marker state is reapplied.
            Log.d(LOG_TAG, "Map transform No Animation: " + mapState.getAnimation());
            // Snackbar is an overlay of this view, but the map creates weird z-index so we need
            // to bring the snack bar to front when map is finished updating.
            if (mySnackbar != null && mySnackbar.isShownOrQueued()) {
              mySnackbar.getView().bringToFront();
            }

            if (map != null && map.getMapScheme() != null) {
              handlePoiState(map.getZoomLevel());
            }
          }
        });

        // Rebuilds the menu so the map-type item shows the scheme the user can switch to.
        map.addSchemeChangedListener(mapScheme -> supportInvalidateOptionsMenu());

        mBinding.mapSection.poiInfoCancel.setOnClickListener(v -> {
          hidePoiInfo();
        });

        // Record active config
        mConversationManager.saveRouteActivity("trip_planner", null);

        // One router for every leg of this screen's calculations, set to online routing.
        mRouter = new CoreRouter();
        mRouter.setConnectivity(CoreRouter.Connectivity.ONLINE);

        addStopsToMap();

        // Posted 100 ms later so the map view can be laid out; zoomToStops reads the map width and
        // height and falls back to an unsized zoom when they are not positive.
        new Handler().postDelayed(() -> {
          zoomToStops();
        }, 100);

        // After a restart the retry flag is left alone and RouteAnalysisFinishedEvent skips the
        // route log; on a first start calculateRoute() resets the retry flag.
        if (isRotation) {
          calculateRouteWithDMs();
        } else {
          calculateRoute();
        }

        // Applies the map mode restored from state, or MAP by default, over the "truck.day" scheme
        // set above.
        changeMapMode(mMapMode);
        supportInvalidateOptionsMenu();
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.load_work, menu);

    MenuItem mapType = menu.findItem(R.id.menu_action_map_type);
    // The title and icon name the mode a tap switches to, not the current one.
    if (mMapMode == MapMode.SATELLITE) {
      mapType.setTitle("Show Roads");
      mapType.setIcon(getResources().getDrawable(R.drawable.ic_map));
    } else {
      mapType.setTitle("Show Satellite");
      mapType.setIcon(getResources().getDrawable(R.drawable.ic_satellite));
    }

    MenuItem myLocation = menu.findItem(R.id.menu_my_location);
    if (mIncludeMyLocation) {
      myLocation.setIcon(getResources().getDrawable(R.drawable.ic_my_location));
    } else {
      myLocation.setIcon(getResources().getDrawable(R.drawable.ic_my_location_disabled));
    }

    // In MOSTLY_DETAILS the map is mostly hidden, so the map-type and my-location items are hidden
    // too.
    if (mTripState == TripPlannerState.MOSTLY_DETAILS) {
      mapType.setVisible(false);
      myLocation.setVisible(false);
    } else {
      mapType.setVisible(true);
      myLocation.setVisible(true);
    }

    MenuItem search = menu.findItem(R.id.menu_search);
    // Search appears only for loads that define search layers; the icon shows whether any layer is
    // chosen.
    if (mLoad != null && mLoad.getSearchLayers() != null) {
      search.setVisible(true);
      if (mSearchOptions.getLayers().size() > 0) {
        search.setIcon(getResources().getDrawable(R.drawable.ic_layers));
      } else {
        search.setIcon(getResources().getDrawable(R.drawable.ic_layers_disabled));
      }
    } else {
      search.setVisible(false);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up goes to LoadListActivity, clearing activities above it. When the launching intent carried
    // "active-loads" that flag is forwarded and navigateUpTo is used, otherwise the list is
    // started directly; both fade.
    if (item.getItemId() == android.R.id.home) {
      Intent intent = new Intent(this, LoadListActivity.class);
      if (getIntent().hasExtra("active-loads")) {
        intent.putExtra("active-loads", getIntent().getBooleanExtra("active-loads", true));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NavUtils.navigateUpTo(this, intent);
      } else {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      return true;
    }

    switch (item.getItemId()) {
      case android.R.id.home:
        super.onBackPressed();
        return true;
      case R.id.menu_action_map_type:
        // Chooses the new mode from the map's current scheme string, so it does nothing until the
        // engine has started.
        if (map != null) {
          if (map.getMapScheme().equals("hybrid.truck.day")) {
            item.setTitle("Show Satellite");
            item.setIcon(getResources().getDrawable(R.drawable.ic_satellite));
            changeMapMode(MapMode.MAP);
          } else {
            item.setTitle("Show Roads");
            item.setIcon(getResources().getDrawable(R.drawable.ic_map));
            changeMapMode(MapMode.SATELLITE);
          }
        }
        return true;
      // Toggles whether zooms include the device position and leaves any pin move first. Turning
      // it off zooms back to the selected stop or the route box; turning it on stays off when
      // zoomToFit finds no position.
      case R.id.menu_my_location:
        cancelMapPin();
        if (mIncludeMyLocation) {
          if (!PositioningManager.getInstance().isActive()) {
            Toast.makeText(this, "PositioningManager is not active", Toast.LENGTH_LONG).show();
            Analytics.logException(new Exception("PositionManager is not running: options"));
          }

          if (mapFragment.getPositionIndicator() != null) {
            mapFragment.getPositionIndicator().setVisible(true);
            mapFragment.getPositionIndicator().setMarker(mGPSImage);
          } else {
            Log.w(LOG_TAG, "For some reason position indicator is null...");
          }

          item.setIcon(getResources().getDrawable(R.drawable.ic_my_location_disabled));
          if (mSelectedStop != null) {
            zoomToStop(mSelectedStop.getInternalStopNumber(), true);
          } else {
            zoomToRoute(mRouteEvaluator.getRouteBox());
          }
          mIncludeMyLocation = false;
        } else {
          mIncludeMyLocation = zoomToFit();
          if (mIncludeMyLocation) {
            item.setIcon(getResources().getDrawable(R.drawable.ic_my_location));
          }
        }

        return true;
      // break rather than return lets the superclass see the item after the dialog opens.
      case R.id.menu_search:
        showSearchDialog();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    Intent intent = new Intent(this, LoadListActivity.class);
    if (getIntent().hasExtra("active-loads")) {
      intent.putExtra("active-loads", getIntent().getBooleanExtra("active-loads", true));
      NavUtils.navigateUpTo(this, intent);
    } else {
      super.onBackPressed();
    }
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(LOG_TAG, "onResume()");
    mIsActive = true;
    // Enabled again because the route button disables itself when it launches navigation.
    mBinding.mapSection.routeToStop.setEnabled(true);

    enableMyLocation();

    // Registers for HOS updates and starts the driver status manager if it is not running; onPause
    // removes the callback.
    mInMotionDetector.getDriverStatusManager().addCallback(
      this, "LoadWorkActivity()");
    if (!mInMotionDetector.getDriverStatusManager().isActive()) {
      mInMotionDetector.getDriverStatusManager().begin();
    }

    // A fresh handler each resume; calculateHOS and refreshValues post on it only while it is
    // non-null.
    mHandler = new Handler();

    // Asks for the load and its route preferences, which onEvent(LoadWorkEvent) consumes.
    refresh();
  }

  @Override
  public void onPause() {
    super.onPause();
    mIsActive = false;

    if (!mEventBus.isRegistered(this)) {
      mEventBus.register(this);
    }

    // Cancels the pending HOS text refresh and drops the handler so nothing posts again until
    // onResume.
    if (mHandler != null) {
      mHandler.removeCallbacks(mRefreshValues);
      mHandler = null;
    }
    mInMotionDetector.getDriverStatusManager().removeCallback(this);

    disableMyLocation();
  }

  @Override
  public void onDestroy() {
    Log.d(LOG_TAG, "onDestroy()");

    // Cancels a leg calculation in progress; its listener then gets ROUTING_CANCELLED and returns
    // without chaining further legs.
    if (mRouter != null) {
      if (mRouter.isBusy()) {
        Log.d(LOG_TAG, "Route in progress, canceling...");
        mRouter.cancel();
      }
    }

    if (mRouteEvaluator != null) {
      mRouteEvaluator.cancel();
    }

    if (mEventBus.isRegistered(this)) {
      mEventBus.unregister(this);
    }

    super.onDestroy();
  }

  @Override
  protected void setupNavigationDrawer() {
    if (mIsTablet) {
      super.setupNavigationDrawer();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    // -1 stands for no selected stop.
    Long stopNumber = -1L;
    if (mSelectedStop != null) {
      Log.d(LOG_TAG, "Save selected stop: " + mSelectedStop.getInternalStopNumber());
      stopNumber = mSelectedStop.getInternalStopNumber();
    }

    state.putLong(STOP_SELECTED_KEY, stopNumber);
    state.putString(MAP_STATE_KEY, mTripState.name());
    state.putBoolean(SNACKBAR_DISMISSED_KEY, mSnackbarDismissed);
    state.putBoolean(INCLUDE_LOCATION_KEY, mIncludeMyLocation);
    state.putString(MAP_MODE_KEY, mMapMode.name());
    state.putParcelable(HOS_OPTIONS_KEY, mHOSOptions);
    state.putParcelable(SEARCH_OPTIONS_KEY, mSearchOptions);

    Log.d(LOG_TAG, "On saved: " + mHOSOptions.durationModified);
    // Any open info window is taken off the map first, since the overlay is not kept in the saved
    // state.
    hideInfoWindow();
    super.onSaveInstanceState(state);
  }

  @Override
  public void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    Log.d(LOG_TAG, "onRestoreInstanceState()");

    if (mLoad == null) {
      Log.d(LOG_TAG, "Load is null, get from cache...");
      mLoad = mLoadManager.getLoad(mLoadId);
    }

    // getLong returns 0 for a missing key and -1 when nothing was selected; the result goes to
    // getStopByInternal either way.
    Long stopNumber = state.getLong(STOP_SELECTED_KEY);
    if (stopNumber != null && mLoad != null) {
      mSelectedStop = mLoad.getStopByInternal(stopNumber);
    }

    String mapState = state.getString(MAP_STATE_KEY);

    // The split is reapplied without animation; tablets keep their layout.
    if (!mIsTablet) {
      changeState(TripPlannerState.create(mapState), false);
    }

    String mapMode = state.getString(MAP_MODE_KEY);
    if (mapMode != null) {
      mMapMode = MapMode.create(mapMode);
    }

    mSnackbarDismissed = state.getBoolean(SNACKBAR_DISMISSED_KEY, false);

    mIncludeMyLocation = state.getBoolean(INCLUDE_LOCATION_KEY, false);
    mHOSOptions = state.getParcelable(HOS_OPTIONS_KEY);
    mSearchOptions = state.getParcelable(SEARCH_OPTIONS_KEY);

    // Tells init and the next RouteAnalysisFinishedEvent that this start follows a restart.
    isRotation = true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(LOG_TAG, "onActivityResult(): " + requestCode + ", " + resultCode);

    // Result with a "COMPLETION_EXTRA" string and a "VIDEO_ID": "COMPLETE" is saved as COMPLETE,
    // any other value, null included, as PARTIAL.
    if (requestCode == 777) {
      if (resultCode == Activity.RESULT_OK) {
        String videoStatus = data.getStringExtra("COMPLETION_EXTRA");
        long videoId = data.getLongExtra("VIDEO_ID", 0);

        Log.d(LOG_TAG, "Received result, completion: " + videoStatus + ", " + videoId);
        VideoEvent.Type videoEventType = "COMPLETE".equals(videoStatus) ? VideoEvent.Type.COMPLETE : VideoEvent.Type.PARTIAL;
        mConversationManager.saveVideoEvent(videoId, videoEventType);
      }
    } else if (requestCode == 4444) {
      Log.d(LOG_TAG, "Got Navigation result:  " + resultCode);

      if (mLoad == null) {
        Log.d(LOG_TAG, "onActivityResult(): Load is null");
        return;
      }

      if (resultCode == Activity.RESULT_OK) {
        // The arrived stop is looked up by the internal number the navigation screen returns; 0 is
        // the default when the extra is missing.
        Long stopNumber = data.getLongExtra("STOP_NUMBER_ARRIVED", 0);
        Stop arrivedStop = mLoad.getStopByInternal(stopNumber);

        if (arrivedStop != null) {
          Log.d(LOG_TAG, "Arrived at stop: " + stopNumber);
          // With trip planning the map switches to scheme "hybrid.day" and the stop is selected
          // with zoom; otherwise the stop is only expanded and scrolled to in the list.
          if (mLoad.isTripPlannerEnabled() && map != null) {
            map.setMapScheme("hybrid.day");
            arrivedStop.setExpanded(true);
            onEvent(new StopSelectedEvent(stopNumber, true));
          } else {
            arrivedStop.setExpanded(true);
            getFragment().scrollToStop(stopNumber);
          }
        }
      }

      // The list is refreshed after every navigation result, whatever the result code; failures
      // are logged and do not close the screen.
      try {
        getFragment().updateStops(mLoad);
      } catch (Exception e) {
        Log.w(LOG_TAG, "Error updating stop: " + e.getMessage());
      }
    } else {
      // Other request codes belong to the detail fragment.
      getFragment().onActivityResult(requestCode, resultCode, data);
    }
  }

  protected void refresh() {
    // Without a load id nothing is requested, so LoadWorkEvent does not arrive and the map is
    // never set up.
    if (mLoadId != null) {
      mWorkflowManager.getLoadAndPreferences(mLoadId);
    } else {
      Log.w(LOG_TAG, "Skip refresh, load id is null...");
    }
  }

  private void changeMapMode(MapMode mode) {
    // Needs a non-null map; the MAP and SATELLITE schemes differ only in the "hybrid." prefix.
    mMapMode = mode;
    switch (mMapMode) {
      case MAP:
        map.setMapScheme("truck.day");
        break;
      case SATELLITE:
        map.setMapScheme("hybrid.truck.day");
        break;
    }
  }

  /**
   * Loads every marker image. The resource images share one try, so a failure leaves the images
   * after it without content; the GPS and HOS images come from bitmaps outside that try.
   */
  private void initImages() {
    mGPSImage = new Image();
    mPoiImage = new Image();
    mPoiImageUnselected = new Image();
    mPoiImageStart = new Image();
    mPoiImageStartUnselected = new Image();
    mPoiImageEnd = new Image();
    mPoiImageEndUnselected = new Image();
    mManeuverWarning = new Image();
    mManeuverIgnored = new Image();
    mHOSImage = new Image();
    mUserImage = new Image();
    mUserImageUnselected = new Image();

    try {
      mPoiImage.setImageResource(R.drawable.poi_marker);
      mPoiImageUnselected.setImageResource(R.drawable.poi_marker_unselected);
      mPoiImageStart.setImageResource(R.drawable.poi_marker_start);
      mPoiImageStartUnselected.setImageResource(R.drawable.poi_marker_start_unselected);
      mPoiImageEnd.setImageResource(R.drawable.poi_marker_end);
      mPoiImageEndUnselected.setImageResource(R.drawable.poi_marker_end_unselected);
      mManeuverWarning.setImageResource(R.drawable.maneuver_warning_map);
      mManeuverIgnored.setImageResource(R.drawable.maneuver_warning_ignore);
      mUserImage.setImageResource(R.drawable.poi_marker_user);
      mUserImageUnselected.setImageResource(R.drawable.poi_marker_user_unselected);
    } catch (Exception e) {
      Log.w(LOG_TAG, "Failed to set image");
    }

    Bitmap gpsBitmap = BitmapFactory.decodeResource(this.getResources(),
      R.drawable.position_dot);
    mGPSImage.setBitmap(gpsBitmap);
    // Render the HOS overlay layout into a bitmap for the map marker
    View hosOverlay = LayoutInflater.from(this).inflate(R.layout.hos_overlay, null, false);
    Bitmap hosBitmap = ImageUtil.getBitmapFromView(hosOverlay);
    mHOSImage.setBitmap(hosBitmap);
  }

  /**
   * Rebuilds every stop marker. The description holds the internal stop number, which findStop and
   * findSelectedStopMarker match, and the title holds a StopMarkerType name, which
   * showRecommendationIcon and moveMapPin read. Stops without valid coordinates get no marker but
   * still count as first or last.
   */
  private void addStopsToMap() {
    if (mStopContainer == null) {
      mStopContainer = new MapContainer();
    } else {
      mStopContainer.removeAllMapObjects();
    }

    if (mLoad == null) {
      return;
    }

    List<Stop> stops = mLoad.getSortedStopList();

    if (stops != null) {
      int size = stops.size();
      for (int i = 0; i < size; i++) {
        Stop stop = stops.get(i);
        MapMarker poiMarker = new MapMarker();
        poiMarker.setDescription(String.valueOf(stop.getInternalStopNumber()));

        // The selected stop gets the full-colour icon and the rest the unselected variant. Within
        // each group a user stop comes first, then position. Example: three stops with index 1
        // selected and not user-added gives START unselected, POI, END unselected.
        if (mSelectedStop != null &&
          mSelectedStop.getInternalStopNumber().equals(stop.getInternalStopNumber())) {

          if (stop.isUserStop()) {
            poiMarker.setIcon(mUserImage);
            poiMarker.setTitle(StopMarkerType.USER_MARKER.name());
          } else if (i == 0) {
            poiMarker.setIcon(mPoiImageStart);
            poiMarker.setTitle(StopMarkerType.START_MARKER.name());
          } else if (i == size - 1) {
            poiMarker.setIcon(mPoiImageEnd);
            poiMarker.setTitle(StopMarkerType.END_MARKER.name());
          } else {
            poiMarker.setIcon(mPoiImage);
            poiMarker.setTitle(StopMarkerType.POI_MARKER.name());
          }
        } else {
          if (stop.isUserStop()) {
            poiMarker.setIcon(mUserImageUnselected);
            poiMarker.setTitle(StopMarkerType.USER_MARKER_UNSELECTED.name());
          } else if (i == 0) {
            poiMarker.setIcon(mPoiImageStartUnselected);
            poiMarker.setTitle(StopMarkerType.START_MARKER_UNSELECTED.name());
          } else if (i == size - 1) {
            poiMarker.setIcon(mPoiImageEndUnselected);
            poiMarker.setTitle(StopMarkerType.END_MARKER_UNSELECTED.name());
          } else {
            poiMarker.setIcon(mPoiImageUnselected);
            poiMarker.setTitle(StopMarkerType.POI_MARKER_UNSELECTED.name());
          }
        }

        GeoCoordinate coordinate = NavigationUtil.getGeoCoordinate(stop);
        if (coordinate != null && coordinate.isValid()) {
          poiMarker.setCoordinate(coordinate);
          // Anchors at half width and 88% of height so the pin tip sits on the coordinate.
          // Example: a 40x50 icon gives (20, 44); the long division drops halves, so a width of 41
          // also gives 20.
          poiMarker.setAnchorPoint(new PointF(poiMarker.getIcon().getWidth() / 2L, (float) (poiMarker.getIcon().getHeight() * .88)));
          mStopContainer.addMapObject(poiMarker);
        } else {
          Log.i(LOG_TAG, "Stop coordinates are invalid.");
        }
      }
    }

    // Z-index 30 puts stops above POIs (10) and below maneuvers (40 and 45).
    mStopContainer.setZIndex(30);
    map.addMapObject(mStopContainer);
  }

  /**
   * Draws one MapRoute for each leg with a result and keys it by leg index in mRoutes; legs that
   * were skipped or failed leave gaps in the keys.
   */
  private void addRoutesToMap() {
    // Add routes to map
    java.util.Map<Integer, RouteResult> results = mRouteEvaluator.getRouteResults();

    for (Integer index : results.keySet()) {
      RouteResult routeResult = results.get(index);
      if (routeResult != null) {
        Route route = routeResult.getRoute();
        MapRoute mapRoute = new MapRoute(route);

        map.addMapObject(mapRoute);
        mRoutes.put(index,mapRoute);
      }
    }
  }

  private void enableMyLocation() {
    // Starts positioning again after onPause stopped it, but only once the engine has started.
    if (initialized && !PositioningManager.getInstance().isActive()) {
      PositioningManager.getInstance().start(
        PositioningManager.LocationMethod.GPS_NETWORK);
      mapFragment.getPositionIndicator().setVisible(true);
    }
  }

  private void disableMyLocation() {
    if (initialized) {
      PositioningManager.getInstance().stop();
      mapFragment.getPositionIndicator().setVisible(false);
    }
  }

  private void calculateRoute() {
    // A fresh calculation resets the one-time retry flag; the retry path calls
    // calculateRouteWithDMs directly so the flag stays set.
    Log.d(LOG_TAG, "calculateRoute()");
    isInsufficient = false;
    calculateRouteWithDMs();
  }

  /**
   * Clears everything from the last route, makes a new evaluator, updates the HOS bar and starts
   * the leg chain at the HOS start stop. Example: four stops and startStopIndex 1 give mRouteCount
   * 3 and legs 1 and 2 only.
   */
  private void calculateRouteWithDMs() {
    Log.d(LOG_TAG, "calculateRouteWithDMs()");

    clearHOS();
    hidePoiInfo();
    cancelMapPin();

    // Each calculation starts with no accumulated travel time, so the first leg departs at the HOS
    // start time.
    mDuration = 0;

    if (mySnackbar != null) {
      mySnackbar.dismiss();
    }

    mRouteEvaluator = new RouteEvaluator(this, Prefs.getMapVersion(this), null);
    mDangerousManeuvers = new ArrayList<>();
    clearRoutes();

    if (mLoad == null) {
      return;
    }

    final List<Stop> stopList = mLoad.getSortedStopList();
    mRouteCount = stopList.size() - 1;

    Log.d(LOG_TAG, "Route count: " + mRouteCount + ", starting at: " + mHOSOptions.startStopIndex);

    if (mHOSOptions.startTime == null) {
      mBinding.mapSection.workHosBar.summaryStartTime.setText(getString(R.string.now));
      mBinding.mapSection.workHosBar.containerStartTime.getLayoutParams().width = (
        (int) getResources().getDimension(R.dimen.start_time_now_width));
    } else {
      final Calendar cal = Calendar.getInstance();
      cal.setTime(mHOSOptions.startTime);
      String startTimeString = HOSOptionsDialogFragment.formatter.format(cal.getTime());
      mBinding.mapSection.workHosBar.summaryStartTime.setText(startTimeString);
      mBinding.mapSection.workHosBar.containerStartTime.getLayoutParams().width = (
        (int) getResources().getDimension(R.dimen.start_time_width));
    }

    // A startStopIndex past the end of the list is caught here and only logged.
    try {
      mBinding.mapSection.workHosBar.summaryStartFrom.setText(stopList.get(mHOSOptions.startStopIndex).getName());
    } catch (Exception e) {
      Log.w(LOG_TAG, "Error setting stop start summary: " + e.getMessage(), e);
    }

    // Two or more stops start the leg chain. With one stop there is no route, so the HOS bar and
    // spinner are hidden; with none nothing else happens.
    if (stopList != null && stopList.size() > 1) {
      mBinding.mapSection.routeProgress.setVisibility(View.VISIBLE);

      mBinding.mapSection.workOverviewText.setText(getString(R.string.finding_route));
      // If we are starting route based on a start stop specified in hos options, we
      // need to save the stop the route should begin with.
      if (mHOSOptions.startStopIndex != 0) {
        Stop startStop = stopList.get(mHOSOptions.startStopIndex);
        if (startStop != null) {
          mRouteEvaluator.setStartStopNumber(startStop.getInternalStopNumber());
        }
      }

      calculateRoute(mHOSOptions.startStopIndex);
    } else if (stopList != null && stopList.size() == 1) {
      mBinding.mapSection.workOverviewText.setText("");
      mBinding.mapSection.workHosBar.workHosContainer.setVisibility(View.GONE);
      mBinding.mapSection.routeProgress.setVisibility(View.GONE);
      if (mIncludeMyLocation) {
        zoomToFit();
      }
    }
  }

  private void clearRoutes() {
    if (mRoutes != null) {
      for(MapRoute route : mRoutes.values()) {
        map.removeMapObject(route);
      }
      mRoutes.clear();
    }
  }

  /**
   * Chains legs one after another. Example: three stops give mRouteCount 2; leg 0 ends and starts
   * leg 1; leg 1 ends and 2 is not below 2, so the load's analysis script is fetched and the
   * evaluator starts analysing.
   */
  private void routeFinished(final int index) {
    Log.d(LOG_TAG, "Finished route: " + index);
    int next = index + 1;
    if (next < mRouteCount) {
      calculateRoute(next);
    } else {
      Log.d(LOG_TAG, "Finished all routes");

      // Load Route Evaluator JS
      String js = mLoadManager.getJavascript(mLoad.getRouteAnalysisJavascriptUrl());

      Log.d(LOG_TAG, "JS url: " + mLoad.getRouteAnalysisJavascriptUrl());
      mRouteEvaluator.beginAnalysis(js);
    }
  }

  /**
   * Calculates the leg from stop index to index+1. Avoided maneuvers become banned areas, options
   * come from getRouteOptions, and the departure time is shifted by the earlier legs. Each
   * finished, failed or skipped leg calls routeFinished.
   */
  private void calculateRoute(final int index) {
    Log.d(LOG_TAG, "calculateRoute():" + index);

    final List<Stop> stops = mLoad.getSortedStopList();
    final Stop origin = stops.get(index);
    Stop destination;
    DynamicPenalty dp = new DynamicPenalty();
    dp.setTrafficPenaltyMode(Route.TrafficPenaltyMode.OPTIMAL);
    if (mAvoidManeuvers != null) {
      Log.d(LOG_TAG, "Avoids used in route calc: " + mAvoidManeuvers.size());

      for (DifficultManeuver dm : mAvoidManeuvers) {
        if (dm.getBannedPolygons() != null) {
          for (BannedPolygon polygon : dm.getBannedPolygons()) {
            Log.d(LOG_TAG, "Adding banned polygon: " + dm.getId());
            dp.addBannedArea(RouteUtil.Companion.convertPolygon(polygon));
          }
        } else {
          Log.d(LOG_TAG, "Avoid has no polygon");
        }
      }
    }

    // The penalty is built again and set for every leg, so a new avoid list takes effect on the
    // next calculation.
    mRouter.setDynamicPenalty(dp);

    final RoutePlan routePlan = new RoutePlan();
    RouteOptions routeOptions = getRouteOptions(origin);

    // Depart at the HOS start time (or now), shifted by the duration of the previous legs
    Date now = new Date();
    Date startTime = mHOSOptions.startTime != null ? mHOSOptions.startTime : now;
    // mDuration is in seconds. Example: start 08:00 and a first leg of 5400 s makes the second leg
    // depart at 09:30.
    Date adjustedStart = new Date(startTime.getTime() + (mDuration * 1000));
    routeOptions.setTime(adjustedStart, RouteOptions.TimeType.DEPARTURE);
    Log.d(LOG_TAG, "Route date: " + adjustedStart.toString() + " - " + mDuration);
    routeOptions.setSpeedProfile(RouteOptions.SpeedProfile.FAST);

    if (origin.hasLatLng()) {
      routePlan.addWaypoint(new RouteWaypoint(NavigationUtil.getGeoCoordinate(origin)));
    }

    if (index == stops.size()) {
      // We have reached the end, stop...
      Analytics.logException(new Exception("Route index equals stop size, aborting..."));
      return;
    } else {
      destination = stops.get(index + 1);
    }

    // Check to see if we need to avoid any maneuvers for this stop
    if (destination.getAvoidDifficultManeuversInInitialRouting() != null && destination.getAvoidDifficultManeuversInInitialRouting()) {
      routeOptions.setTruckDifficultTurnsAllowed(false);
    } else {
      routeOptions.setTruckDifficultTurnsAllowed(true);
    }

    routePlan.setRouteOptions(routeOptions);

    // Without coordinates on either end the leg is skipped, the evaluator is told stops are
    // missing and the chain carries on.
    if (destination.hasLatLng() && origin.hasLatLng()) {
      routePlan.addWaypoint(new RouteWaypoint(NavigationUtil.getGeoCoordinate(destination)));

      final RouteAnalysisResult results = new RouteAnalysisResult();
      if (mRouter.isBusy()) {
        Log.i(LOG_TAG, "Router isBusy(): " + mRouter.isBusy());
        mRouter.cancel();
      }
      mRouter.calculateRoute(routePlan, new CoreRouter.Listener() {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onCalculateRouteFinished(List<RouteResult> routeResults, RoutingError error) {
          // Every routing error is logged to analytics before it is handled.
          if (error != RoutingError.NONE) {
            HashMap<String, String> props = new HashMap<>();
            props.put("ROUTE_ERROR_TYPE", error.name());
            Analytics.logEvent(Analytics.TripPlannerEvent.TP_ROUTE_ERROR, props);
          }

          if (error == RoutingError.ROUTING_CANCELLED) {
            Log.d(LOG_TAG, "Route was canceled...");
            return;
          } else if (!isInsufficient && error == RoutingError.INSUFFICIENT_MAP_DATA) {
            Log.d(LOG_TAG, "Insufficient map data, retrying...");
            // Short delay, post handler with 2 seconds then retry, only once.
            new Handler().postDelayed(() -> {
              isInsufficient = true;
              calculateRouteWithDMs();
            }, 2000);
          } else {
            // The result may be null when no routes came back; the leg is still recorded so the
            // analysis sees the error.
            RouteResult result = null;
            if (routeResults != null && routeResults.size() > 0) {
              result = routeResults.get(0);
              Route r = result.getRoute();

              mDuration += r.getTtaIncludingTraffic(Route.WHOLE_ROUTE).getDuration();
              Log.d(LOG_TAG, "Duration: " + mDuration);
            } else {
              Log.i(LOG_TAG, "Route list is null: " + error);
            }

            results.setResults(error, result);
            results.load = mLoad;
            results.stopNumber = destination.getInternalStopNumber();
            results.isReroute = false;
            results.isTrafficRerouteIgnored = false;
            results.routePlan = routePlan;
            results.avoidedManeuvers = mAvoidManeuvers;
            results.ignoredManeuvers = mIgnoreManeuvers;

            mRouteEvaluator.addResults(index, results);

            routeFinished(index);
          }
        }
      });
    } else {
      Log.i(LOG_TAG, "Skipping route segment, no lat/lng");
      mRouteEvaluator.setHasMissingStops(true);
      routeFinished(index);
    }
  }

  /**
   * Runs once the analysis ends. It updates the summary, then stops early if the route is not
   * allowed. Otherwise it draws routes and maneuvers, updates the list, fetches POIs, shows
   * errors, draws HOS and zooms. showRouteError skips while a snackbar is up, so the first message
   * shown wins over later ones.
   */
  private void handlePostRouteUpdates() {
    mBinding.mapSection.routeProgress.setVisibility(View.GONE);
    int routeDistance = mRouteEvaluator.getDistance();
    long routeDuration = mRouteEvaluator.getDuration();
    long routeDurationWithTraffic = mRouteEvaluator.getDurationWithTraffic();
    GeoBoundingBox routeBox = mRouteEvaluator.getRouteBox();

    updateRouteSummary(routeDistance, routeDuration, routeDurationWithTraffic);

    if (!mRouteEvaluator.isAllowed()) {
      Log.d(LOG_TAG, "Route is not allowed according to server rules.");
      showRouteError(getString(R.string.error_route_graph_diconnected), false, false);
      return;
    }

    addRoutesToMap();

    // Only add Dangerous Maneuvers from current Routes loaded
    mDangerousManeuvers = mRouteEvaluator.getDangerousManeuvers();

    addDangerousManeuversToMap();

    // Update the overview page
    getFragment().handleDifficultManeuvers(mDangerousManeuvers, mAvoidManeuvers, mIgnoreManeuvers);

    fetchPois();

    // A retry-worthy result shows a snackbar with a retry button and skips HOS, zoom and violation
    // messages.
    if (mRouteEvaluator.shouldRetry()) {
      showRouteError(getString(R.string.error_route_no_connectivity), true, false);
      return;
    }

    String fatalMessage = mRouteEvaluator.getFatalErrorMessage();
    if (fatalMessage != null) {
      showRouteError(fatalMessage, false, false);
    }

    if (routeDistance > 0) {
      mBinding.mapSection.workHosBar.workHosContainer.setVisibility(View.VISIBLE);
    }

    // With no expiry and no user-set duration there is nothing to draw, so HOS is cleared and its
    // summary hidden.
    if (mHOSOptions.duration == null && mHOSOptions.durationModified < 0) {
      clearHOS();
      mBinding.mapSection.workHosBar.hosSummary.setVisibility(View.GONE);
    } else {
      calculateHOS();
    }

    // Zoom priority: one-time scroll to the current stop, then the device position, then the
    // selected stop, then the route box, then the stops. The delays let the routes and markers
    // just added be drawn first.
    if (mScrollToCurrent) {
      Log.d(LOG_TAG, "Zoom to current after route calculation...");
      final Stop currentStop = mLoad.getCurrentStop();
      if (currentStop != null) {
        new Handler().postDelayed(() -> {
          onEvent(new StopSelectedEvent(currentStop.getInternalStopNumber(), true));
        }, 300);
      }
      mScrollToCurrent = false;
    } else if (mIncludeMyLocation) {
      zoomToFit();
    } else if (mSelectedStop != null) {
      Log.d(LOG_TAG, "Triggering selected stop event");
      onEvent(new StopSelectedEvent(mSelectedStop.getInternalStopNumber(), true));
    } else if (routeDistance > 0) {
      new Handler().postDelayed(() -> {
        zoomToRoute(routeBox);
      }, 500);
    } else {
      new Handler().postDelayed(() -> {
        zoomToStops();
      }, 300);
    }

    // Builds one message. Violations are joined with ", ", so ["height","weight"] gives "height,
    // weight", and the short template is used when a warning exists. The warning comes first, then
    // a blank line, then the violations.
    boolean hasAvoided = mAvoidManeuvers != null && mAvoidManeuvers.size() > 0;
    List<String> violations = mRouteEvaluator.getViolations(hasAvoided);
    String warningMessage = mRouteEvaluator.getWarningMessage();

    if ((violations != null && violations.size() > 0)
      || (mDangerousManeuvers != null && mDangerousManeuvers.size() > 0)
      || Strings.isValid(warningMessage)
      ) {

      boolean hasDM = mDangerousManeuvers != null && mDangerousManeuvers.size() > 0;
      String message = null;
      if (violations != null && violations.size() > 0) {
        Log.i(LOG_TAG, "Route violations occurred.");

        // We have violations...
        StringBuilder routeViolations = new StringBuilder();
        for (String v : violations) {
          if (routeViolations.length() > 0) {
            routeViolations.append(", ");
          }

          routeViolations.append(v);
        }

        if (Strings.isValid(warningMessage)) {
          message = getString(R.string.error_route_violations_short, routeViolations.toString());
        } else {
          message = getString(R.string.error_route_violations, routeViolations.toString());
        }
      }

      if (Strings.isValid(warningMessage)) {
        Log.i(LOG_TAG, "Route has warning message.");

        StringBuilder fullMessage = new StringBuilder();
        fullMessage.append(warningMessage);

        if (message != null && message.length() > 0) {
          fullMessage.append("\n\n");
          fullMessage.append(message);
        }

        message = fullMessage.toString();
      }

      showRouteError(message, false, hasDM);
    }
  }

  /**
   * Stop-level truck and route options override the load's, one setting at a time; with neither
   * set the NavigationOptions defaults are used.
   */
  private RouteOptions getRouteOptions(Stop stop) {
    NavigationOptions navOptions = new NavigationOptions();
    // If a Stop specifies custom truck info use it over truck info for load
    if (stop.getTruck() != null) {
      navOptions.truck = stop.getTruck();
    } else if (mLoad.getTruck() != null) {
      navOptions.truck = mLoad.getTruck();
    }

    // Check for route options at Stop level and use it if found
    if (stop.getRouteOptions() != null) {
      navOptions.routeOptions = stop.getRouteOptions();
    } else if (mLoad.getRouteOptions() != null) {
      navOptions.routeOptions = mLoad.getRouteOptions();
    }

    return navOptions.extractRouteOptions();
  }

  /**
   * Draws one POI unless its key is among the load's stop sources, so a POI already added as a
   * stop does not show twice. The blank icon stays until handleMarker swaps in the remote icon.
   * mPoiContainer must exist first.
   */
  private void addPoiToMap(Poi poi) {
    List<String> sources = mLoad.getStopSources();
    String sourceKey = poi.getKey();
    Log.d(LOG_TAG, "Sources to check: " + sources.size()
      + " for pois: " + sourceKey);
    // Do not add POI that is known to be a stop...
    if (sources.contains(sourceKey)) {
      Log.d(LOG_TAG, "Poi was added as stop, skipping...");
      return;
    }

    MapMarker poiMarker = new MapMarker();
    poiMarker.setDescription(String.valueOf(poi.hashCode()));
    poiMarker.setCoordinate(new GeoCoordinate(poi.getLat(), poi.getLng()));

    try {
      Image icon = new Image();
      icon.setImageResource(R.drawable.blank);
      poiMarker.setIcon(icon);
    } catch (IOException e) {
      Log.w(LOG_TAG, "Failed to load icon");
    }

    mPoiContainer.addMapObject(poiMarker);
    handleMarker(poiMarker, poi, mPoiState);
    mPois.put(poiMarker, poi);
  }

  /**
   * The container is created once at z-index 40 and cleared on later calls. Avoided duplicates are
   * removed before drawing, then the three lists are drawn with their types.
   */
  private void addDangerousManeuversToMap() {
    Log.d(LOG_TAG, "addDangerousManeuversToMap(): " + mDangerousManeuvers.size());

    if (mDMContainer == null) {
      mDMContainer = new MapContainer();
      mDMContainer.setZIndex(40);
      map.addMapObject(mDMContainer);
    } else {
      mDMContainer.removeAllMapObjects();
    }

    dedupeManeuvers();

    if (mDangerousManeuvers != null) {
      for (DifficultManeuver dm : mDangerousManeuvers) {
        addManeuver(dm, DifficultManeuver.Type.VIEW);
      }
    }

    if (mAvoidManeuvers != null) {
      for (DifficultManeuver dm : mAvoidManeuvers) {
        addManeuver(dm, DifficultManeuver.Type.AVOID);
      }
    }

    if (mIgnoreManeuvers != null) {
      for (DifficultManeuver dm : mIgnoreManeuvers) {
        addManeuver(dm, DifficultManeuver.Type.IGNORE);
      }
    }
  }

  /**
   * Warnings use z-index 40 and avoided or ignored ones share the ignored icon at 45, above them.
   * The description holds the hash code that findDangerousManeuver and ignoreDifficultManeuver
   * match.
   */
  private void addManeuver(DifficultManeuver dm, DifficultManeuver.Type type) {
    Log.d(LOG_TAG, "addManeuver(): " + type + " - " + dm.getId());
    MapMarker marker = new MapMarker();
    marker.setDescription(String.valueOf(dm.hashCode()));
    if (dm.getPosition() != null) {
      marker.setCoordinate(new GeoCoordinate(dm.getPosition().getLat(),
        dm.getPosition().getLong()));
    } else {
      Log.d(LOG_TAG, "DM position is null.");
    }

    if (type == DifficultManeuver.Type.VIEW) {
      marker.setIcon(mManeuverWarning);
      marker.setZIndex(40);
    } else {
      marker.setIcon(mManeuverIgnored);
      marker.setZIndex(45);
    }

    // Anchors at 94% of width and height; a 32x32 icon gives (30, 30), with the int casts dropping
    // fractions.
    marker.setAnchorPoint(new PointF(
      (int) (marker.getIcon().getWidth() * .94),
      (int) (marker.getIcon().getHeight() * .94)));

    mDMContainer.addMapObject(marker);
  }

  private void zoomToStop(Long stopNumber, boolean bounce) {
    Stop stop = mLoad.getStopByInternal(stopNumber);
    if (map != null && stop != null) {
      GeoCoordinate coordinate = NavigationUtil.getGeoCoordinate(stop);
      // bounce zooms to level 15; otherwise the current zoom is kept and only the centre moves.
      // Orientation and tilt stay.
      double zoomLevel = bounce ? 15 : map.getZoomLevel();

      Log.d(LOG_TAG, "zoomToStop(): " + zoomLevel);

      map.setCenter(coordinate, Map.Animation.BOW, zoomLevel, map.getOrientation(), map.getTilt());
    }
  }

  /**
   * Fits every stop with valid coordinates. Margins are taken off the map size: at 1080x1920 with
   * a 48 px margin the box fits 984x1824. Stops sharing one point give an empty box, so the map
   * centres at level 15.
   */
  private void zoomToStops() {
    Log.d(LOG_TAG, "zoomToStops()");

    if (mLoad == null) {
      return;
    }

    List<Stop> stops = mLoad.getSortedStopList();
    List<GeoCoordinate> coordinates = new ArrayList<>();

    if (stops != null) {
      for (Stop stop : stops) {
        GeoCoordinate coordinate = NavigationUtil.getGeoCoordinate(stop);
        if (coordinate != null && coordinate.isValid()) {
          coordinates.add(coordinate);
        } else {
          Log.i(LOG_TAG, "Stop coordinates are invalid.");
        }
      }
    }

    if (coordinates.size() > 1) {
      int margin = (int) getResources().getDimension(R.dimen.map_border_margin);
      int width = map.getWidth() - margin * 2;
      int height = map.getHeight() - margin * 2;

      Log.d(LOG_TAG, "Map width, height: " + width + ", "
        + height
        + " - margin: " + margin);

      GeoBoundingBox stopsBox = GeoBoundingBox.getBoundingBoxContainingGeoCoordinates(coordinates);
      if (stopsBox.isEmpty()) {
        map.setCenter(stopsBox.getCenter(), Map.Animation.NONE, 15, map.getOrientation(), map.getTilt());
      } else if (width > 0 && height > 0) {
        map.zoomTo(GeoBoundingBox.getBoundingBoxContainingGeoCoordinates(coordinates),
          width, height, Map.Animation.NONE, -1.0f);
      } else {
        map.zoomTo(GeoBoundingBox.getBoundingBoxContainingGeoCoordinates(coordinates),
          Map.Animation.NONE, -1.0f);
      }
    } else if (coordinates.size() == 1) {
      map.setCenter(coordinates.get(0), Map.Animation.BOW, 15, map.getOrientation(), map.getTilt());
    }
  }

  /**
   * A null box falls back to zoomToStops. When the map minus margins has no positive size nothing
   * happens.
   */
  private void zoomToRoute(GeoBoundingBox mapBox) {
    Log.d(LOG_TAG, "zoomToRoute(): " + mapBox);

    if (mapBox == null) {
      zoomToStops();
    } else {
      int margin = (int) getResources().getDimension(R.dimen.map_border_margin);
      int width = map.getWidth() - margin * 2;
      int height = map.getHeight() - margin * 2;
      if (mapBox != null && width > 0 && height > 0) {
        map.zoomTo(mapBox, width, height, Map.Animation.BOW, -1.0f);
      }
    }
  }

  /**
   * Returns true when a position was used, and also when the load is null. It fits the position
   * with the selected stop or, when none is selected, with every stop. Otherwise it offers
   * location settings for OUT_OF_SERVICE, or shows a toast, and returns false.
   */
  private boolean zoomToFit() {
    GeoPosition currentPos = null;
    if (initialized && PositioningManager.getInstance().isActive()) {
      currentPos = PositioningManager.getInstance().getLastKnownPosition();
    }

    if (currentPos != null && currentPos.isValid()) {
      GeoCoordinate gc = currentPos.getCoordinate();
      Log.d(LOG_TAG, "Found position: " + gc.getLatitude() + ", "
        + gc.getLongitude());

      List<GeoCoordinate> geoCoordinates = new ArrayList<>();
      geoCoordinates.add(gc);

      if (mSelectedStop != null) {
        GeoCoordinate coordinate = NavigationUtil.getGeoCoordinate(mSelectedStop);
        if (coordinate != null && coordinate.isValid()) {
          geoCoordinates.add(coordinate);
        } else {
          Log.i(LOG_TAG, "Stop coordinates are invalid.");
        }
      } else {
        if (mLoad == null) {
          Log.w(LOG_TAG, "Load is null, skip zoomToFit...");
          return true;
        }

        // Add all stop coordinates to bounding box of stops
        List<Stop> stops = mLoad.getSortedStopList();
        if (stops != null) {
          for (Stop stop : stops) {
            GeoCoordinate coordinate = NavigationUtil.getGeoCoordinate(stop);
            if (coordinate != null && coordinate.isValid()) {
              geoCoordinates.add(coordinate);
            } else {
              Log.i(LOG_TAG, "Stop coordinates are invalid.");
            }
          }
        }
      }

      // Figure border margin, borders are in pixels, map.getWidth() is in pixels
      int margin = (int) getResources().getDimension(R.dimen.map_border_margin);

      int width = map.getWidth() - margin * 2;
      int height = map.getHeight() - margin * 2;

      Log.d(LOG_TAG, "Map size: " + map.getWidth() + ", " + map.getHeight());

      if (width > 0 && height > 0) {
        map.zoomTo(GeoBoundingBox.getBoundingBoxContainingGeoCoordinates(geoCoordinates),
          width, height, Map.Animation.LINEAR, -1.0f);
      } else {
        map.zoomTo(GeoBoundingBox.getBoundingBoxContainingGeoCoordinates(geoCoordinates),
          Map.Animation.LINEAR, -1.0f);
      }

      return true;
    } else {
      PositioningManager.LocationStatus status = null;
      if (initialized) {
        status = PositioningManager.getInstance().getLocationStatus(
          PositioningManager.LocationMethod.GPS_NETWORK);
      }

      if (status == PositioningManager.LocationStatus.OUT_OF_SERVICE) {
        // Offer the options to turn on location services in device settings.
        new AlertDialog.Builder(this)
          .setTitle(getString(R.string.location_disabled_dialog_title))
          .setMessage(getString(R.string.location_disabled_dialog_message))
          .setPositiveButton(R.string.nav_ok,
            (dialog, which) -> {
              startActivity(new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            })
          .setNegativeButton(R.string.cancel,
            (dialog, which) -> {
              dialog.dismiss();
            }).show();
      } else {
        Toast.makeText(this,getString(R.string.unable_to_determine_location),Toast.LENGTH_LONG).show();
      }
    }

    return false;
  }

  /**
   * Resets the POI map and closes the POI panel. With no layers it clears the old POI markers.
   * Otherwise it searches along the drawn legs in key order; the spinner shown here is hidden in
   * onEvent(PoiListReceivedEvent).
   */
  private void fetchPois() {
    mPois = new HashMap<>();
    hidePoiInfo();

    if (mSearchOptions.getLayers().size() == 0) {
      if (mPoiContainer != null) {
        mPoiContainer.removeAllMapObjects();
      }
      return;
    }

    PoiManager pm = new PoiManager(getApplication());
    if (mRoutes != null && mRoutes.size() > 0) {
      mBinding.mapSection.loadWorkProgress.setVisibility(View.VISIBLE);
      List<Route> routes = new ArrayList<>();
      for (java.util.Map.Entry<Integer, MapRoute> route : mRoutes.entrySet()) {
        routes.add(route.getValue().getRoute());
      }
      pm.corridorSearch(routes, mRouteEvaluator.getRouteIds(), mSearchOptions, mLoadId);
    } else {
      Log.d(LOG_TAG, "Skip poi search");
    }
  }

  /**
   * The target state is FULL at any zoom level; zoomLevel is only logged. Markers are reapplied
   * only when the state changes, which after a hidePoiInfo reset means once.
   */
  final void handlePoiState(final double zoomLevel) {
    StopMapActivity.MarkerZoomState currentState = StopMapActivity.MarkerZoomState.FULL;

    // Only change if not same
    if (currentState == mPoiState) {
      return;
    }

    mPoiState = currentState;
    if (mPois == null) return;

    Log.d(LOG_TAG, "Pois to handle: " + mPois.size() + ", " + zoomLevel);
    Log.d(LOG_TAG, "Changing Marker Zoom State: " + currentState);

    for (MapMarker marker : mPois.keySet()) {
      handleMarker(marker, mPois.get(marker), mPoiState);
    }
  }

  /**
   * HIDDEN hides the marker. FULL shows it and fetches the remote icon when the URL starts with
   * "http", which also matches "https"; other states change nothing.
   */
  private void handleMarker(MapMarker marker, Poi poi, StopMapActivity.MarkerZoomState state) {
    switch (state) {
      case HIDDEN:
        marker.setVisible(false);
        break;
      case FULL:
        marker.setVisible(true);

        String remoteIconUrl = poi.getIcon_url();
        if (remoteIconUrl.startsWith("http")) {
          requestIconFromServer(marker, remoteIconUrl);
        }
        break;
    }
  }

  private Poi findPoi(MapMarker marker) {
    Poi poi = null;

    if (mPois != null) {
      poi = mPois.get(marker);
    }

    if (poi == null) {
      Log.d(LOG_TAG, "Unable to find poi: " + marker.getDescription());
    }

    return poi;
  }

  /**
   * Matches the marker's description to each stop's internal number and returns null for POI,
   * maneuver and other markers.
   */
  private Stop findStop(MapMarker marker) {
    Stop stop = null;

    for (Stop s : mLoad.getSortedStopList()) {
      String desc = marker.getDescription();
      if (desc != null && desc.equals(String.valueOf(s.getInternalStopNumber()))) {
        stop = s;
        break;
      }
    }

    return stop;
  }

  /**
   * Looks in the dangerous, then ignored, then avoided list and compares each maneuver's hash code
   * with the marker description written by addManeuver.
   */
  private DifficultManeuver findDangerousManeuver(MapMarker marker) {
    DifficultManeuver dm = null;

    for (DifficultManeuver d : mDangerousManeuvers) {
      if (String.valueOf(d.hashCode()).equals(marker.getDescription())) {
        dm = d;
        break;
      }
    }

    if (dm == null && mIgnoreManeuvers != null) {
      for (DifficultManeuver d : mIgnoreManeuvers) {
        if (String.valueOf(d.hashCode()).equals(marker.getDescription())) {
          dm = d;
          break;
        }
      }
    }

    if (dm == null && mAvoidManeuvers != null) {
      for (DifficultManeuver d : mAvoidManeuvers) {
        if (String.valueOf(d.hashCode()).equals(marker.getDescription())) {
          dm = d;
          break;
        }
      }
    }

    return dm;
  }

  /**
   * Shows the ignored icon on the maneuver's marker, moves it from the avoid list to the ignore
   * list without duplicates, drops it from the dangerous list and updates the fragment. Rerouting
   * is left to the caller.
   */
  private void ignoreDifficultManeuver(DifficultManeuver dm) {
    // Find representative marker on map
    for (MapObject mapObject : mDMContainer.getAllMapObjects()) {
      if (mapObject instanceof MapMarker) {
        MapMarker mapMarker = (MapMarker) mapObject;
        if (mapMarker.getDescription().equals(String.valueOf(dm.hashCode())))
        {
          mapMarker.setIcon(mManeuverIgnored);
          break;
        }
      }
    }

    if (mIgnoreManeuvers == null) {
      mIgnoreManeuvers = new ArrayList<>();
    }

    if (mAvoidManeuvers != null) {
      mAvoidManeuvers.remove(dm);
    }

    if (!mIgnoreManeuvers.contains(dm)) {
      mIgnoreManeuvers.add(dm);
    }

    mDangerousManeuvers.remove(dm);
    if (getFragment() != null) {
      getFragment().handleDifficultManeuvers(mDangerousManeuvers, mAvoidManeuvers, mIgnoreManeuvers);
    }
  }

  /**
   * Fills the POI panel and its buttons and enlarges the chosen marker. Navigate opens navigation
   * to a temporary Stop built from the POI. Add stop sends an AddStopCommand, whose result comes
   * back as LoadChangedEvent.
   */
  private void showPoiInfo(final Poi poi) {
    Log.d(LOG_TAG, "showPoiInfo()");
    // Show and move markers
    mBinding.mapSection.poiInfo.getLayoutParams().width = (int) getResources().getDimension(R.dimen.poi_info_width);
    mBinding.mapSection.poiInfo.setVisibility(View.VISIBLE);

    mBinding.mapSection.poiName.setText(poi.getName());
    mBinding.mapSection.poiAddress.setText(poi.getDescription());

    // Navigate is hidden when the load prevents navigation or the selected stop is a via.
    if (!mLoad.isPreventNavigation()) {
      if (mSelectedStop == null || !mSelectedStop.isVia()) {
        mBinding.mapSection.poiInfoNavigate.setVisibility(View.VISIBLE);
      } else {
        mBinding.mapSection.poiInfoNavigate.setVisibility(View.GONE);
      }
    } else {
      mBinding.mapSection.poiInfoNavigate.setVisibility(View.GONE);
    }

    final Coordinate coordinate = new Coordinate(poi.getLat(), poi.getLng());
    mBinding.mapSection.poiInfoNavigate.setOnClickListener(v -> {
        mBinding.mapSection.routeToStop.setEnabled(false);
        Stop stop = new Stop();
        stop.setStopNumber(poi.getId());
        stop.setName(poi.getName());
        stop.setAddress(poi.getAddress());
        stop.setCity(poi.getCity());
        stop.setState(poi.getState());
        stop.setPostalCode(poi.getZip());
        stop.setLocation(coordinate);

        navigateToStop(stop);
      }
    );

    if (mLoad.isPreventTripEdits()) {
      mBinding.mapSection.poiInfoAddStop.setVisibility(View.GONE);
    } else {
      mBinding.mapSection.poiInfoAddStop.setVisibility(View.VISIBLE);
    }

    mBinding.mapSection.poiInfoAddStop.setOnClickListener(v -> {
        hidePoiInfo();
        AddStopCommand command = new AddStopCommand(coordinate, poi);
        mWorkflowManager.saveLoadChange(mLoad.getId(), null, command);

        Analytics.logEvent(Analytics.TripPlannerEvent.ADD_STOP_POI);
      }
    );

    for (MapMarker marker : mPois.keySet()) {
      Poi mapPoi = mPois.get(marker);
      if (mapPoi.equals(poi)) {
        // Enlarges the chosen POI icon by 1.3 and centres its anchor. Example: 32x40 becomes
        // 41x52, since the int cast truncates 41.6. Before any remote icon has loaded, the marker's
        // own icon is the base. Other POI markers reload their normal icon.
        Bitmap b = Bitmap.createScaledBitmap(marker.getIcon().getBitmap(),
          (int) ((mPoiSize == null ? marker.getIcon().getWidth() : mPoiSize.x) * 1.3),
          (int) ((mPoiSize == null ? marker.getIcon().getHeight() : mPoiSize.y) * 1.3),
          true);
        Image newImage = new Image();
        newImage.setBitmap(b);

        marker.setIcon(newImage);
        // Anchors the enlarged icon at its centre; for 41x52 that is (20, 26).
        marker.setAnchorPoint(new PointF(marker.getIcon().getWidth() / 2L, marker.getIcon().getHeight() / 2L));
      } else {
        // The other markers go back to their normal icon, which undoes the enlargement of a POI
        // chosen earlier.
        handleMarker(marker, mapPoi, StopMapActivity.MarkerZoomState.FULL);
      }
    }

    Analytics.logEvent(Analytics.TripPlannerEvent.TP_SHOW_POI_DETAILS);
  }

  /**
   * Reuses the POI panel for HOS. The expiry is the start time plus durationModified when the user
   * set a duration, else the stored expiry time.
   */
  private void showHOSInfo() {
    mBinding.mapSection.poiInfo.getLayoutParams().width = (int) getResources().getDimension(R.dimen.hos_info_width);
    mBinding.mapSection.poiInfo.setVisibility(View.VISIBLE);

    mBinding.mapSection.poiName.setText(getString(R.string.hos_info_title));
    mBinding.mapSection.poiInfoNavigate.setVisibility(View.GONE);

    handlePoiState(map.getZoomLevel());

    if (mHOSOptions.durationModified >= 0) {
      Date startTime = mHOSOptions.startTime != null ? mHOSOptions.startTime : new Date();
      Date hosDate = new Date(startTime.getTime() + mHOSOptions.durationModified);
      mBinding.mapSection.poiAddress.setText(formatter.format(hosDate));
    } else if (mHOSOptions.duration != null) {
      mBinding.mapSection.poiAddress.setText(formatter.format(mHOSOptions.duration));
    }
  }

  /**
   * The HOS panel shares this view, so true also while HOS info is showing.
   */
  final boolean isPoiInfoOpen() {
    return mBinding.mapSection.poiInfo.getVisibility() == View.VISIBLE;
  }

  /**
   * Closing the panel resets mPoiState so handlePoiState redraws every POI marker's normal icon.
   */
  private void hidePoiInfo() {
    mBinding.mapSection.poiInfo.setVisibility(View.GONE);
    // Reset marker state, some markers may be hidden
    mPoiState = null;
    if (map != null) {
      handlePoiState(map.getZoomLevel());
    }
  }

  /**
   * Loads the density-specific icon URL and, once loaded, swaps the marker icon and centres its
   * anchor. The last loaded size goes into mPoiSize for showPoiInfo; failures only log.
   */
  private void requestIconFromServer(final MapMarker marker, final String remoteIconUrl) {
    final String url = ImageUtil.convertImageUrl(density, remoteIconUrl);

    Picasso.with(this)
      .load(url)
      .into(new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
          Image newImage = new Image();
          newImage.setBitmap(bitmap);
          mPoiSize = new Point(bitmap.getWidth(), bitmap.getHeight());

          marker.setIcon(newImage);
          marker.setAnchorPoint(new PointF(marker.getIcon().getWidth() / 2L, marker.getIcon().getHeight() / 2L));
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
          Log.d(LOG_TAG, "Failed to load bitmap for icon: " + url);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
      });
  }

  /**
   * Shows distance (unless the load hides total miles) and traffic-inclusive duration. A traffic
   * delay above 30 is added in yellow at 0.75 size: 3600 and 3700 give 100 and show it, 3600 and
   * 3630 give 30 and do not.
   */
  public void updateRouteSummary(int routeDistance, long duration, long durationWithTraffic) {
    if (!mRouteEvaluator.isAllowed()) {
      mBinding.mapSection.workOverviewText.setText("");
    } else if (mRouteEvaluator.hasMissingStops()) {
      mBinding.mapSection.workOverviewText.setText(getString(R.string.unable_to_compute_distance));
    } else if (routeDistance <= 0) {
      mBinding.mapSection.workOverviewText.setText("");
    } else {
      StringBuilder builder = new StringBuilder();

      if (mLoad.getRouteOptions() == null || !mLoad.getRouteOptions().getHideTotalMiles()) {
        builder.append(NavigationUtil.formatDistance(routeDistance));
        builder.append(" ");
      }

      builder.append(NavigationUtil.formatDuration(durationWithTraffic));

      long trafficDiff = (durationWithTraffic - duration);
      if (trafficDiff > 30) {
        builder.append(" ");
        int start = builder.length();
        String trafficText = getString(R.string.with_traffic, NavigationUtil.formatDuration(trafficDiff));
        builder.append(trafficText);

        SpannableString ss = new SpannableString(builder.toString());
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.nav_yellow)), start, start + trafficText.length(), 0);
        ss.setSpan(new RelativeSizeSpan(0.75f), start, start + trafficText.length(), 0);

        mBinding.mapSection.workOverviewText.setText(ss);
      } else {
      mBinding.mapSection.workOverviewText.setText(builder.toString());
      }
    }
  }

  /**
   * Shows one indefinite snackbar up to 8 lines. Retry clears it and the dismissed flag and
   * recalculates. OK sets the dismissed flag so later errors are hidden until another action
   * resets it. showDM adds the warning icon.
   */
  public void showRouteError(String message, boolean showRetry, boolean showDM) {
    if (mySnackbar != null && mySnackbar.isShownOrQueued()) {
        Log.d(LOG_TAG, "Snackbar already shown, skipping");
      return;
    }

    // If snackbar has been dismissed don't keep showing it
    if (mSnackbarDismissed) {
      Log.d(LOG_TAG, "Snackbar dismissed, skipping");
      return;
    }

    mySnackbar = Snackbar.make(findViewById(R.id.coordinator_layout),
      message,
      Snackbar.LENGTH_INDEFINITE);

    if (showRetry) {
      mySnackbar.setAction(R.string.nav_retry, v -> {
          // call to reroute when retry is clicked
          if (mySnackbar != null) {
            mySnackbar.dismiss();
            mySnackbar = null;
          }
          mSnackbarDismissed = false;
          calculateRouteWithDMs();
      });
    } else {
      mySnackbar.setAction(R.string.nav_ok,
          v -> {
            mSnackbarDismissed = true;
            if (mySnackbar != null) {
              mySnackbar.dismiss();
            }
          });
    }

    TextView textView = (TextView) mySnackbar.getView().findViewById(R.id.snackbar_text);
    textView.setMaxLines(8);
    if (showDM) {
      textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.maneuver_warning_generic, 0, 0, 0);
      textView.setCompoundDrawablePadding(
          getResources().getDimensionPixelSize(R.dimen.dangerous_maneuver_icon_padding));
    } else {
      textView.setCompoundDrawables(null, null, null, null);
    }

    mySnackbar.show();
  }

  /**
   * Zooms to the stop and shows the route button unless the stop prevents navigation or is a via.
   * A tap opens navigation and disables the button until onResume. A null stop or one without
   * coordinates hides the button.
   */
  private void showRouteToStop(final Stop stop, final boolean bounce) {
    if (stop != null && stop.hasLatLng()) {
      zoomToStop(stop.getInternalStopNumber(), bounce);

      if (stop.getPreventNavigation() || stop.isVia()) {
        mBinding.mapSection.routeToStop.setVisibility(View.GONE);
      } else {
        if (!mIsTablet) {
          mBinding.mapSection.routeToStop.setText("");
        }

        mBinding.mapSection.routeToStop.setVisibility(View.VISIBLE);
        mBinding.mapSection.routeToStop.setOnClickListener(v -> {
          navigateToStop(stop);
          mBinding.mapSection.routeToStop.setEnabled(false);
        });
      }
    } else {
      mBinding.mapSection.routeToStop.setVisibility(View.GONE);
    }
  }

  /**
   * Passes the stop, load id and trip plan id, when known, inside an "ARG_BUNDLE" bundle. Request
   * code 4444 brings the arrival back through onActivityResult.
   */
  public void navigateToStop(Stop stop) {
    Intent intent = new Intent(this, NavigationActivity.class);
    Bundle bundle = new Bundle();
    bundle.putParcelable("ARG_DESTINATION", stop);
    if (mLoad != null) {
      bundle.putString(ARG_LOAD_ID, mLoad.getId());
    }

    if (mRouteEvaluator != null && mRouteEvaluator.getTripPlanUuid() != null) {
      bundle.putString("ARG_TRIP_PLAN_UUID", mRouteEvaluator.getTripPlanUuid());
    }

    intent.putExtra("ARG_BUNDLE", bundle);

    Analytics.logEvent(Analytics.LoadsEvent.STOP_LAUNCH_NAVIGATION);
    // Go to navigation activity
    startActivityForResult(intent, 4444);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  /**
   * Dropped while paused. The route log is sent unless the result asks for a retry or this is the
   * first analysis after a restart, and that case clears isRotation.
   */
  public void onEvent(RouteAnalysisFinishedEvent event) {
    if (!mIsActive) {
      return;
    }

    Log.d(LOG_TAG, "RouteAnalysisFinishedEvent()");
    handlePostRouteUpdates();
    if (!mRouteEvaluator.shouldRetry() && !isRotation) {
      mRouteLogManager.sendLogSync(mRouteEvaluator);
    } else {
      Log.d(LOG_TAG, "Skip saving route, isRotation: " + isRotation);
      isRotation = false;
    }
  }

  public void onEvent(NavigateToStopEvent event) {
    navigateToStop(event.getStop());
  }

  /**
   * Copies the list's expand state onto the Stop in mLoad.
   */
  public void onEvent(StopStateChangeEvent event) {
    Stop stop = mLoad.getStopByInternal(event.stopNumber());
    stop.setExpanded(event.isExpanded());
  }

  /**
   * Copies the list's weather toggle onto the Stop in mLoad.
   */
  public void onEvent(WeatherStateChangeEvent event) {
    Stop stop = mLoad.getStopByInternal(event.stopNumber());
    Log.d(LOG_TAG, "WeatherStateChangeEvent: " + event.stopNumber() + ", " + event.isShown());
    stop.setShowWeather(event.isShown());
  }

  /**
   * Starts a sync and marks it as requested here, so the sync end or failure handlers act on it.
   */
  public void onEvent(UpdateLoadsEvent event) {
    Log.d(LOG_TAG, "UpdateLoadsEvent.");
    mLoadManager.synchronize();
    isRefreshing = true;

    Analytics.logEvent(Analytics.LoadsEvent.UPDATE_LOADS_RECEIVED);
  }

  /**
   * Selects a stop. It sets the move-pin button, clears the my-location zoom and closes the info
   * window. It then syncs the list, redraws markers, sets the route button, returns to EVEN_SPLIT
   * and shows recommendations.
   */
  public void onEvent(StopSelectedEvent event) {
    if (!mIsActive) {
      return;
    }

    Log.d(LOG_TAG, "StopSelectedEvent(): " + event.stopNumber() + ", " + event.shouldZoom());

    mSelectedStop = mLoad.getStopByInternal(event.stopNumber());

    // Hidden when the stop locks its location. If the button is already visible, cancelMapPin ends
    // any pin move and zooms to the new stop; otherwise it is shown.
    if (mSelectedStop.getPreventLocationChanges()) {
      mBinding.mapSection.movePinButton.setVisibility(View.GONE);
    } else {
      if (mBinding.mapSection.movePinButton.getVisibility() == View.VISIBLE) {
        cancelMapPin();
      } else {
        mBinding.mapSection.movePinButton.setVisibility(View.VISIBLE);
      }
    }

    mIncludeMyLocation = false;

    hideInfoWindow();

    if (getFragment() != null) {
      getFragment().unselectAllStops();
      getFragment().scrollToStop(event.stopNumber());
      getFragment().selectStop(event.stopNumber());
    }

    addStopsToMap();
    showRouteToStop(mSelectedStop, event.shouldZoom());

    if (mTripState != TripPlannerState.EVEN_SPLIT) {
      changeState(TripPlannerState.EVEN_SPLIT, true);
    }

    supportInvalidateOptionsMenu();

    clearRecommendations();

    // The stop's first recommendation gets a marker; the prompt opens only when the stop asks for
    // it.
    if (mSelectedStop.showRecommendations()) {
      showRecommendationIcon(mSelectedStop);

      if (mSelectedStop.showRecommendationPrompt()) {
        showRecommendationInfo(mSelectedStop.getRecommendations());
      }
    }
  }

  /**
   * Clears the selection, ends any pin move, removes recommendations and the info window, hides
   * the route button and redraws markers unselected, then zooms to the route after 200 ms.
   */
  public void onEvent(StopUnselectedEvent event) {
    if (!mIsActive) {
      return;
    }
    Log.d(LOG_TAG, "StopUnselectedEvent(): " + event.stopNumber());

    mSelectedStop = null;
    cancelMapPin();
    clearRecommendations();

    hideInfoWindow();
    getFragment().unselectAllStops();
    showRouteToStop(null, true);
    addStopsToMap();

    final GeoBoundingBox routeBox = mRouteEvaluator.getRouteBox();
    new Handler().postDelayed(() -> zoomToRoute(routeBox), 200);
  }

  public void onEvent(SynchronizeEndedEvent event) {
    // Reloads from the load cache and updates the list only for a sync started by
    // UpdateLoadsEvent; other syncs are ignored.
    if (isRefreshing) {
      isRefreshing = false;
      Log.d(LOG_TAG, "SynchronizeEndedEvent()");
      mLoad = mLoadManager.getLoad(mLoadId);
      getFragment().updateLoad(mLoad);
    } else {
      Log.d(LOG_TAG, "Not refreshing, so skip update");
    }
  }

  /**
   * On failure the list gets the load already held, ending its refresh.
   */
  public void onEvent(SynchronizeFailedEvent event) {
    if (isRefreshing) {
      isRefreshing = false;
      Log.d(LOG_TAG, "SynchronizeFailedEvent()");
      getFragment().updateLoad(mLoad);
    }
  }

  /**
   * Rebuilds the POI layer. A null list and an empty one get different toasts, and the container
   * goes onto the map only when there are results.
   */
  public void onEvent(PoiListReceivedEvent event) {
    mBinding.mapSection.loadWorkProgress.setVisibility(View.GONE);

    if (mPoiContainer == null) {
      mPoiContainer = new MapContainer();
    } else {
      mPoiContainer.removeAllMapObjects();
    }

    // Make sure pois are kept behind markers and dangerous maneuvers
    mPoiContainer.setZIndex(10);

    List<Poi> poiList = event.getPoiList();

    if (poiList == null) {
      Toast.makeText(this, "The selected layers couldn't be loaded at this time.", Toast.LENGTH_LONG).show();
    } else if (poiList.size() == 0) {
      Toast.makeText(this, "No search results found.", Toast.LENGTH_LONG).show();
    } else {
      for (Poi poi : poiList) {
        addPoiToMap(poi);
      }

      map.addMapObject(mPoiContainer);
    }
  }

  /**
   * A maneuver chosen in the list opens the same window as a marker tap and centres on it at zoom
   * 15.
   */
  public void onEvent(DifficultManeuverSelectedEvent event) {
    DifficultManeuver dm = event.getManeuver();
    Log.d(LOG_TAG, "Event DM: " + dm.getCode());

    showDangerousManeuverInfo(dm, mRouteEvaluator.findRouteUuid(dm));
    map.setCenter(RouteUtil.Companion.convertCoordinate(dm.getPosition()),
      Map.Animation.BOW,
      15,
      map.getOrientation(),
      map.getTilt());
  }

  /**
   * Handles the result of saveLoadChange. A null load means the save failed. Otherwise the new
   * load is shown, the snackbar flag reset, and the command decides the follow-up; other commands
   * stop after the list update.
   */
  public void onEvent(LoadChangedEvent event) {
    if (!mIsActive) {
      return;
    }

    Log.d(LOG_TAG, "LoadChangedEvent(): " + mIsActive);
    Load load = event.getLoad();
    LoadChange change = event.getLoadChange();

    if (load != null) {
      getFragment().updateLoad(load);
      mSnackbarDismissed = false;
      mLoad = load;

      switch (change.getCommand()) {
        case "add_stop":
        case "add_via":
          // A new stop is found by creator uuid, which equals the change's uuid. If it came from a
          // POI, the current POIs are posted again so addPoiToMap drops the one that is now a
          // stop.
          Stop newStop = mLoad.getStopByCreator(change.getUuid());
          if (newStop != null) {
            mEventBus.post(new StopSelectedEvent(newStop.getInternalStopNumber(), true));
          }
          if (newStop.getPoiDetails() != null) {
            Log.d(LOG_TAG, "Stop has a Source, must be a poi...");
            mEventBus.post(new PoiListReceivedEvent(new ArrayList<>(mPois.values())));
          }
          break;
        case "delete_stop":
          if (mSelectedStop != null) {
            mEventBus.post(new StopUnselectedEvent(mSelectedStop.getInternalStopNumber()));
          }
          break;
        case "move_location":
          calculateRoute();
          break;
        case "move_stop":
          // The selected stop is found again by creator uuid, then the stops-changed handler
          // redraws and recalculates.
          MoveStopCommand com = (MoveStopCommand) change.getData();
          if (mSelectedStop != null && mSelectedStop.getCreatorUuid() != null
              && mSelectedStop.getCreatorUuid().equals(com.getCreatorUuid())) {

            Log.d(LOG_TAG, "Reselect selected stop");
            mSelectedStop = mLoad.getStopByCreator(com.getCreatorUuid());
          }

          onEvent(new StopsChangedEvent());
          break;
      }
    } else {
      mBinding.mapSection.routeProgress.setVisibility(View.GONE);
      Toast.makeText(this,getString(R.string.save_pin_error_message), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Reloads the load from the cache, redraws the stop markers, recalculates the route and, when
   * weather is shown, asks for new weather.
   */
  public void onEvent(StopsChangedEvent event) {
    if (!mIsActive) {
      return;
    }

    Log.d(LOG_TAG, "StopsChangedEvent()");
    mLoad = mLoadManager.getLoad(mLoadId);
    addStopsToMap();
    calculateRoute();

    // Refresh weather if it is shown
    if (mLoad.isWeatherShown()) {
      mEventBus.post(new RequestWeatherEvent());
    }
  }

  /**
   * Null until the fragment transaction from initFragments has run; some callers check for that.
   */
  protected LoadDetailFragment getFragment() {
    return (LoadDetailFragment) getSupportFragmentManager().findFragmentByTag(TAG_DETAIL_FRAGMENT);
  }

  /**
   * Asks for fine location when it is missing or a rationale is due. Returns false when a request
   * was sent, so init waits for the result.
   */
  private boolean checkAndRequestPermissions() {
    int locationPermission = ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION);
    boolean locationRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION);

    List<String> listMarshmallowPermission = new ArrayList<>();

    if (locationPermission != PackageManager.PERMISSION_GRANTED || locationRationale) {
      listMarshmallowPermission.add(ACCESS_FINE_LOCATION);
    }

    if (!listMarshmallowPermission.isEmpty()) {
      ActivityCompat.requestPermissions(this, listMarshmallowPermission.toArray(
        new String[listMarshmallowPermission.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
      return false;
    }

    return true;
  }

  /**
   * init runs when every result is granted; an empty result array keeps allGranted true too. Any
   * denial closes the screen.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ID_MULTIPLE_PERMISSIONS:
        boolean allGranted = true;
        for (int result : grantResults) {
          if (result != PackageManager.PERMISSION_GRANTED) {
            allGranted = false;
            break;
          }
        }
        if (allGranted) {
          init();
        } else {
          Log.d(LOG_TAG, "No permission, finishing...");
          finish();
        }
        break;
    }
  }

  /**
   * Picks the weight table by orientation; a null state means the next state in the cycle.
   */
  public void changeState(TripPlannerState newState, boolean animate) {
    Configuration config = getResources().getConfiguration();
    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      changeStateLandscape(newState, animate);
    } else {
      changeStatePortrait(newState, animate);
    }
  }

  /**
   * Portrait weights. In each state mapWeight+spacerWeight and spacer2Weight+loadDetailWeight both
   * total 10, so EVEN_SPLIT gives the map 6 of 10 and details 4 of 10. The covered layer's spacer
   * is tinted and clickable.
   */
  public void changeStatePortrait(TripPlannerState newState, boolean animate) {
    Log.d(LOG_TAG, "Current state: " + mTripState.name());

    final View spacer = mBinding.mapSpacer;
    final View spacer2 = mBinding.detailsSpacer;

    int loadDetailWeight = 0;
    int mapWeight = 0;
    int spacerWeight = 0;
    int spacer2Weight = 0;

    TripPlannerState nextState = newState == null ? getNewState() : newState;

    switch (nextState) {
      case MOSTLY_DETAILS:
        mTripState = TripPlannerState.MOSTLY_DETAILS;
        mapWeight = 3;
        spacerWeight = 7;
        spacer2Weight = 3;
        loadDetailWeight = 7;
        mBinding.detailsLayer.bringToFront();

        spacer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        spacer2.setBackgroundColor(getResources().getColor(R.color.trip_planner_overlay));

        spacer.setClickable(false);
        spacer2.setClickable(true);
        break;
      case EVEN_SPLIT:
        mTripState = TripPlannerState.EVEN_SPLIT;
        loadDetailWeight = 4;
        mapWeight = 6;
        spacerWeight = 4;
        spacer2Weight = 6;

        spacer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        spacer2.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        spacer.setClickable(false);
        spacer2.setClickable(false);
        break;
      case MOSTLY_MAP:
        mTripState = TripPlannerState.MOSTLY_MAP;
        loadDetailWeight = 1;
        mapWeight = 9;
        spacerWeight = 1;
        spacer2Weight = 9;
        mBinding.mapLayer.bringToFront();
        spacer.setBackgroundColor(getResources().getColor(R.color.trip_planner_overlay));
        spacer2.setBackgroundColor(getResources().getColor(R.color.trip_planner_overlay));

        spacer.setClickable(true);
        spacer2.setClickable(false);
        break;
    }

    supportInvalidateOptionsMenu();
    Log.d(LOG_TAG, "New state: " + mTripState.name());

    if (animate) {
      animateLayers(mapWeight, spacerWeight, loadDetailWeight, spacer2Weight);
    } else {
      moveLayers(mapWeight, spacerWeight, loadDetailWeight, spacer2Weight);
    }
  }

  /**
   * Landscape weights. MOSTLY_DETAILS and MOSTLY_MAP pair to 10 as in portrait; EVEN_SPLIT uses 1
   * everywhere, giving each part half its pair. MOSTLY_DETAILS pins the overview bar's height, and
   * EVEN_SPLIT restores wrap_content.
   */
  public void changeStateLandscape(TripPlannerState newState, boolean animate) {
    Log.d(LOG_TAG, "Current state: " + mTripState.name());
    final View spacer = mBinding.mapSpacer;
    final View spacer2 = mBinding.detailsSpacer;

    int loadDetailWeight = 0;
    int mapWeight = 0;
    int spacerWeight = 0;
    int spacer2Weight = 0;

    TripPlannerState nextState = newState == null ? getNewState() : newState;

    switch (nextState) {
      case MOSTLY_DETAILS:
        mTripState = TripPlannerState.MOSTLY_DETAILS;
        loadDetailWeight = 9;
        mapWeight = 1;
        spacerWeight = 9;
        spacer2Weight = 1;

        mBinding.detailsLayer.bringToFront();
        spacer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        spacer2.setBackgroundColor(getResources().getColor(R.color.trip_planner_overlay));

        ViewGroup.LayoutParams params = mBinding.mapSection.workOverviewBar.getLayoutParams();
        // Keep the overview bar at its current height
        params.height = mBinding.mapSection.workOverviewBar.getHeight();
        mBinding.mapSection.workOverviewBar.setLayoutParams(params);

        spacer.setClickable(false);
        spacer2.setClickable(true);
        break;
      case EVEN_SPLIT:
        mTripState = TripPlannerState.EVEN_SPLIT;
        loadDetailWeight = 1;
        mapWeight = 1;
        spacerWeight = 1;
        spacer2Weight = 1;

        spacer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        spacer2.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        ViewGroup.LayoutParams params2 = mBinding.mapSection.workOverviewBar.getLayoutParams();
        params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBinding.mapSection.workOverviewBar.setLayoutParams(params2);

        spacer.setClickable(false);
        spacer2.setClickable(false);
        break;
      case MOSTLY_MAP:
        mTripState = TripPlannerState.MOSTLY_MAP;
        loadDetailWeight = 5;
        mapWeight = 9;
        spacerWeight = 1;
        spacer2Weight = 5;
        mBinding.mapLayer.bringToFront();
        spacer.setBackgroundColor(getResources().getColor(R.color.trip_planner_overlay));
        spacer2.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        spacer.setClickable(true);
        spacer2.setClickable(false);
        break;
    }

    supportInvalidateOptionsMenu();
    Log.d(LOG_TAG, "New state: " + mTripState.name() + " - " + mapWeight + ", " + loadDetailWeight);

    if (animate) {
      animateLayers(mapWeight, spacerWeight, loadDetailWeight, spacer2Weight);
    } else {
      moveLayers(mapWeight, spacerWeight, loadDetailWeight, spacer2Weight);
    }
  }

  /**
   * Sets the four LinearLayout weights at once, with no animation.
   */
  private void moveLayers(final int mapWeight,
                          final int spacerWeight,
                          final int loadDetailWeight,
                          final int spacer2Weight) {

    LinearLayout.LayoutParams spacerParams = (LinearLayout.LayoutParams) mBinding.mapSpacer.getLayoutParams();
    spacerParams.weight = spacerWeight;
    mBinding.mapSpacer.setLayoutParams(spacerParams);

    LinearLayout.LayoutParams spacerParams2 = (LinearLayout.LayoutParams) mBinding.detailsSpacer.getLayoutParams();
    spacerParams2.weight = spacer2Weight;
    mBinding.detailsSpacer.setLayoutParams(spacerParams2);

    LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) mBinding.loadDetailContainer.getLayoutParams();
    containerParams.weight = loadDetailWeight;
    mBinding.loadDetailContainer.setLayoutParams(containerParams);

    LinearLayout.LayoutParams mapParams = (LinearLayout.LayoutParams) mBinding.mapSection.getRoot().getLayoutParams();
    mapParams.weight = mapWeight;
    mBinding.mapSection.getRoot().setLayoutParams(mapParams);
  }

  /**
   * Animates all four weights together over 750 ms. At the end changeState reapplies the current
   * state without animation so the weights land exactly on their values.
   */
  private void animateLayers(final int mapWeight,
                             final int spacerWeight,
                             final int loadDetailWeight,
                             final int spacer2Weight) {

    mIsAnimating = true;
    AnimatorSet animatorSet = new AnimatorSet();
    ViewWeightAnimationWrapper mapWrapper = new ViewWeightAnimationWrapper(mBinding.mapSection.getRoot());
    Animator mapAnimator = ObjectAnimator.ofFloat(mapWrapper, "weight", mapWrapper.getWeight(), mapWeight);

    ViewWeightAnimationWrapper spacerWrapper = new ViewWeightAnimationWrapper(mBinding.mapSpacer);
    Animator spacerAnimator = ObjectAnimator.ofFloat(spacerWrapper, "weight", spacerWrapper.getWeight(), spacerWeight);

    ViewWeightAnimationWrapper containerWrapper = new ViewWeightAnimationWrapper(mBinding.loadDetailContainer);
    Animator containerAnimator = ObjectAnimator.ofFloat(containerWrapper, "weight", containerWrapper.getWeight(), loadDetailWeight);

    ViewWeightAnimationWrapper spacer2Wrapper = new ViewWeightAnimationWrapper(mBinding.detailsSpacer);
    Animator spacer2Animator = ObjectAnimator.ofFloat(spacer2Wrapper, "weight", spacer2Wrapper.getWeight(), spacer2Weight);

    animatorSet.play(mapAnimator)
      .with(spacerAnimator)
      .with(containerAnimator)
      .with(spacer2Animator);

    animatorSet.setDuration(750);
    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        mIsAnimating = false;
        changeState(mTripState, false);
      }
    });

    animatorSet.start();
  }

  /**
   * Cycles EVEN_SPLIT to MOSTLY_DETAILS to MOSTLY_MAP to EVEN_SPLIT.
   */
  private TripPlannerState getNewState() {
    TripPlannerState newState = null;

    switch (mTripState) {
      case MOSTLY_DETAILS:
        newState = TripPlannerState.MOSTLY_MAP;
        break;
      case EVEN_SPLIT:
        newState = TripPlannerState.MOSTLY_DETAILS;
        break;
      case MOSTLY_MAP:
        newState = TripPlannerState.EVEN_SPLIT;
        break;
    }

    return newState;
  }

  /**
   * Draws where HOS time runs out. Example: 5000 s left, leg 0 of 3600 s leaves 1400, leg 1 of
   * 2000 s holds the cut-off; after it, leg 1 is grey past 1400 s and leg 2 wholly. It then
   * schedules refreshValues.
   */
  private void calculateHOS() {
    Date startTime = new Date();
    if (mHOSOptions.startTime != null) {
      startTime = mHOSOptions.startTime;
    }

    // A user-set duration in milliseconds counts from the start; otherwise the time left is expiry
    // minus start, so an expiry in the past gives a negative value.
    long remaining = 0; // in seconds
    if (mHOSOptions.durationModified >= 0) {
      remaining = mHOSOptions.durationModified / 1000;
    } else if (mHOSOptions.duration != null){
      remaining = (mHOSOptions.duration.getTime() - startTime.getTime()) / 1000;
    }

    Log.d(LOG_TAG, "calculateHOS(): " + remaining);
    // Without drawn routes the method returns before touching the bar and does not schedule a
    // refresh.
    if (mRoutes != null && mRoutes.size() == 0) {
      return;
    }

    // Don't show HOS if no time is remaining, no position information
    if (remaining <= 0) {
      mBinding.mapSection.workHosBar.hosSummary.setVisibility(View.GONE);
    } else {
      mBinding.mapSection.workHosBar.hosSummary.setVisibility(View.VISIBLE);
    }

    if (mHOSOptions.durationModified >= 0) {
      mBinding.mapSection.workHosBar.summaryHos.setText(HOSUtil.formatHOS(mHOSOptions.durationModified));
    } else {
      Date expDate = mHOSOptions.duration;
      DateTime startTimeDate = new DateTime();
      if (mHOSOptions.startTime != null) {
        startTimeDate = new DateTime(mHOSOptions.startTime);
      }

      if (expDate != null) {
        long diff = expDate.getTime() - startTimeDate.getMillis();
        mBinding.mapSection.workHosBar.summaryHos.setText(HOSUtil.formatHOS(diff));
      }
    }

    if (remaining <= 0) {
      clearHOS();
      return;
    }

    // The container and the cut-off marker are removed and the container added again, so every
    // call redraws from scratch.
    if (mHOSOptions.showOnMap) {
      if (mHosContainer == null) {
        mHosContainer = new MapContainer();
      }
      clearHOS();

      mHosContainer.removeAllMapObjects();
      map.addMapObject(mHosContainer);

      for (Integer index : mRoutes.keySet()) {
        MapRoute mapRoute = mRoutes.get(index);
        Route route = mapRoute.getRoute();
        long totalDuration = route.getTtaIncludingTraffic(Route.WHOLE_ROUTE).getDuration();
        Log.d(LOG_TAG, "calculateHOS(): " + totalDuration + ", " + remaining);

        if (remaining > 0 && remaining < totalDuration) {
          // Elements covering the first remaining seconds of this leg; the last element's final
          // point is where time runs out.
          RouteElements elements = route.getRouteElementsFromDuration(remaining);
          int size = elements.getElements().size();
          RouteElement lastElement = elements.getElements().get(size - 1);
          // lastIndex is used against the full element list below, so both lists are taken to start
          // at the same element.
          int lastIndex = elements.getElements().indexOf(lastElement);

          int elSize = lastElement.getGeometry().size();
          GeoCoordinate lastCoordinate = lastElement.getGeometry().get(elSize - 1);
          GeoCoordinate coordinate = new GeoCoordinate(lastCoordinate.getLatitude(), lastCoordinate.getLongitude());

          Log.d(LOG_TAG, "HOS expires at: " + coordinate.toString() + " on leg: " + index);

          RouteElements routeElements = route.getRouteElements();
          List<GeoCoordinate> coordinates = new ArrayList<GeoCoordinate>();
          for (int j = 0; j < routeElements.getElements().size(); j++) {
            if (j > lastIndex) {
              RouteElement element = routeElements.getElements().get(j);
              for (GeoCoordinate coord : element.getGeometry()) {
                coordinates.add(new GeoCoordinate(coord.getLatitude(), coord.getLongitude()));
              }
            }
          }

          if (coordinates.size() > 0) {
            GeoPolyline polyline = new GeoPolyline(coordinates);

            // Create an object for geo polyline
            MapPolyline geoPolyline = new MapPolyline(polyline);
            geoPolyline.setLineColor(0xffcccccc);
            geoPolyline.setLineWidth((int) getResources().getDimension(R.dimen.route_width));

            mHosContainer.setOverlayType(MapOverlayType.ROAD_OVERLAY);
            mHosContainer.addMapObject(geoPolyline);
          }

          // The cut-off marker; remaining set to 0 makes every later leg fall into the full-grey
          // branch.
          hosCircle = new MapMarker();
          hosCircle.setDescription(HOS_CIRCLE_DESC);
          hosCircle.setCoordinate(coordinate);
          hosCircle.setIcon(mHOSImage);
          map.addMapObject(hosCircle);
          remaining = 0;
        } else if (remaining > 0) {
          // Not there yet...
          remaining -= totalDuration;
          Log.d(LOG_TAG, "No need to show HOS");
        } else {
          List<GeoCoordinate> coordinates = new ArrayList<GeoCoordinate>();
          for (GeoCoordinate coord : route.getRouteGeometry()) {
            coordinates.add(new GeoCoordinate(coord.getLatitude(), coord.getLongitude()));
          }

          GeoPolyline polyline = new GeoPolyline(coordinates);

          // Create an object for geo polyline
          MapPolyline geoPolyline = new MapPolyline(polyline);
          geoPolyline.setLineColor(0xffcccccc);
          geoPolyline.setLineWidth((int) getResources().getDimension(R.dimen.route_width));

          mHosContainer.addMapObject(geoPolyline);
        }
      }
    } else {
      clearHOS();
    }

    if (mHandler != null) {
      mHandler.postDelayed(mRefreshValues, REFRESH_INTERVAL);
    }

    Log.d(LOG_TAG, "Finished calculateHOS()");
  }

  /**
   * Removes the HOS container and the cut-off marker when the map exists; the container object is
   * kept for reuse.
   */
  private void clearHOS() {
    if (map != null) {
      map.removeMapObject(mHosContainer);
      if (hosCircle != null) {
        map.removeMapObject(hosCircle);
      }
    }
  }

  /**
   * Opens the HOS dialog with the current options, the detector's limit and the load.
   * needsNewRoute decides between a full route recalculation and just redrawing HOS. Failures are
   * logged.
   */
  private void showHOSOptions() {
    try {
      FragmentManager fm = getFragmentManager();
      hidePoiInfo();

      HOSInfo hosInfo = mInMotionDetector.getHOS();
      Date expiration = hosInfo == null ? null : hosInfo.getLimitsDrivingRange();
      HOSOptionsDialogFragment hosOptionsDialogFragment = HOSOptionsDialogFragment.newInstance(mHOSOptions, expiration, mLoad);
      hosOptionsDialogFragment.setHOSOptionsCallback(options -> {
        Log.d(LOG_TAG, "onHOSOptionsFinished(): " + options.startStopIndex);
        mSnackbarDismissed = false;

        if (mHOSOptions.needsNewRoute(options)) {
          mHOSOptions = options;
          calculateRouteWithDMs();
        } else {
          mHOSOptions = options;
          calculateHOS();
        }

      });

      hosOptionsDialogFragment.show(fm, "fragment_settings");

      Analytics.logEvent(Analytics.TripPlannerEvent.TP_SHOW_HOS_OPTIONS);
    } catch (Exception e) {
      Log.w(LOG_TAG, "Error showing route options: " + e.getMessage());
    }
  }

  /**
   * Info window for the faded pin at the stop's original location during a pin move. Reset sends a
   * MoveLocationCommand back to that spot, with the stop attached for user stops, and shows
   * progress until LoadChangedEvent.
   */
  private void showGhostInfo(GeoCoordinate coordinate) {
    Log.d(LOG_TAG, "showGhostInfo(): ");

    if (infoOverlay != null) {
      hideInfoWindow();
    }

    final InfoWindowView infoView = new InfoWindowView(this);
    infoView.setType(StopMarkerType.GHOST_MARKER.name());

    infoOverlay = new MapOverlay(infoView, coordinate);
    infoView.setText(false, null);

    infoView.setButton1(true, getString(R.string.move_pin_reset_text), v -> {
      hideInfoWindow();

      MoveLocationCommand command = new MoveLocationCommand(NavigationUtil.getCoordinate(coordinate));
      if (mSelectedStop.isUserStop()) {
        command.setStop(mSelectedStop);
      }

      mWorkflowManager.saveLoadChange(mLoad.getId(), mSelectedStop.getStopNumber(), command);

      mBinding.mapSection.routeProgress.setVisibility(View.VISIBLE);

      Analytics.logEvent(Analytics.TripPlannerEvent.RESET_MOVE_PIN);
    });

    infoView.setButton2(true, getString(R.string.cancel), v -> hideInfoWindow());
    infoView.setButton3(false, null, null);

    // Offsets in dp scaled by density, so at 3.0 the anchor is (-24, 231) pixels.
    infoOverlay.setAnchorPoint(new PointF(-8 * density, 77 * density));
    map.addMapOverlay(infoOverlay);
  }

  /**
   * Draws the first recommendation with an icon matching the selected stop's marker type, or the
   * inactive icon when ignored. Needs the selected stop marker.
   */
  private void showRecommendationIcon(Stop stop) {
    clearRecommendations();

    // Only the first recommendation is shown
    List<Recommendation> recommendations = stop.getRecommendations();
    Recommendation rec = recommendations.get(0);
    GeoCoordinate coordinate = NavigationUtil.getGeoCoordinate(rec.getLocation());

    int imageId = 0;
    MapMarker marker = findSelectedStopMarker();
    StopMarkerType type = StopMarkerType.valueOf(marker.getTitle());
    if (rec.isIgnored()) {
      imageId = R.drawable.alternate_marker_inactive;
    } else {
      switch (type) {
        case START_MARKER:
          imageId = R.drawable.start_alternate_marker_selected;
          break;
        case END_MARKER:
          imageId = R.drawable.end_alternate_marker_selected;
          break;
        case POI_MARKER:
          imageId = R.drawable.alternate_marker_selected;
          break;
      }
    }

    mRecommendationPin= new MapMarker(coordinate);
    mRecommendationPin.setTitle(StopMarkerType.RECOMMENDATION_MARKER.name());
    mRecommendationPin.setCoordinate(coordinate);
    Image pinImage = new Image();
    try {
      pinImage.setImageResource(imageId);
    } catch (Exception e) {
      Log.d(LOG_TAG, "Failed setting image icon: " + imageId, e);
    }
    mRecommendationPin.setIcon(pinImage);
    // Anchors at half width and 42.3% of height; a 40x60 icon gives (20, 25.38).
    mRecommendationPin.setAnchorPoint(new PointF(mRecommendationPin.getIcon().getWidth() / 2L, (float) (mRecommendationPin.getIcon().getHeight() * .423)));
    mRecommendationPin.setZIndex(25);

    map.addMapObject(mRecommendationPin);
  }

  private void clearRecommendations() {
    map.removeMapObject(mRecommendationPin);
  }

  /**
   * Prompt for the first recommendation. The move-pin button is hidden while it is open, and
   * hideInfoWindow brings it back. Accept moves the marker, clears routes and saves the move.
   * Ignore saves that choice and greys the pin.
   */
  private void showRecommendationInfo(List<Recommendation> recommendations) {
    Log.d(LOG_TAG, "showRecommendationInfo(): ");

    if (infoOverlay != null) {
      hideInfoWindow();
    }

    mBinding.mapSection.movePinButton.setVisibility(View.GONE);
    final Recommendation recommendation = recommendations.get(0);
    GeoCoordinate coordinate = NavigationUtil.getGeoCoordinate(recommendation.getLocation());
    InfoWindowView infoView = new InfoWindowView(this);
    infoView.setType(StopMarkerType.RECOMMENDATION_MARKER.name());
    infoOverlay = new MapOverlay(infoView, coordinate);

    infoView.setText(true, recommendation.getText());

    infoView.setButton1(true, getString(R.string.recommendation_accept_text), v -> {
      Log.d(LOG_TAG, "Move pin clicked.");
      hideInfoWindow();
      clearRoutes();

      MapMarker marker = findSelectedStopMarker();
      marker.setCoordinate(coordinate);

      MoveLocationCommand command = new MoveLocationCommand(NavigationUtil.getCoordinate(coordinate),
          recommendation.getSourceRecord());
      if (mSelectedStop.isUserStop()) {
        command.setStop(mSelectedStop);
      }

      mWorkflowManager.saveLoadChange(mLoad.getId(), mSelectedStop.getStopNumber(), command);

      clearRecommendations();
      Analytics.logEvent(Analytics.TripPlannerEvent.ACCEPT_RECOMMENDATION);
    });

    infoView.setButton2(true, getString(R.string.ignore), v -> {
      Log.d(LOG_TAG, "Ignore pin clicked.");
      hideInfoWindow();

      IgnoreRecommendationCommand command = new IgnoreRecommendationCommand(recommendation.getSourceRecord());
      mWorkflowManager.saveLoadChange(mLoad.getId(), mSelectedStop.getStopNumber(), command);

      Image icon = new Image();
      try {
        icon.setImageResource(R.drawable.alternate_marker_inactive);
      } catch (Exception e) {
        Log.d(LOG_TAG, "Failed setting ignored icon.", e);
      }

      mRecommendationPin.setIcon(icon);
      Analytics.logEvent(Analytics.TripPlannerEvent.IGNORE_RECOMMENDATION);
    });

    infoView.setButton3(false, null, null);

    infoOverlay.setAnchorPoint(infoView.getAnchorPoint());
    map.addMapOverlay(infoOverlay);
    Analytics.logEvent(Analytics.TripPlannerEvent.SHOW_RECOMMENDATION_PROMPT);
  }

  /**
   * Window for one maneuver. Its JSON is saved with each decision so onEvent(LoadWorkEvent) can
   * parse it back later. Route around saves an avoid, moves it to the avoid list, clears the
   * selected stop and recalculates with its polygons.
   */
  private void showDangerousManeuverInfo(final DifficultManeuver maneuver, final String routeUuid) {
    Log.d(LOG_TAG, "showDangerousManeuverInfo(): " + maneuver.getId());

    if (infoOverlay != null) {
      hideInfoWindow();
    }

    InfoWindowView infoView = new InfoWindowView(this);

    GeoCoordinate coords = RouteUtil.Companion.convertCoordinate(maneuver.getPosition());
    infoOverlay = new MapOverlay(infoView, coords);

    Gson gson = new Gson();
    final String dm = gson.toJson(maneuver);

    infoView.setText(true, maneuver.getDescription());

    infoView.setButton1(true, getString(R.string.route_around), v -> {
      mConversationManager.saveRoutePreference(mLoadId, maneuver.getId(), dm, AVOID, maneuver.getDescription(), routeUuid);

      if (mAvoidManeuvers == null) {
        mAvoidManeuvers = new ArrayList<DifficultManeuver>();
      }

      if (mIgnoreManeuvers != null) {
        mIgnoreManeuvers.remove(maneuver);
      }

      if (!mAvoidManeuvers.contains(maneuver)) {
        mAvoidManeuvers.add(maneuver);
      }

      mDangerousManeuvers.remove(maneuver);
      if (getFragment() != null) {
        getFragment().handleDifficultManeuvers(mDangerousManeuvers, mAvoidManeuvers, mIgnoreManeuvers);
      }

      mSnackbarDismissed = false;
      if (mSelectedStop != null) {
        mSelectedStop = null;
        getFragment().unselectAllStops();
        showRouteToStop(null, true);
        addStopsToMap();
      }

      calculateRouteWithDMs();
      hideInfoWindow();

      Analytics.logEvent(Analytics.TripPlannerEvent.INFO_WINDOW_AVOID_MANEUVER);
    });

    infoView.setButton2(true, getString(R.string.ignore), v -> {
      mConversationManager.saveRoutePreference(mLoadId, maneuver.getId(), dm, IGNORE, maneuver.getDescription(), routeUuid);
      // An avoided maneuver was shaping the route, so ignoring it needs a new calculation;
      // otherwise only the evaluator and route log are updated and the map returns to the route
      // box.
      boolean wasAvoided = mAvoidManeuvers != null && mAvoidManeuvers.contains(maneuver);

      ignoreDifficultManeuver(maneuver);
      hideInfoWindow();

      if (wasAvoided) {
        mSnackbarDismissed = false;
        if (mSelectedStop != null) {
          mSelectedStop = null;
          getFragment().unselectAllStops();
          showRouteToStop(null, true);
          addStopsToMap();
        }
        calculateRouteWithDMs();
      } else {
        zoomToRoute(mRouteEvaluator.getRouteBox());
        mRouteEvaluator.updateForIgnore(mIgnoreManeuvers, mAvoidManeuvers);
        mRouteLogManager.sendLogSync(mRouteEvaluator);
      }

      Analytics.logEvent(Analytics.TripPlannerEvent.INFO_WINDOW_IGNORE_MANEUVER);
    });

    // Street view needs a URL and, per PackageUtil, a browser or maps app. With the maps app
    // installed a confirmation comes first; otherwise the URL opens directly in a custom tab.
    boolean canStreetView = maneuver.getStreetViewUrl() != null;
    boolean hasChrome = PackageUtil.isChromeInstalled(this);
    boolean hasMaps = PackageUtil.isGoogleMapsInstalled(this);

    // If no Chrome or Maps installed, or there is no streeturl for maneuver don't show
    if (!canStreetView || (!hasChrome && !hasMaps)) {
      infoView.setButton3(false, null, null);
    } else {
      infoView.setButton3(true, getString(R.string.street_view), v -> {
        if (PackageUtil.isGoogleMapsInstalled(this)) {
          showStreetviewAlert(maneuver.getStreetViewUrl());
        } else {
          launchStreetView(maneuver.getStreetViewUrl());
        }

        Analytics.logEvent(Analytics.TripPlannerEvent.INFO_WINDOW_STREET_VIEW);
      });
    }

    infoOverlay.setAnchorPoint(infoView.getAnchorPoint());
    map.addMapOverlay(infoOverlay);
  }

  /**
   * Removes the open window. For a recommendation window with a stop selected, it brings back the
   * move-pin button hidden by showRecommendationInfo.
   */
  private void hideInfoWindow() {
    Log.d(LOG_TAG, "hideInfoWindow()");

    if (infoOverlay != null && map != null) {

      if (mSelectedStop != null) {
        InfoWindowView infoView = (InfoWindowView) infoOverlay.getView();
        if (StopMarkerType.RECOMMENDATION_MARKER.name().equals(infoView.getType())) {
          mBinding.mapSection.movePinButton.setVisibility(View.VISIBLE);
        }
      }

      map.removeMapOverlay(infoOverlay);
      infoOverlay = null;
    }
  }

  /**
   * Updates the HOS panel text, when open (found by its title), and the remaining-time summary for
   * an unset duration. Removing pending posts before posting again keeps a single pending refresh.
   */
  private void refreshValues() {
    Log.d(LOG_TAG, "refreshValues()");

    if (mHandler != null) {
      mHandler.removeCallbacks(mRefreshValues);
    }

    if (mHOSOptions.durationModified >= 0) {
      Date startTime = mHOSOptions.startTime != null ? mHOSOptions.startTime : new Date();
      Date hosDate = new Date(startTime.getTime() + mHOSOptions.durationModified);
      if (mBinding.mapSection.poiInfo.getVisibility() == View.VISIBLE && mBinding.mapSection.poiName.getText().equals(getString(R.string.hos_info_title))) {
        mBinding.mapSection.poiAddress.setText(formatter.format(hosDate));
      }
    } else {
      Date hosDate = mHOSOptions.duration;
      Date date = mHOSOptions.startTime != null ? mHOSOptions.startTime : new Date();
      long remaining = hosDate.getTime() - date.getTime();

      if (mBinding.mapSection.poiInfo.getVisibility() == View.VISIBLE && mBinding.mapSection.poiName.getText().equals(getString(R.string.hos_info_title))) {
        mBinding.mapSection.poiAddress.setText(formatter.format(hosDate));
      }

      mBinding.mapSection.workHosBar.summaryHos.setText(HOSUtil.formatHOS(remaining));
    }

    if (mHandler != null) {
      mHandler.postDelayed(mRefreshValues, REFRESH_INTERVAL);
    }
  }

  /**
   * Opens search with the saved radius, or the default when it is not positive, and the load's
   * layers. The callback reads mSearchOptions, the object handed to the dialog, and refetches
   * POIs.
   */
  private void showSearchDialog() {
    try {
      FragmentManager fm = getFragmentManager();

      int radius = mSearchOptions.getRadius() > 0
        ? mSearchOptions.getRadius()
        : DEFAULT_SEARCH_RADIUS;

      SearchConfig config = new SearchConfig(radius, mLoad.getSearchLayers());
      SearchDialogFragment dialog = SearchDialogFragment.newInstance(config, mSearchOptions);
      dialog.setSearchCallback(() -> {
          Log.d(LOG_TAG, "onSearchFinished(): " + mSearchOptions.getLayers().size());
          if (mRoutes != null) {
            invalidateOptionsMenu();
            fetchPois();
          }
      });

      dialog.show(fm, "fragment_settings");

      Analytics.logEvent(Analytics.TripPlannerEvent.TP_SHOW_SEARCH_OPTIONS);
    } catch (Exception e) {
      Log.w(LOG_TAG, "Error showing search options: " + e.getMessage());
    }
  }

  /**
   * Takes the load on first arrival, rebuilds the avoid and ignore lists from saved preferences
   * without duplicates, then sets up the fragments once. Any decision other than AVOID counts as
   * ignore.
   */
  public void onEvent(LoadWorkEvent event) {
    Log.d(LOG_TAG, "LoadWorkEvent()");

    if (mLoad == null) {
      initWithLoad(event.getLoad());
    }

    List<RoutePreference> preferences = event.getPreferences();
    if (preferences != null) {
      Log.d(LOG_TAG, "Found preferences: " + preferences.size());

      for (RoutePreference pref : preferences) {
        // Check if we avoid map
        if (AVOID.equals(pref.getRouteDecision())) {
          if (mAvoidManeuvers == null) {
            mAvoidManeuvers = new ArrayList<DifficultManeuver>();
          }

          DifficultManeuver maneuver = mGson.fromJson(pref.getAnalysisResult(), DifficultManeuver.class);
          if (!mAvoidManeuvers.contains(maneuver)) {
            Log.d(LOG_TAG, "Adding avoid maneuver");
            mAvoidManeuvers.add(maneuver);
          }
        } else {
          // Handle ignore
          if (mIgnoreManeuvers == null) {
            mIgnoreManeuvers = new ArrayList<DifficultManeuver>();
          }

          DifficultManeuver maneuver = mGson.fromJson(pref.getAnalysisResult(), DifficultManeuver.class);
          if (!mIgnoreManeuvers.contains(maneuver)) {
            Log.d(LOG_TAG, "Adding ignore maneuver");
            mIgnoreManeuvers.add(maneuver);
          }
        }
      }
    } else {
      Log.d(LOG_TAG, "No preferences found.");
    }

    if (mapFragment == null) {
      // setup map fragment
      initFragments();
    }
  }

  /**
   * Confirms before opening street view; the message string takes the app name twice.
   */
  private void showStreetviewAlert(final String url) {
    final String appName = getString(R.string.app_name);
    new AlertDialog.Builder(this)
      .setTitle(getString(R.string.streetview_title))
      .setMessage(getString(R.string.streetview_message, appName, appName))
      .setPositiveButton(R.string.streetview_continue,
        (dialog, which) -> {
          launchStreetView(url);
        })
      .setNegativeButton(R.string.cancel,
        (dialog, which) -> {
          dialog.dismiss();
        }).show();
  }

  /**
   * Opens the URL in a custom tab with back-arrow close and slide animations, using the pre-warmed
   * session when it exists.
   */
  private void launchStreetView(String url) {
    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder(mCustomTabsSession);
    CustomTabsIntent customTabsIntent = intentBuilder.setShowTitle(true)
      .setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_black_24dp))
      .setExitAnimations(this, R.anim.slide_in_right, R.anim.slide_out_right)
      .setStartAnimations(this, R.anim.slide_in_left, R.anim.slide_out_left)
      .build();

    customTabsIntent.launchUrl(this, Uri.parse(url));
  }

  /**
   * Drops dangerous maneuvers whose id matches an avoided one. Matches are gathered first and
   * removed afterwards so the list is not changed while iterated. With either list null nothing is
   * done.
   */
  private void dedupeManeuvers() {
    if (mDangerousManeuvers == null || mAvoidManeuvers == null) {
      return;
    }

    try {
      // Remove dangerous maneuvers that are already being avoided
      List<DifficultManeuver> dups = new ArrayList<>();
      for (DifficultManeuver dm : mDangerousManeuvers) {
        for (DifficultManeuver avoid : mAvoidManeuvers) {
          if (avoid.getId().equals(dm.getId())) {
            dups.add(dm);
          }
        }
      }

      for (DifficultManeuver dm : dups) {
        Log.d(LOG_TAG, "Deduping dm: " + dm.getId());
        mDangerousManeuvers.remove(dm);
      }
    } catch (Exception e) {
      Log.w(LOG_TAG, "Error deduping...", e);
    }
  }

  /**
   * Leaves pin-move mode: the label goes back, the crosshair hides, the map layers return and the
   * ghost pin goes. The button stays visible and the map zooms back while a stop is selected.
   */
  private void cancelMapPin() {
    Log.d(LOG_TAG, "cancelMapPin()");
    if (mSelectedStop == null) {
      mBinding.mapSection.movePinButton.setVisibility(View.GONE);
    }
    mBinding.mapSection.movePinButton.setText(getString(R.string.move_pin_label));
    mBinding.mapSection.editPinMarker.setVisibility(View.GONE);
    mBinding.mapSection.cancelMovePinButton.setVisibility(View.GONE);

    hideInfoWindow();
    toggleMapElements(true);

    if (mSelectedStop != null) {
      zoomToStop(mSelectedStop.getInternalStopNumber(), true);
    }
  }

  /**
   * Two phases. true starts a move: save label, crosshair and a faded ghost pin at the original
   * spot, other layers hidden. false saves the map centre as the stop's new location, moves the
   * marker, clears routes and shows progress until LoadChangedEvent.
   */
  private void moveMapPin(boolean moving) {
    GeoCoordinate center = null;
    Coordinate coord = null;

    if (moving) {
      // Center the map on the selected stop for editing
      mBinding.mapSection.movePinButton.setText(getString(R.string.save_pin_label));
      mBinding.mapSection.cancelMovePinButton.setVisibility(View.VISIBLE);
      mBinding.mapSection.editPinMarker.setVisibility(View.VISIBLE);
      mGhostPin = new MapMarker();
      mGhostPin.setTitle(StopMarkerType.GHOST_MARKER.name());
      if (mSelectedStop != null) {
        GeoCoordinate centerGeo = NavigationUtil.getGeoCoordinate(mSelectedStop);
        map.setCenter(centerGeo, Map.Animation.NONE);
      }

      Analytics.logEvent(Analytics.TripPlannerEvent.MOVE_PIN);
    } else {
      // Save the stop location at the map center
      mBinding.mapSection.movePinButton.setText(getString(R.string.move_pin_label));
      mBinding.mapSection.editPinMarker.setVisibility(View.GONE);
      mBinding.mapSection.cancelMovePinButton.setVisibility(View.GONE);
      // The new location is wherever the map centre sits when save is pressed; the crosshair stays
      // fixed while the map moves under it.
      center = map.getCenter();

      coord = NavigationUtil.getCoordinate(center);

      // Create Event
      MoveLocationCommand command = new MoveLocationCommand(coord);
      if (mSelectedStop.isUserStop()) {
        command.setStop(mSelectedStop);
      }

      // A stop without coordinates has no marker yet; it gets one when the map is redrawn.
      MapMarker marker = findSelectedStopMarker();
      if (marker != null) {
        marker.setCoordinate(center);
      }

      clearRoutes();
      mWorkflowManager.saveLoadChange(mLoad.getId(), mSelectedStop.getStopNumber(), command);
      mBinding.mapSection.routeProgress.setVisibility(View.VISIBLE);

      Analytics.logEvent(Analytics.TripPlannerEvent.SAVE_PIN);
    }

    toggleMapElements(!moving);

    MapMarker marker = findSelectedStopMarker();
    if (marker == null) {
      Log.w(LOG_TAG, "Could not find selected marker.");
      return;
    }

    if (moving) {
      int icon = 0;
      // The crosshair and ghost pin copy the selected marker's icon; unselected types leave the
      // icon unset.
      StopMarkerType type = StopMarkerType.valueOf(marker.getTitle());
      switch (type) {
        case START_MARKER:
          icon = R.drawable.poi_marker_start;
          mGhostPin.setIcon(mPoiImageStart);
          break;
        case END_MARKER:
          icon = R.drawable.poi_marker_end;
          mGhostPin.setIcon(mPoiImageEnd);
          break;
        case POI_MARKER:
          icon = R.drawable.poi_marker;
          mGhostPin.setIcon(mPoiImage);
          break;
        case USER_MARKER:
          icon = R.drawable.poi_marker_user;
          mGhostPin.setIcon(mUserImage);
          break;
      }

      mBinding.mapSection.editPinMarker.setImageResource(icon);

      // Add pin at the stop's original location
      if (mSelectedStop != null) {
        if (mSelectedStop.getOriginalLocation() != null) {
          mGhostPin.setCoordinate(NavigationUtil.getGeoCoordinate(mSelectedStop.getOriginalLocation()));
        } else {
          mGhostPin.setCoordinate(NavigationUtil.getGeoCoordinate(mSelectedStop.getLocation()));
        }

        mGhostPin.setAnchorPoint(new PointF(marker.getIcon().getWidth() / 2L, (float) (marker.getIcon().getHeight() * .88)));
        mGhostPin.setTransparency(0.25f);
        mGhostPin.setZIndex(35);
        //Add new marker to map
        map.addMapObject(mGhostPin);
      }
    } else {
      marker.setCoordinate(center);
    }

    if (moving) {
      Toast.makeText(this,getString(R.string.move_pin_hint), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Finds the selected stop's marker by internal number; mSelectedStop must be set. Returns null
   * with no container or no marker for the stop.
   */
  private MapMarker findSelectedStopMarker() {
    if (mStopContainer != null) {
      for (MapObject mapObject : mStopContainer.getAllMapObjects()) {
        if (mapObject instanceof MapMarker) {
          MapMarker mapMarker = (MapMarker) mapObject;
          if (mapMarker.getDescription().equals(String.valueOf(mSelectedStop.getInternalStopNumber()))) {
            return mapMarker;
          }
        }
      }
    }

    return null;
  }

  /**
   * Sends a command for the selected stop; mLoad and mSelectedStop must both be set.
   */
  private void createLoadChange(LoadChangeCommand command) {
    mWorkflowManager.saveLoadChange(mLoad.getId(), mSelectedStop.getStopNumber(), command);
  }

  /**
   * Shows or hides every map layer together during a pin move. Enabling also removes the ghost
   * pin.
   */
  private void toggleMapElements(boolean enable) {
    if (mDMContainer != null) {
      mDMContainer.setVisible(enable);
    }

    if (mPoiContainer != null) {
      mPoiContainer.setVisible(enable);
    }

    if (mHosContainer != null) {
      mHosContainer.setVisible(enable);
    }

    if (mRoutes != null) {
      for (MapRoute mapRoute : mRoutes.values()) {
        mapRoute.setVisible(enable);
      }
    }

    if (mStopContainer != null) {
      mStopContainer.setVisible(enable);
    }

    if (enable && mGhostPin != null) {
      map.removeMapObject(mGhostPin);
      mGhostPin = null;
    }

    if (mRecommendationPin != null) {
      mRecommendationPin.setVisible(enable);
    }
  }

  /**
   * Opens an add-stop window at the pressed point unless the load blocks trip edits. The via
   * button appears only when at least two stops have coordinates. Both send commands whose results
   * come back as LoadChangedEvent.
   */
  private void handleLongPress(final GeoCoordinate coordinate) {
    Log.d(LOG_TAG, "handleLongPress(): ");
    if (mLoad.isPreventTripEdits()) {
      Log.d(LOG_TAG, "Trip Edits not allowed, aborting...");
      return;
    }

    if (infoOverlay != null) {
      hideInfoWindow();
    }

    final InfoWindowView infoView = new InfoWindowView(this);

    infoView.setType(StopMarkerType.USER_MARKER.name());

    infoOverlay = new MapOverlay(infoView, coordinate);
    infoView.setText(true, getString(R.string.add_stop_title));

    infoView.setButton1(true, getString(R.string.add_stop_label), v -> {
      hideInfoWindow();

      AddStopCommand command = new AddStopCommand(NavigationUtil.getCoordinate(coordinate));
      mWorkflowManager.saveLoadChange(mLoad.getId(), null, command);
      mBinding.mapSection.routeProgress.setVisibility(View.VISIBLE);

      Analytics.logEvent(Analytics.TripPlannerEvent.ADD_STOP_LONG_PRESS);
    });

    // Make sure we have more than 1 stop
    int validStops = 0;
    for (Stop stop : mLoad.getSortedStopList()) {
      if (stop.hasLatLng()) {
        validStops++;
      }
    }

    if (validStops > 1) {
      infoView.setButton2(true, getString(R.string.add_via_label), v -> {
        hideInfoWindow();

        AddViaCommand command = new AddViaCommand(NavigationUtil.getCoordinate(coordinate));
        mWorkflowManager.saveLoadChange(mLoad.getId(), null, command);
        mBinding.mapSection.routeProgress.setVisibility(View.VISIBLE);

        Analytics.logEvent(Analytics.TripPlannerEvent.ADD_VIA_LONG_PRESS);
      });
    } else {
      infoView.setButton2(false, null, null);
    }

    infoView.setButton3(false, null, null);

    infoOverlay.setAnchorPoint(new PointF(-8 * density, 77 * density));
    map.addMapOverlay(infoOverlay);
  }

  /**
   * Tap order: HOS marker, ghost pin, recommendation, stop, maneuver, POI. A stop tap toggles
   * selection and zooms only in EVEN_SPLIT. If nothing matches, an open panel or window is closed
   * and the tap consumed.
   */
  private MapGesture.OnGestureListener mMapGestureListener = new MapGesture.OnGestureListener.OnGestureListenerAdapter() {
    @Override
    public boolean onTapEvent(PointF pointF) {
      List<ViewObject> selectedObjects = map.getSelectedObjects(pointF);
      Log.d(LOG_TAG, "onTapEvent(): " + selectedObjects.size() + " | " + pointF.x + "," + pointF.y);

      for (ViewObject object : selectedObjects) {
        if (object.getBaseType() == ViewObject.Type.USER_OBJECT) {
          if (((MapObject) object).getType() == MapObject.Type.MARKER) {
            MapMarker marker = (MapMarker) object;

            Log.d(LOG_TAG, "Marker clicked: " + marker.getDescription() + ", " + marker.getTitle());
            if (HOS_CIRCLE_DESC.equals(marker.getDescription())) {
              showHOSInfo();
              return true;
            } else if (StopMarkerType.GHOST_MARKER.name().equals(marker.getTitle())) {
              showGhostInfo(marker.getCoordinate());
              return true;
            } else if (StopMarkerType.RECOMMENDATION_MARKER.name().equals(marker.getTitle())) {
              showRecommendationInfo(mSelectedStop.getRecommendations());
              return true;
            }

            Stop stop = findStop(marker);
            if (stop != null) {
              if (mSelectedStop != null &&
                mSelectedStop.getInternalStopNumber().equals(stop.getInternalStopNumber())) {
                onEvent(new StopUnselectedEvent(stop.getInternalStopNumber()));
              } else {
                boolean zoom = mTripState == TripPlannerState.EVEN_SPLIT;
                onEvent(new StopSelectedEvent(stop.getInternalStopNumber(), zoom));
              }

              return true;
            } else {
              DifficultManeuver dm = findDangerousManeuver(marker);
              if (dm != null) {
                Log.d(LOG_TAG, "Found DM: " + dm.getCode());

                showDangerousManeuverInfo(dm, mRouteEvaluator.findRouteUuid(dm));
                map.setCenter(RouteUtil.Companion.convertCoordinate(dm.getPosition()),
                  Map.Animation.BOW,
                  15,
                  map.getOrientation(),
                  map.getTilt());

                return true;
              } else {
                Poi poi = findPoi(marker);

                if (poi != null) {
                  showPoiInfo(poi);
                  Log.d(LOG_TAG, "Poi selected: " + poi.getName());
                  return true;
                } else if (infoOverlay != null && marker.getDescription() == null && marker.getTitle() == null) {
                  // Forward the tap to the open info window, converted to screen coordinates
                  InfoWindowView infoView = (InfoWindowView) infoOverlay.getView();

                  int[] actionBarLocation = new int[2];
                  View actionBarContainer = findViewById(R.id.action_bar_container);
                  actionBarContainer.getLocationOnScreen(actionBarLocation);
                  int offset = actionBarContainer.getHeight();
                  pointF.y += offset + actionBarLocation[1];

                  return infoView.handleLostClick(pointF);
                }
              }
            }
          } else {
            Log.d(LOG_TAG, "Object: " + object.getClass().getCanonicalName());
          }
        }
      }

      // If info is open close, and dont interact with the map
      if (isPoiInfoOpen()) {
        hidePoiInfo();
        return true;
      } else if (infoOverlay != null) {
        hideInfoWindow();
        return true;
      } else {
        // Tap is on main map, pass onto MapFragmentView for gestures such as double tap zoom and such
        return false;
      }
    }

    @Override
    public boolean onLongPressEvent(PointF pointF) {
      Log.d(LOG_TAG, "onLongPress()");
      GeoCoordinate gc = map.pixelToGeo(pointF);
      handleLongPress(gc);
      return true;
    }

    @Override
    public boolean onMapObjectsSelected(List<ViewObject> list) {
      return false;
    }
  };
}
