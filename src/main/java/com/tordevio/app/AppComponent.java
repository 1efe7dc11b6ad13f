/*
 * Builds the app's long-lived managers once and hands them to activities, fragments, services and
 * other objects on request. The constructor wires them in dependency order: the config and Volley
 * queue feed the Backend, which most network managers then share along with the default EventBus.
 * Each inject method builds a members injector from lambdas that return these fields, so every
 * target gets the same instances. The route-log and tracking managers are made lazily behind
 * synchronized getters, reached through method references by the session listener, location
 * receiver, location view and load work activity.
 */
package com.tordevio.app;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.geotab.HOSActivity_MembersInjector;
import com.tordevio.app.geotab.HOSService;
import com.tordevio.app.geotab.HOSService_MembersInjector;
import com.tordevio.app.geotab.HOSUpdater;
import com.tordevio.app.geotab.HOSUpdater_MembersInjector;
import com.tordevio.app.inmotion.DriverStatusManager;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.loads.LoadDetailFragment;
import com.tordevio.app.loads.LoadDetailFragment_MembersInjector;
import com.tordevio.app.loads.LoadListFragment;
import com.tordevio.app.loads.LoadListFragment_MembersInjector;
import com.tordevio.app.loads.LoadTaskFragment;
import com.tordevio.app.loads.LoadTaskFragment_MembersInjector;
import com.tordevio.app.loads.LoadWorkActivity;
import com.tordevio.app.loads.LocationUpdateView;
import com.tordevio.app.loads.LocationUpdateView_MembersInjector;
import com.tordevio.app.loads.LoadWorkActivity_MembersInjector;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.messaging.NewConversationFormActivity_MembersInjector;
import com.tordevio.app.payroll.PaycheckDetailActivity;
import com.tordevio.app.payroll.PaycheckDetailActivity_MembersInjector;
import com.tordevio.app.payroll.PaycheckDetailFragment;
import com.tordevio.app.payroll.PaycheckDetailFragment_MembersInjector;
import com.tordevio.app.payroll.PaycheckListActivity;
import com.tordevio.app.payroll.PaycheckListActivity_MembersInjector;
import com.tordevio.app.payroll.PaycheckListFragment;
import com.tordevio.app.payroll.PaycheckListFragment_MembersInjector;
import com.tordevio.app.payroll.PayrollManager;
import com.tordevio.app.navigation.RouteLogManager;
import com.tordevio.app.navigation.RouteLogManager_MembersInjector;
import com.tordevio.app.navigation.SearchManager;
import com.tordevio.app.screens.ScreenActivity;
import com.tordevio.app.screens.ScreenActivity_MembersInjector;
import com.tordevio.app.screens.ScreenCardAdapter;
import com.tordevio.app.screens.ScreenCardAdapter_MembersInjector;
import com.tordevio.app.search.PoiManager;
import com.tordevio.app.search.PoiManager_MembersInjector;
import com.tordevio.app.tracking.LocationReceiver;
import com.tordevio.app.tracking.LocationReceiver_MembersInjector;
import com.tordevio.app.tracking.TrackingManager;
import com.tordevio.app.tracking.TrackingManager_MembersInjector;
import com.tordevio.app.web.WebDetailActivity;
import com.tordevio.app.web.WebDetailActivity_MembersInjector;
import com.tordevio.app.todo.TodoManager;
import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AppConfigManager_MembersInjector;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.messaging.forms.FormFragment_MembersInjector;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.Backend;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import de.greenrobot.event.EventBus;

/**
 * The app's component: it holds the singletons and injects them through the members injectors.
 */
public class AppComponent {
    /**
     * The process-wide default bus, so posts here reach the same subscribers as
     * EventBus.getDefault(), such as the application's network callback.
     */
    private final EventBus mEventBus = EventBus.getDefault();
    private final IConfig mConfig;
    private final RequestQueue mRequestQueue;
    /**
     * Field initializers run before the constructor body, so this session manager already exists
     * when the Backend is built with it.
     */
    private final SessionManager mSessionManager = new SessionManager();
    private final ResourceManager mResourceManager = new ResourceManager();
    /**
     * Built in the constructor with its own DriverStatusManager, which no other object here
     * receives.
     */
    private final InMotionDetector mInMotionDetector;
    private final ConversationManager mConversationManager;
    private final LoadManager mLoadManager;
    private final RescanManager mRescanManager;
    private final PayrollManager mPayrollManager;
    private final Application mApplication;
    private final Backend mBackend;
    private final WorkflowManager mWorkflowManager;
    /**
     * Built with no arguments, unlike the other managers; in this class only LoadWorkActivity
     * receives it.
     */
    private final SearchManager mSearchManager = new SearchManager();
    /**
     * Not final: null until routeLogManager() first builds it, and read only through that getter.
     */
    private RouteLogManager mRouteLogManager;
    /**
     * Null until trackingManager() first builds it; read only through that getter.
     */
    private TrackingManager mTrackingManager;
    private final AuthManager mAuthManager;
    private final DocumentManager mDocumentManager;
    private final TodoManager mTodoManager;

