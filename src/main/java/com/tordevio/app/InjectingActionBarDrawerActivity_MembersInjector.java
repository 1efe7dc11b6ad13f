/*
 * Fills the injectable fields of an InjectingActionBarDrawerActivity from six javax.inject
 * providers that are held from construction on. injectMembers assigns every field in one pass, and
 * the static inject helpers each set one drawer-activity field from a provider the caller passes
 * in. The config and event-bus providers feed two sets of fields: those declared in
 * InjectingActionBarMotionActivity and the like-named fields the drawer activity declares itself.
 * Both copies are set.
 */
package com.tordevio.app;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class InjectingActionBarDrawerActivity_MembersInjector
    implements MembersInjector<InjectingActionBarDrawerActivity> {
  private final Provider<IConfig> mConfigProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<InMotionDetector> mInMotionDetectorProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<ResourceManager> mResourceManagerProvider;

  public InjectingActionBarDrawerActivity_MembersInjector(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<ResourceManager> mResourceManagerProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.mResourceManagerProvider = mResourceManagerProvider;
  }

  /**
   * Factory form of the constructor: it keeps the six providers in the order given and adds
   * nothing else.
   */
  public static MembersInjector<InjectingActionBarDrawerActivity> create(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<ResourceManager> mResourceManagerProvider) {
    return new InjectingActionBarDrawerActivity_MembersInjector(
        mConfigProvider,
        mEventBusProvider,
        mInMotionDetectorProvider,
        mConversationManagerProvider,
        mSessionManagerProvider,
        mResourceManagerProvider);
  }

  /**
   * Providers are read at injection time, not at construction, so each injection gets whatever the
   * providers return at that moment.
   */
  @Override
  public void injectMembers(InjectingActionBarDrawerActivity instance) {
    // A null activity fails here with a message, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass fields are hidden by the subclass fields of the same name
    ((InjectingActionBarMotionActivity) instance).mConfig = mConfigProvider.get();
    ((InjectingActionBarMotionActivity) instance).mEventBus = mEventBusProvider.get();
    instance.mInMotionDetector = mInMotionDetectorProvider.get();
    instance.mConversationManager = mConversationManagerProvider.get();
    instance.mSessionManager = mSessionManagerProvider.get();
    // These are the drawer activity's own mConfig and mEventBus. Each takes a separate get() call,
    // so they hold the same objects as the superclass copies only if the provider returns the same
    // object on every call.
    instance.mConfig = mConfigProvider.get();
    instance.mEventBus = mEventBusProvider.get();
    instance.mResourceManager = mResourceManagerProvider.get();
  }

  /**
   * Each static helper sets one field and skips the null check that injectMembers does, so a null
   * instance throws a plain NullPointerException on the assignment.
   */
  public static void injectMSessionManager(
      InjectingActionBarDrawerActivity instance,
      Provider<SessionManager> mSessionManagerProvider) {
    instance.mSessionManager = mSessionManagerProvider.get();
  }

  /**
   * Through the drawer type this reaches only the drawer activity's own mConfig; the superclass
   * copy that the motion base class reads keeps its earlier value.
   */
  public static void injectMConfig(
      InjectingActionBarDrawerActivity instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }

  public static void injectMEventBus(
      InjectingActionBarDrawerActivity instance, Provider<EventBus> mEventBusProvider) {
    instance.mEventBus = mEventBusProvider.get();
  }

  public static void injectMResourceManager(
      InjectingActionBarDrawerActivity instance,
      Provider<ResourceManager> mResourceManagerProvider) {
    instance.mResourceManager = mResourceManagerProvider.get();
  }
}
