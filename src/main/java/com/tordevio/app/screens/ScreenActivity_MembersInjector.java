/*
 * Fills a ScreenActivity's injected fields from six providers. injectMembers first fills the
 * fields declared in the two parent activity classes through their injectors' static methods, then
 * the three fields ScreenActivity declares. create and the constructor only store the providers;
 * nothing is fetched until injectMembers runs. Each assignment calls get() separately, so mConfig
 * and mEventBus in the parent and child classes are the same object only if their providers return
 * a shared instance.
 */
package com.tordevio.app.screens;

import com.tordevio.app.InjectingActionBarDrawerActivity_MembersInjector;
import com.tordevio.app.InjectingActionBarMotionActivity_MembersInjector;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class ScreenActivity_MembersInjector implements MembersInjector<ScreenActivity> {
  private final Provider<IConfig> mConfigProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<InMotionDetector> mInMotionDetectorProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<ResourceManager> mResourceManagerProvider;

  public ScreenActivity_MembersInjector(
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

  public static MembersInjector<ScreenActivity> create(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<ResourceManager> mResourceManagerProvider) {
    return new ScreenActivity_MembersInjector(
        mConfigProvider,
        mEventBusProvider,
        mInMotionDetectorProvider,
        mConversationManagerProvider,
        mSessionManagerProvider,
        mResourceManagerProvider);
  }

  @Override
  public void injectMembers(ScreenActivity instance) {
    // A null instance is rejected up front rather than failing partway through the field
    // assignments.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The parent classes' fields are filled first, motion activity then drawer activity, before
    // this class's own fields.
    InjectingActionBarMotionActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMInMotionDetector(
        instance, mInMotionDetectorProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMConversationManager(
        instance, mConversationManagerProvider);
    InjectingActionBarDrawerActivity_MembersInjector.injectMSessionManager(
        instance, mSessionManagerProvider);
    // mConfig and mEventBus are assigned again at the drawer level and again below, because each
    // class declares its own field with that name.
    InjectingActionBarDrawerActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarDrawerActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarDrawerActivity_MembersInjector.injectMResourceManager(
        instance, mResourceManagerProvider);
    instance.mConfig = mConfigProvider.get();
    instance.mConversationManager = mConversationManagerProvider.get();
    instance.mEventBus = mEventBusProvider.get();
  }

  /**
   * These static setters let an injector for a subclass of ScreenActivity fill these three fields
   * the same way injectMembers fills the parent classes' fields.
   */
  public static void injectMConfig(
      ScreenActivity instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }

  public static void injectMConversationManager(
      ScreenActivity instance, Provider<ConversationManager> mConversationManagerProvider) {
    instance.mConversationManager = mConversationManagerProvider.get();
  }

  public static void injectMEventBus(
      ScreenActivity instance, Provider<EventBus> mEventBusProvider) {
    instance.mEventBus = mEventBusProvider.get();
  }
}
