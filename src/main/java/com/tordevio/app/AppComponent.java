package com.tordevio.app;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.inmotion.DriverStatusManager;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.web.WebDetailActivity;
import com.tordevio.app.web.WebDetailActivity_MembersInjector;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.Backend;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import de.greenrobot.event.EventBus;

/**
 * The app's component: it holds the singletons and injects them through the members injectors.
 */
public class AppComponent {
    private final EventBus mEventBus = EventBus.getDefault();
    private final IConfig mConfig;
    private final RequestQueue mRequestQueue;
    private final SessionManager mSessionManager = new SessionManager();
    private final ResourceManager mResourceManager = new ResourceManager();
    private final InMotionDetector mInMotionDetector;
    private final ConversationManager mConversationManager;

    public AppComponent(Application application) {
        mConfig = new Config(application);
        mRequestQueue = Volley.newRequestQueue(application);
        Backend backend = new Backend(mConfig, mRequestQueue, mSessionManager);
        mInMotionDetector = new InMotionDetector(application, mEventBus, new DriverStatusManager(backend));
        mConversationManager = new ConversationManager(application, backend, mEventBus);
    }

    public void inject(DashboardActivity activity) {
        InjectingActionBarDrawerActivity_MembersInjector.create(() -> mConfig, () -> mEventBus,
            () -> mInMotionDetector, () -> mConversationManager, () -> mSessionManager,
            () -> mResourceManager).injectMembers(activity);
    }

    public void inject(WebDetailActivity activity) {
        WebDetailActivity_MembersInjector.create(() -> mConfig, () -> mEventBus, () -> mInMotionDetector,
            () -> mConversationManager, () -> mSessionManager).injectMembers(activity);
    }
}
