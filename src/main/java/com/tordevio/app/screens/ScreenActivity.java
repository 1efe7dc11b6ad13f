/*
 * Shows one server-defined screen of cards, picked by the screen code in the launching intent,
 * inside a navigation-drawer activity. On each resume with no screen loaded it asks
 * ConversationManager to sync and restarts loader 10, which loads the Screen for that code.
 * onLoadFinished and the two EventBus handlers share mSyncState to decide between showing cards,
 * an unsupported-screen page or a connection error. Cards come from ScreenEvaluator.getCards,
 * which uses the intent's JSON data, and are pushed into the ScreenFragment; tapping a card's
 * action starts the activity built by ActionHelper.
 */
package com.tordevio.app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.app.action.ActionHelper;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Screen;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ScreenActivity extends InjectingActionBarDrawerActivity
                            implements ScreenFragment.OnFragmentInteractionListener,
                                       LoaderManager.LoaderCallbacks {

    private static final String LOG_TAG = ScreenActivity.class.getCanonicalName();

    /**
     * The code selects the screen the loader fetches, the JSON string is parsed into mData for the
     * screen script, and the label is only a fallback title.
     */
    public static final String ARG_SCREEN_CODE = "ARG_SCREEN_CODE";
    public static final String ARG_SCREEN_JSON = "ARG_SCREEN_JSON";
    public static final String ARG_SCREEN_LABEL = "ARG_SCREEN_LABEL";

    protected String mScreenCode;
    protected JsonObject mData;
    protected String mLabel;
    protected Screen mScreen;
    /**
     * Starts as NONE and is changed only by the two sync event handlers; onLoadFinished reads it
     * to tell "not synced yet" from "synced but missing".
     */
    protected SyncState mSyncState = SyncState.NONE;

    public enum SyncState {
        SUCCESS,
        FAILURE,
        NONE,
    }

    @Inject
    protected ConversationManager mConversationManager;
    @Inject
    protected IConfig mConfig;
    @Inject
    protected EventBus mEventBus;

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return findViewById(R.id.drawer_layout);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Id 10 is the only loader id refresh() uses; any other id, or a missing screen code,
        // yields null.
        if (10 == id) {
            Log.d(LOG_TAG, "Initialized Screen loader");
            if (mScreenCode != null)
                return mConversationManager.createScreenLoader(mScreenCode);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (10 == loader.getId()) {
            Log.d(LOG_TAG, "Screen loader finished; data=" + data);
            mScreen = (Screen)data;

            // With SUCCESS and no screen, the screen truly does not exist; with NONE,
            // onLoadComplete ignores a null screen and waits for the sync; with FAILURE, nothing
            // is shown here because onSyncFailure already set the error page.
            if (mSyncState == SyncState.SUCCESS && mScreen == null) {
                Log.d(LOG_TAG, "onLoadFailure()");
                onLoadFailure();
            }
            else if(mSyncState != SyncState.FAILURE) {
                Log.d(LOG_TAG, "onLoadComplete()");
                onLoadComplete(mScreen);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication)getApplicationContext()).getAppComponent().inject(this);
        setContentView(R.layout.activity_screen);

        if (getIntent().hasExtra(ARG_SCREEN_CODE)) {
            mScreenCode = getIntent().getStringExtra(ARG_SCREEN_CODE);
        }
        if (getIntent().hasExtra(ARG_SCREEN_LABEL)) {
            mLabel = getIntent().getStringExtra(ARG_SCREEN_LABEL);
        }
        if (getIntent().hasExtra(ARG_SCREEN_JSON)) {
            String json = getIntent().getStringExtra(ARG_SCREEN_JSON);
            mData = new Gson().fromJson(json, JsonObject.class);
        }

        // On recreation from saved state the drawer setup is skipped.
        if (savedInstanceState == null) {
            setupNavigationDrawer();
        }

        // The fragment's own title wins; the intent label is used only when the fragment has none.
        if (getFragment() != null && getFragment().getTitle() != null) {
            getSupportActionBar().setTitle(getFragment().getTitle());
        }
        else if (mLabel != null) {
            getSupportActionBar().setTitle(mLabel);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume has no screen, so it syncs and loads; a later resume reuses mScreen,
        // and getCards returns the cards it cached on that screen instead of rerunning the script.
        if (mScreen == null) {
            // Screen is null on activity creation, trigger a conversation sync.
            mConversationManager.sync(true);
            refresh();
        }
        else {
            // Parse and load cached screen on resuming activity
            List<Screen.Card> cards = ScreenEvaluator.getCards(mData, mScreen);

            if (cards != null)
                getFragment().setCards(cards);
            else
                handleCardsError();
        }
    }

    protected ScreenFragment getFragment() {
        return (ScreenFragment)getSupportFragmentManager().findFragmentById(R.id.screen);
    }

    protected void refresh() {
        // restartLoader drops any earlier loader for id 10, so a load after a successful sync
        // fetches fresh data.
        try {
            getSupportLoaderManager().restartLoader(10,
                                                    null,
                                                    this);
        } catch(Exception e) {
            Log.w(LOG_TAG, "Error restarting loader: " + e.getMessage(), e);

            onLoadFailure();
        }
    }

    @Override
    public void onActionClick( Action action ) {
        if (action instanceof Action) {
            Intent intent = ActionHelper.buildIntentForAction(this, action, null);
            // A null intent means the action cannot be handled, and then neither the analytics
            // event nor a navigation happens.
            if (intent != null) {
                Map<String, String> params = new HashMap<>();
                params.put("SCREEN_ACTION_TYPE", action.getType().name());
                Analytics.logEvent(Analytics.ScreenEvent.SCREEN_ACTION, params);

                startActivity(intent);
            }
        }
    }

    @Override
    public void onLoaderReset( Loader loader ) {
        // NO-OP
    }

    public void onLoadComplete( Screen screen ) {
        mScreen =  screen;
        if( mScreen != null ) {
            // An unsupported screen clears the list and shows a message instead of evaluating its
            // definition.
            if (!screen.isSupported()) {
                getFragment().setCards(new ArrayList<>());
                getFragment().setMessage(getString(R.string.message_unsupported_feature));
            } else {
                List<Screen.Card> cards = ScreenEvaluator.getCards(mData, mScreen);

                if (cards != null)
                    getFragment().setCards(cards);
                else
                    handleCardsError();

                // Titles are set even when card evaluation failed and the error page is showing.
                getFragment().setTitle(mScreen.getTitle());
                getSupportActionBar().setTitle(mScreen.getTitle());
            }
        }
    }

    public void onLoadFailure() {
        // Show unsupported error page
        getFragment().setCards(new ArrayList<>());
        getFragment().setMessage(getString(R.string.label_unsupported_screen));
    }

    public void onSyncFailure() {
        // Show connection error page
        getFragment().setCards(new ArrayList<>());
        getFragment().setMessage(getString(R.string.feature_error));
    }

    private void handleCardsError() {
        getFragment().setCards(new ArrayList<>());
        getFragment().setMessage(getString(R.string.error_screen_function));

        // The screen code goes into the logged exception so failures can be traced to a screen.
        Analytics.logException(new Exception("Unable to find screen for code: " + mScreenCode));
    }

    public void onEventMainThread(SynchronizeSucceededEvent event) {
        // Trigger screen loader on successful sync
        mSyncState = SyncState.SUCCESS;
        refresh();
    }

    public void onEventMainThread(SynchronizeFailedEvent event) {
        // Inform user of connection error
        mSyncState = SyncState.FAILURE;
        onSyncFailure();
    }
}
