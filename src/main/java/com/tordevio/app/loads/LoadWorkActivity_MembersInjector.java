/*
 * Fills the dependency fields of a LoadWorkActivity for Dagger from eleven providers. The
 * constructor, or the static create factory, only stores the providers. No dependency is requested
 * until injectMembers runs. That method first hands the instance to the static helpers of two
 * other injectors, then assigns the six fields referenced directly here, each through its own
 * Provider.get() call. The static injectX methods do the same, one field at a time.
 */
package com.tordevio.app.loads;

import com.android.volley.RequestQueue;
import com.tordevio.app.InjectingActionBarDrawerActivity_MembersInjector;
import com.tordevio.app.InjectingActionBarMotionActivity_MembersInjector;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.navigation.RouteLogManager;
import com.tordevio.app.navigation.SearchManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class LoadWorkActivity_MembersInjector implements MembersInjector<LoadWorkActivity> {
  /**
   * Each provider is kept for the injector's whole life and is asked for a value on every
   * injection, so one injector can fill many activity instances.
   */
  private final Provider<IConfig> mConfigProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<InMotionDetector> mInMotionDetectorProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<ResourceManager> mResourceManagerProvider;

  private final Provider<LoadManager> mLoadManagerProvider;

  private final Provider<SearchManager> mSearchManagerProvider;

  private final Provider<RequestQueue> mRequestQueueProvider;

  private final Provider<RouteLogManager> mRouteLogManagerProvider;

  private final Provider<WorkflowManager> mWorkflowManagerProvider;

  public LoadWorkActivity_MembersInjector(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<ResourceManager> mResourceManagerProvider,
      Provider<LoadManager> mLoadManagerProvider,
      Provider<SearchManager> mSearchManagerProvider,
      Provider<RequestQueue> mRequestQueueProvider,
      Provider<RouteLogManager> mRouteLogManagerProvider,
      Provider<WorkflowManager> mWorkflowManagerProvider) {
    // Only the references are stored; calling get() here would create dependencies before any
    // activity needs them.
    this.mConfigProvider = mConfigProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.mResourceManagerProvider = mResourceManagerProvider;
    this.mLoadManagerProvider = mLoadManagerProvider;
    this.mSearchManagerProvider = mSearchManagerProvider;
    this.mRequestQueueProvider = mRequestQueueProvider;
    this.mRouteLogManagerProvider = mRouteLogManagerProvider;
    this.mWorkflowManagerProvider = mWorkflowManagerProvider;
  }

  /**
   * Works the same as calling the constructor. The argument order must match the constructor's,
   * and the compiler checks it because every provider type here is different.
   */
  public static MembersInjector<LoadWorkActivity> create(Provider<IConfig> mConfigProvider, Provider<EventBus> mEventBusProvider, Provider<InMotionDetector> mInMotionDetectorProvider, Provider<ConversationManager> mConversationManagerProvider, Provider<SessionManager> mSessionManagerProvider, Provider<ResourceManager> mResourceManagerProvider, Provider<LoadManager> mLoadManagerProvider, Provider<SearchManager> mSearchManagerProvider, Provider<RequestQueue> mRequestQueueProvider, Provider<RouteLogManager> mRouteLogManagerProvider, Provider<WorkflowManager> mWorkflowManagerProvider) {  
    return new LoadWorkActivity_MembersInjector(mConfigProvider, mEventBusProvider, mInMotionDetectorProvider, mConversationManagerProvider, mSessionManagerProvider, mResourceManagerProvider, mLoadManagerProvider, mSearchManagerProvider, mRequestQueueProvider, mRouteLogManagerProvider, mWorkflowManagerProvider);
  }

  @Override
  public void injectMembers(LoadWorkActivity instance) {
    // This check runs before any provider is touched, so a null instance fails at once and creates
    // no dependencies.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The motion activity injector's helpers run first, then the drawer activity injector's, and
    // only then this class's own assignments. The config and event bus providers are passed to
    // both helper sets, and the event bus provider is read once more below, so one call may ask
    // them for values several times.
    InjectingActionBarMotionActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMInMotionDetector(instance, mInMotionDetectorProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMConversationManager(instance, mConversationManagerProvider);
    InjectingActionBarDrawerActivity_MembersInjector.injectMSessionManager(instance, mSessionManagerProvider);
    InjectingActionBarDrawerActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarDrawerActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarDrawerActivity_MembersInjector.injectMResourceManager(instance, mResourceManagerProvider);
    // These direct assignments need the fields to be visible from this package, so making any of
    // them private would stop this class compiling.
    instance.mLoadManager = mLoadManagerProvider.get();
    instance.mSearchManager = mSearchManagerProvider.get();
    instance.mEventBus = mEventBusProvider.get();
    instance.mRequestQueue = mRequestQueueProvider.get();
    instance.mRouteLogManager = mRouteLogManagerProvider.get();
    instance.mWorkflowManager = mWorkflowManagerProvider.get();
  }

  /**
   * Sets mLoadManager alone and leaves every other field as it was.
   */
  public static void injectMLoadManager(LoadWorkActivity instance, Provider<LoadManager> mLoadManagerProvider) {
    instance.mLoadManager = mLoadManagerProvider.get();
  }

  public static void injectMSearchManager(LoadWorkActivity instance, Provider<SearchManager> mSearchManagerProvider) {
    instance.mSearchManager = mSearchManagerProvider.get();
  }

  /**
   * Sets only the field assigned directly on LoadWorkActivity; the event bus helpers of the other
   * injectors are not called here.
   */
  public static void injectMEventBus(LoadWorkActivity instance, Provider<EventBus> mEventBusProvider) {
    instance.mEventBus = mEventBusProvider.get();
  }

  public static void injectMRequestQueue(LoadWorkActivity instance, Provider<RequestQueue> mRequestQueueProvider) {
    instance.mRequestQueue = mRequestQueueProvider.get();
  }

  public static void injectMRouteLogManager(LoadWorkActivity instance, Provider<RouteLogManager> mRouteLogManagerProvider) {
    instance.mRouteLogManager = mRouteLogManagerProvider.get();
  }

  public static void injectMWorkflowManager(LoadWorkActivity instance, Provider<WorkflowManager> mWorkflowManagerProvider) {
    instance.mWorkflowManager = mWorkflowManagerProvider.get();
  }
}