    /**
     * The Application must already exist, since it is the Context for the config, the Volley queue
     * and most managers.
     */
    public AppComponent(Application application) {
        mConfig = new Config(application);
        mRequestQueue = Volley.newRequestQueue(application);
        mApplication = application;
        // The Backend needs the config, queue and session manager, so it comes after them and
        // before every manager that takes it.
        mBackend = new Backend(mConfig, mRequestQueue, mSessionManager);
        mInMotionDetector = new InMotionDetector(application, mEventBus, new DriverStatusManager(mBackend));
        mConversationManager = new ConversationManager(application, mBackend, mEventBus);
        // LoadManager takes the conversation manager, so that one is built on the line before.
        mLoadManager = new LoadManager(application, mBackend, mEventBus, mConversationManager);
        mRescanManager = new RescanManager(application, mBackend, mEventBus);
        mPayrollManager = new PayrollManager(application, mBackend, mEventBus);
        mAuthManager = new AuthManager(mConfig, mBackend, mEventBus);
        mDocumentManager = new DocumentManager(application);
        mTodoManager = new TodoManager(application, mBackend);
        // Built last because it depends on both the load and conversation managers as well as the
        // Backend.
        mWorkflowManager = new WorkflowManager(application, mLoadManager, mConversationManager, mBackend, mEventBus);
    }

    /**
     * The drawer activities without fields of their own.
     */
    public void inject(InjectingActionBarDrawerActivity activity) {
        // A new injector is built on each call; its lambdas return the current fields, so
        // reinjecting an object hands it the same singletons again.
        InjectingActionBarDrawerActivity_MembersInjector.create(() -> mConfig, () -> mEventBus,
            () -> mInMotionDetector, () -> mConversationManager, () -> mSessionManager,
            () -> mResourceManager).injectMembers(activity);
    }

    public void inject(LoadTaskFragment fragment) {
        LoadTaskFragment_MembersInjector.create(() -> mLoadManager, () -> mConfig, () -> mRescanManager,
            () -> mEventBus).injectMembers(fragment);
    }

    public void inject(LoadListFragment fragment) {
        LoadListFragment_MembersInjector.create(() -> mLoadManager).injectMembers(fragment);
    }

    /**
     * The six drawer providers come first, then the payroll manager; create's parameters are
     * positional, so the order must match the injector.
     */
    public void inject(PaycheckListActivity activity) {
        PaycheckListActivity_MembersInjector.create(() -> mConfig, () -> mEventBus, () -> mInMotionDetector,
            () -> mConversationManager, () -> mSessionManager, () -> mResourceManager,
            () -> mPayrollManager).injectMembers(activity);
    }

    public void inject(PaycheckListFragment fragment) {
        PaycheckListFragment_MembersInjector.create(() -> mConfig, () -> mPayrollManager).injectMembers(fragment);
    }

    /**
     * Only four providers: the paycheck detail activity gets no session or resource manager.
     */
    public void inject(PaycheckDetailActivity activity) {
        PaycheckDetailActivity_MembersInjector.create(() -> mConfig, () -> mEventBus, () -> mInMotionDetector,
            () -> mConversationManager).injectMembers(activity);
    }

    public void inject(PaycheckDetailFragment fragment) {
        PaycheckDetailFragment_MembersInjector.create(() -> mConfig, () -> mPayrollManager, () -> mEventBus)
            .injectMembers(fragment);
    }

    public void inject(ScreenActivity activity) {
        ScreenActivity_MembersInjector.create(() -> mConfig, () -> mEventBus, () -> mInMotionDetector,
            () -> mConversationManager, () -> mSessionManager, () -> mResourceManager).injectMembers(activity);
    }

    public void inject(ScreenCardAdapter adapter) {
        ScreenCardAdapter_MembersInjector.create(() -> mConfig).injectMembers(adapter);
    }

    public void inject(NewConversationFormActivity activity) {
        NewConversationFormActivity_MembersInjector.create(() -> mConfig, () -> mEventBus, () -> mInMotionDetector,
            () -> mConversationManager).injectMembers(activity);
    }

    public void inject(FormFragment fragment) {
        FormFragment_MembersInjector.create(() -> mConversationManager, () -> mEventBus).injectMembers(fragment);
    }

