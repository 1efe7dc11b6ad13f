package com.tordevio.app.loads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Retained background fragment that synchronizes loads and rescan requests and delivers
 * them to the attached activity.
 *
 * <h3>Callbacks</h3>
 * The attaching Activity must implement the {@link Callbacks} interface; it is notified
 * once both the loads and the rescan requests have been loaded.
 */
public class LoadTaskFragment extends InjectingFragment implements LoaderManager.LoaderCallbacks {

  private static final String LOG_TAG = LoadTaskFragment.class.getCanonicalName();

  /**
   * This key is used both as the fragment argument and as the loader argument.
   */
  protected static final String ARG_ACTIVE = "ARG_ACTIVE";

  /**
   * For saving state
   */
  protected List<Load> mLoads;
  protected List<RescanRequest> mRequests;

  /**
   * Null when created without arguments. The loads loader is then built without the active filter.
   */
  protected Boolean mActiveLoads;
  protected boolean mIsHidingNonActiveLoads = false;

  /**
   * The current callbacks object, which is notified of load task events.
   */
  protected Callbacks mCallbacks = sDummyCallbacks;

  /**
   * A dummy implementation of the {@link Callbacks} interface that does nothing.
   * Used only when this fragment is not attached to an activity.
   */
  protected static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onLoadComplete(List<Load> result, List<RescanRequest> request, boolean isHidingNonActiveLoads) {
    }
  };

  @Inject
  protected LoadManager mLoadManager;
  @Inject
  protected IConfig mConfig;
  @Inject
  protected RescanManager mRescanManager;
  @Inject
  protected EventBus mEventBus;

  public static LoadTaskFragment newInstance() {
    return new LoadTaskFragment();
  }

  public static LoadTaskFragment newInstance(boolean active) {
    Bundle args = new Bundle();
    args.putBoolean(ARG_ACTIVE, active);

    LoadTaskFragment fragment = new LoadTaskFragment();

    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Mandatory empty constructor for the fragment manager to instantiate the
   * fragment (e.g. upon screen orientation changes).
   */
  public LoadTaskFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((InjectingApplication) getActivity().getApplicationContext()).getAppComponent().inject(this);
    // Keep this Fragment around even across configuration changes.
    setRetainInstance(true);

    if (getArguments() != null) {
      // Defaults to true if the arguments bundle lacks the key.
      mActiveLoads = getArguments().getBoolean(ARG_ACTIVE, true);
    }

    // Sync and the first loader start run only on a fresh creation. A retained instance is not
    // re-created on configuration changes.
    if (savedInstanceState == null) {
      Log.d(LOG_TAG, "Starting load manager sync");
      mRescanManager.synchronize();
      mLoadManager.synchronize();
      refresh();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Change events are received only while resumed. Events posted while paused trigger no
    // refresh.
    mEventBus.register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    mEventBus.unregister(this);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Activities containing this fragment must implement its callbacks.
    if (!(activity instanceof Callbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    mCallbacks = (Callbacks) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Reset the active callbacks interface to the dummy implementation.
    mCallbacks = sDummyCallbacks;
  }

  /**
   * Only starts synchronization. The loaders restart when a LoadListChangedEvent or
   * RescanRequestListChangedEvent arrives.
   */
  public void refetch() {
    mRescanManager.synchronize();
    mLoadManager.synchronize();
  }

  public void refresh() {
    // Does nothing when detached, because the loader manager belongs to the activity.
    if (getActivity() != null) {
      Log.d(LOG_TAG, "Starting load database loader");

      Bundle bundle = null;
      if (mActiveLoads != null) {
        bundle = new Bundle();
        bundle.putBoolean(ARG_ACTIVE, mActiveLoads);
      }

      // Loader 11 loads the loads, loader 12 the rescan requests
      getActivity().getSupportLoaderManager().restartLoader(11, bundle, this);
      // Both loaders restart on any change event, so each event reloads both lists.
      getActivity().getSupportLoaderManager().restartLoader(12, bundle, this);
    }
  }

  public List<Load> getLoads() {
    return mLoads;
  }

  public List<RescanRequest> getRescanRequests() {
    return mRequests;
  }

  /**
   * {@link LoaderManager.LoaderCallbacks}
   */
  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    // Unknown ids yield a null loader.
    Loader loader = null;
    switch (id) {
      case 11:
        loader = (args == null) ? mLoadManager.createLoader(getActivity())
            : mLoadManager.createLoader(getActivity(), args.getBoolean(ARG_ACTIVE));
        break;
      case 12:
        loader = mRescanManager.createLoader(getActivity());
        break;
    }
    return loader;
  }

  public void onEvent(LoadListChangedEvent event) {
    refresh();
  }

  public void onEvent(RescanRequestListChangedEvent event) {
    refresh();
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // The loads loader delivers a LoaderResult wrapper, while the rescan loader delivers a plain
    // list.
    if (11 == loader.getId()) {
      Log.d(LOG_TAG, "LoadTaskFragment load loader finished");
      LoadManager.LoaderResult result = (LoadManager.LoaderResult) data;
      mLoads = result.getLoads();
      mIsHidingNonActiveLoads = result.isHidingNonActiveLoads();
    } else if (12 == loader.getId()) {
      Log.d(LOG_TAG, "LoadTaskFragment rescan loader finished");
      mRequests = (List<RescanRequest>) data;
    }

    // Make sure that we have values for each list so we don't call the callbacks
    // before we have all of our data
    if (mRequests == null) {
      mRequests = new ArrayList<>();
    }
    // After the defaulting above only mLoads can be null. If loads finish first, the callback
    // fires with empty requests and again once the requests arrive.
    if (mLoads != null && mRequests != null) {
      mCallbacks.onLoadComplete(mLoads, mRequests, mIsHidingNonActiveLoads);
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }

  /**
   * A callback interface that all activities containing this fragment must implement.
   */
  public interface Callbacks {

    /**
     * Callback indicating that the {@link LoadTaskFragment} has completed loading
     * the data set using the parameters provided upon creation of the
     * {@link LoadTaskFragment}
     * @param result
     *          The {@link List} of {@link Load} objects
     * @param requests
     *          The {@link List} of {@link RescanRequest} objects
     */
    void onLoadComplete(List<Load> result, List<RescanRequest> requests, boolean isHidingNonActiveLoads);
  }
}
