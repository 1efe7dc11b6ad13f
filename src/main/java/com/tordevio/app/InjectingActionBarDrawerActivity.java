/*
 * Gives injected activities a start-side navigation drawer of top-level screens.
 * setupNavigationDrawer builds parallel lists of labels and intents: four fixed screens, then one
 * per conversation screen, then a Logout label with no intent. The ListView and toggle are created
 * only on the first call; later calls, such as after a successful sync, swap in a new adapter and
 * click listener. Subclasses supply the DrawerLayout and must call setupNavigationDrawer once the
 * support action bar exists.
 */
package com.tordevio.app;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.payroll.PaycheckListActivity;
import com.tordevio.app.screens.ScreenActivity;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.messaging.dao.Screen;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A motion activity with the navigation drawer, which lists the app's top-level screens.
 */
public abstract class InjectingActionBarDrawerActivity extends InjectingActionBarMotionActivity {
    /**
     * Filled by AppComponent's injector; mConversationManager, used below, is inherited from the
     * motion superclass.
     */
    @Inject
    protected SessionManager mSessionManager;

    @Inject
    protected IConfig mConfig;

    @Inject
    protected EventBus mEventBus;

    @Inject
    protected ResourceManager mResourceManager;

    /**
     * Null until the drawer is first set up; onOptionsItemSelected checks for that.
     */
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Also marks that the drawer was built: sync events rebuild it only once this is set.
     */
    protected ListView mDrawerList;

    protected abstract DrawerLayout getDrawerLayoutView();

    /**
     * Adds the drawer's list of screens, and its toggle on the action bar's home button.
     */
    protected void setupNavigationDrawer() {
        DrawerLayout drawer = getDrawerLayoutView();
        List<String> labels = new ArrayList<>();
        List<Intent> intents = new ArrayList<>();
        labels.add(getString(R.string.title_dashboard));
        intents.add(new Intent(this, DashboardActivity.class));
        labels.add(getString(R.string.title_loads));
        intents.add(new Intent(this, LoadListActivity.class));
        labels.add(getString(R.string.title_paychecks));
        intents.add(new Intent(this, PaycheckListActivity.class)
            .putExtra(PaycheckListActivity.ARG_PAYROLL_TITLE, getString(R.string.title_paychecks)));
        labels.add(getString(R.string.title_hos));
        intents.add(new Intent(this, HOSActivity.class));
        // Conversation screens follow the fixed entries, in the order getScreens returns them,
        // each carrying its code and title.
        for (Screen screen : mConversationManager.getScreens()) {
            labels.add(screen.getTitle());
            intents.add(new Intent(this, ScreenActivity.class)
                .putExtra(ScreenActivity.ARG_SCREEN_CODE, screen.getCode())
                .putExtra(ScreenActivity.ARG_SCREEN_LABEL, screen.getTitle()));
        }

        // The views and toggle are added only once; without this check a rebuild would add a
        // second ListView to the drawer.
        if (mDrawerList == null) {
            mDrawerList = new ListView(this);
            mDrawerList.setBackgroundColor(Color.WHITE);
            DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.drawer_width), ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.START;
            drawer.addView(mDrawerList, params);
            mDrawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
            drawer.addDrawerListener(mDrawerToggle);
            // Shows the home button the toggle uses to open the drawer; getSupportActionBar must
            // not be null here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mDrawerToggle.syncState();
        }
        // Logout gets a label but no intent, so its position equals intents.size().
        labels.add(getString(R.string.title_logout));
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        // Replaced on every setup so it captures the current intents list.
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> {
            drawer.closeDrawers();
            // Example: with two conversation screens there are six intents, so position 6 is
            // Logout and posts a LogoutEvent.
            if (position == intents.size()) {
                mEventBus.post(new LogoutEvent(null));
            } else {
                // CLEAR_TOP removes activities above an existing instance of the target rather
                // than stacking another on top.
                startActivity(intents.get(position).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
    }

    /**
     * The conversation sync may bring screens that the drawer doesn't list yet.
     */
    public void onEvent(SynchronizeSucceededEvent event) {
        // A drawer not yet built is left for the subclass to set up.
        if (mDrawerList != null) {
            setupNavigationDrawer();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press to open or close the drawer.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