    /**
     * Made on first use, since it injects itself through this component.
     */
    private synchronized RouteLogManager routeLogManager() {
        // Synchronized, so two threads asking at once can't build two instances; the first one
        // built is kept for the component's lifetime.
        if (mRouteLogManager == null) {
            mRouteLogManager = new RouteLogManager(mApplication);
        }
        return mRouteLogManager;
    }

    /**
     * Same lazy, synchronized pattern as routeLogManager(), for the tracking manager.
     */
    private synchronized TrackingManager trackingManager() {
        if (mTrackingManager == null) {
            mTrackingManager = new TrackingManager(mApplication);
        }
        return mTrackingManager;
    }

    public void inject(SessionEventListener listener) {
        // The session listener takes thirteen providers; tracking and route logs go in as method
        // references, so they are built only when its injector asks for them, not when this
        // component is made.
        SessionEventListener_MembersInjector.create(() -> mLoadManager, () -> mDocumentManager, () -> mEventBus,
            () -> mSessionManager, () -> mAuthManager, () -> mRescanManager, () -> mConversationManager,
            () -> mInMotionDetector, () -> mTodoManager, () -> mPayrollManager, () -> mWorkflowManager,
            this::trackingManager, this::routeLogManager).injectMembers(listener);
    }

    public void inject(AppConfigManager manager) {
        // The config manager receives the raw Volley queue rather than the Backend.
        AppConfigManager_MembersInjector.create(() -> mConfig, () -> mEventBus, () -> mRequestQueue).injectMembers(manager);
    }

    public void inject(LoginActivity activity) {
        // Login needs only the auth manager and the bus.
        LoginActivity_MembersInjector.create(() -> mAuthManager, () -> mEventBus).injectMembers(activity);
    }

    public void inject(HOSActivity activity) {
        HOSActivity_MembersInjector.create(() -> mConfig, () -> mEventBus, () -> mInMotionDetector,
            () -> mConversationManager, () -> mSessionManager, () -> mResourceManager).injectMembers(activity);
    }

    public void inject(HOSService service) {
        // The HOS service gets the session manager, bus and motion detector, without the config.
        HOSService_MembersInjector.create(() -> mSessionManager, () -> mEventBus, () -> mInMotionDetector)
            .injectMembers(service);
    }

    public void inject(HOSUpdater updater) {
        HOSUpdater_MembersInjector.create(() -> mInMotionDetector).injectMembers(updater);
    }

    public void inject(TrackingManager manager) {
        TrackingManager_MembersInjector.create(() -> mLoadManager, () -> mConversationManager).injectMembers(manager);
    }

    public void inject(LocationReceiver receiver) {
        // The provider is the lazy getter, so injecting a receiver may be what first creates the
        // tracking manager.
        LocationReceiver_MembersInjector.create(this::trackingManager).injectMembers(receiver);
    }

    public void inject(LocationUpdateView view) {
        LocationUpdateView_MembersInjector.create(() -> mLoadManager, this::trackingManager).injectMembers(view);
    }

    public void inject(LoadWorkActivity activity) {
        // Eleven providers: the six drawer ones, then load, search, queue, route-log and workflow,
        // in the order the injector's create declares.
        LoadWorkActivity_MembersInjector.create(() -> mConfig, () -> mEventBus, () -> mInMotionDetector,
            () -> mConversationManager, () -> mSessionManager, () -> mResourceManager, () -> mLoadManager,
            () -> mSearchManager, () -> mRequestQueue, this::routeLogManager, () -> mWorkflowManager).injectMembers(activity);
    }

    public void inject(LoadDetailFragment fragment) {
        // Apart from the constructor, only this fragment and the POI manager receive the Backend
        // directly.
        LoadDetailFragment_MembersInjector.create(() -> mLoadManager, () -> mEventBus, () -> mBackend,
            () -> mWorkflowManager).injectMembers(fragment);
    }

    public void inject(RouteLogManager manager) {
        // Supplies config, session manager, Volley queue and conversation manager to a
        // RouteLogManager, whose constructor here takes only the application.
        RouteLogManager_MembersInjector.create(() -> mConfig, () -> mSessionManager, () -> mRequestQueue,
            () -> mConversationManager).injectMembers(manager);
    }

    public void inject(PoiManager manager) {
        PoiManager_MembersInjector.create(() -> mBackend, () -> mEventBus).injectMembers(manager);
    }

    public void inject(WebDetailActivity activity) {
        // Five providers, stopping before the resource manager that the other drawer activities
        // get.
        WebDetailActivity_MembersInjector.create(() -> mConfig, () -> mEventBus, () -> mInMotionDetector,
            () -> mConversationManager, () -> mSessionManager).injectMembers(activity);
    }
}
