package com.tordevio.app.loads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.documents.SwipeRefreshListFragment;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A list fragment representing a list of Loads. This fragment also supports tablet devices by
 * allowing list items to be given an 'activated' state upon selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks} interface.
 */
public class LoadListFragment extends SwipeRefreshListFragment {

  private final static String LOG_TAG = LoadListFragment.class.getCanonicalName();
  /**
   * The serialization (saved instance state) Bundle key representing the
   * activated item position.
   */
  protected static final String STATE_ACTIVATED_POSITION = "activated_position";

  /**
   * The fragment's current callback object, which is notified of list item
   * clicks.
   */
  protected Callbacks mCallbacks = sDummyCallbacks;

  /**
   * The current activated item position.
   */
  protected int mActivatedPosition = ListView.INVALID_POSITION;

  /**
   * Stays null until the first setLoads call. hasLoads() relies on that, so an empty list still
   * counts as having loads.
   */
  protected List<Load> mLoads;

  /**
   * Re-inflated on every onCreateView with no parent. The header text is therefore lost on each
   * view recreation, which is why onResume re-applies the failed state.
   */
  protected View mHeader;

  protected boolean mShowHistoryLink = false;

  /**
   * Kept across configuration changes because the instance is retained, while the header view
   * holding the error text is not.
   */
  protected boolean mFailed;

  @Inject
  protected LoadManager mLoadManager;

  /**
   * A callback interface that all activities containing this fragment must
   * implement. This mechanism allows activities to be notified of item
   * selections.
   */
  public interface Callbacks {

    /**
     * Callback for when an item has been selected.
     */
    void onItemSelected(String loadId);

    void onHistorySelected();

    void refetch();
  }

  /**
   * A dummy implementation of the {@link Callbacks} interface that does
   * nothing. Used only when this fragment is not attached to an activity.
   */
  protected static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onItemSelected(String id) {
    }

    public void onHistorySelected() {
    }

    public void refetch() {
    }

  };

  /**
   * Mandatory empty constructor for the fragment manager to instantiate the
   * fragment (e.g. upon screen orientation changes).
   */
  public LoadListFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((InjectingApplication) getActivity().getApplicationContext()).getAppComponent().inject(this);
    // Keeps mLoads, mFailed and mShowHistoryLink alive when the activity is recreated. The list
    // view itself is still rebuilt.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mHeader = inflater.inflate(R.layout.header_sync_error, null);

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Stupid hack to add Header View to a list that may already have an
    // Adapter set on it.
    if (getListView().getAdapter() == null) {
      getListView().addHeaderView(mHeader);
    } else {
      // The adapter is detached and re-attached so the header is added before the adapter is set,
      // the order older ListView versions require.
      ListAdapter adapter = getListView().getAdapter();
      getListView().setAdapter(null);
      getListView().addHeaderView(mHeader);
      getListView().setAdapter(adapter);
    }

    // On tablets the list is shown beside the detail pane, so the tapped row stays highlighted.
    if (getResources().getBoolean(R.bool.is_tablet)) {
      setActivateOnItemClick(true);
    }

    // Restore the previously serialized activated item position.
    if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
      mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
    }

    Application app = (Application) this.getContext().getApplicationContext();
    // The tint string must be a format Color.parseColor accepts, or this throws
    // IllegalArgumentException.
    mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor(app.getTintColor()));

    this.setOnRefreshListener(() -> {
      Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
      mCallbacks.refetch();
    });
    getListView().setContentDescription(getActivity().getString(R.string.desc_load_list));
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

  @Override
  public void onResume() {
    super.onResume();
    // Restores the error header text after recreation, using the latest sync time instead of the
    // one shown before.
    if (mFailed && mLoadManager != null) {
      setFailed(mFailed, mLoadManager.getLastSynced());
    }
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    // ListView positions count header rows, so adapter index = position - header count. For
    // example, with one header, position 3 is adapter item 2.
    if (position < getListView().getHeaderViewsCount()) {
      // Header was selected
    } else {
      super.onListItemClick(listView, view, position, id);
      LoadListItem item =
          ((LoadListAdapter) getListAdapter()).getItem(position - getListView().getHeaderViewsCount());
      switch (item.getItemType()) {
        case LOAD:
          // Stores the adapter index, without the header offset, as setSelected does.
          setActivatedPosition(item, position - getListView().getHeaderViewsCount());
          mCallbacks.onItemSelected(item.getLoad().getId());
          break;

        case HISTORY_LINK:
          mCallbacks.onHistorySelected();
          break;

        default:
          break;
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mActivatedPosition != ListView.INVALID_POSITION) {
      // Serialize and persist the activated item position.
      outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }
  }

  /**
   * Turns on activate-on-click mode. When this mode is on, list items will be
   * given the 'activated' state when touched.
   */
  public void setActivateOnItemClick(boolean activateOnItemClick) {
    // When setting CHOICE_MODE_SINGLE, ListView will automatically
    // give items the 'activated' state when touched.
    getListView()
        .setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
  }

  /**
   * Replaces the adapter but keeps the current scroll position. This also creates the adapter that
   * setSelected and notifications depend on.
   */
  public void setLoads(List<Load> loads, List<RescanRequest> requests) {
    // Save the list viewing position for the re-set list
    Parcelable listState = getListView().onSaveInstanceState();
    mLoads = loads;
    setListAdapter(LoadListAdapter.fromLoads(getActivity(), mLoads, requests, mShowHistoryLink));
    // Restore previous list viewing position
    getListView().onRestoreInstanceState(listState);
  }

  public void setLoads(List<Load> loads, List<RescanRequest> requests, boolean showHistoryLink) {
    // Ends any pull-to-refresh spinner before the new data is shown.
    setRefreshing(false);
    mShowHistoryLink = showHistoryLink;
    setLoads(loads, requests);
  }

  public boolean hasLoads() {
    return mLoads != null;
  }

  /**
   * The position is a ListView position, so header rows take the first indices.
   */
  public Load getLoadAt(int position) {
    LoadListItem item = (LoadListItem) getListView().getItemAtPosition(position);
    switch (item.getItemType()) {
      case LOAD:
        return item.getLoad();

      default:
        return null;
    }
  }

  public void setFailed(boolean failed) {
    setFailed(failed, null);
  }

  /**
   * A null lastSynced is shown as "Never". Failing also stops the refresh spinner.
   */
  public void setFailed(boolean failed, String lastSynced) {
    mFailed = failed;
    setRefreshing(false);

    if (failed) {
      String synced = lastSynced == null ? "Never" : lastSynced;
      showHeader(getResources().getString(R.string.loads_sync_error_with_time, synced));
      // Guarantees an adapter exists, so an empty list with the error header can still be shown.
      if (mLoads == null || mLoads.isEmpty() || getListAdapter() == null) {
        // We need a non-null list so we have an adapter so we can notify it of data changes
        setLoads(new ArrayList<>(), new ArrayList<>());
      }
    } else {
      hideHeader();
    }
  }

  /**
   * setSelected records the adapter index, then it is overwritten with the adapter index passed in
   * here.
   */
  protected void setActivatedPosition(LoadListItem item, int position) {
    setSelected(item.getLoad().getId());

    mActivatedPosition = position;
  }

  public String getSelectedLoadId() {
    LoadListAdapter adapter = (LoadListAdapter) getListAdapter();
    // mActivatedPosition is an adapter index.
    if (adapter != null && mActivatedPosition >= 0) {
      return adapter.getItem(mActivatedPosition).getLoad().getId();
    }
    return null;
  }

  /**
   * A null id is ignored. Otherwise an adapter must already be set. Only the first matching LOAD
   * row is selected, and the list is invalidated even when nothing matches.
   */
  public void setSelected(String loadID) {
    if(loadID == null){
      return;
    }
    Log.d(LOG_TAG, "setSelected(): " + loadID);
    LoadListAdapter adapter = (LoadListAdapter) getListAdapter();
    int listCount = adapter.getCount();
    for (int i = 0; i < listCount; i++) {
      LoadListItem item = adapter.getItem(i);
      if (item != null && item.getItemType() == LoadListItem.ItemType.LOAD && item.getLoad()
          .getId()
          .equals(loadID)) {
        Log.d(LOG_TAG, "Found selection");
        adapter.setSelected(i);
        mActivatedPosition = i;
        break;
      }
    }
    adapter.notifyDataSetInvalidated();
  }

  /**
   * Does nothing before onCreateView has inflated the header.
   */
  protected void showHeader(String txt) {
    if (mHeader != null) {
      TextView textView = (TextView) mHeader.findViewById(R.id.label_error);
      textView.setText(txt);
      textView.setVisibility(View.VISIBLE);
    }
  }

  protected void hideHeader() {
    if (mHeader != null) {
      TextView textView = (TextView) mHeader.findViewById(R.id.label_error);
      textView.setVisibility(View.GONE);
    }
  }
}
