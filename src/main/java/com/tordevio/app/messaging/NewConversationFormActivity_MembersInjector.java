/*
 * Fills the injected fields of a NewConversationFormActivity from four providers fixed at
 * construction. injectMembers runs the InjectingActionBarMotionActivity_MembersInjector steps for
 * config, event bus, in-motion detector and conversation manager. It then assigns the activity's
 * own mConversationManager, mEventBus and mConfig from the same providers. That covers all three
 * @Inject fields of the activity, and the static methods set one of them at a time.
 */
package com.tordevio.app.messaging;

import com.tordevio.app.InjectingActionBarMotionActivity_MembersInjector;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class NewConversationFormActivity_MembersInjector implements MembersInjector<NewConversationFormActivity> {
  private final Provider<IConfig> mConfigProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<InMotionDetector> mInMotionDetectorProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  public NewConversationFormActivity_MembersInjector(
      Provider<IConfig> mConfigProvider, Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider) {  
    this.mConfigProvider = mConfigProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
  }

  /**
   * Returns a new injector on each call; nothing is cached here.
   */
  public static MembersInjector<NewConversationFormActivity> create(
      Provider<IConfig> mConfigProvider, Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider) {  return new NewConversationFormActivity_MembersInjector(mConfigProvider, mEventBusProvider, mInMotionDetectorProvider, mConversationManagerProvider);
  }

  @Override
  public void injectMembers(NewConversationFormActivity instance) {
    // A null target throws NullPointerException before any provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    InjectingActionBarMotionActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMInMotionDetector(
        instance, mInMotionDetectorProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMConversationManager(
        instance, mConversationManagerProvider);
    // Written after the shared steps, so these provider results are the final values in the
    // activity's fields.
    instance.mConversationManager = mConversationManagerProvider.get();
    instance.mEventBus = mEventBusProvider.get();
    // mConfig supplies the log tag in the activity's FormVisibilityComputedEvent handler, so it
    // must be set before that event arrives.
    instance.mConfig = mConfigProvider.get();
  }

  public static void injectMConversationManager(
      NewConversationFormActivity instance, Provider<ConversationManager> mConversationManagerProvider) {
    instance.mConversationManager = mConversationManagerProvider.get();
  }

  public static void injectMEventBus(
      NewConversationFormActivity instance, Provider<EventBus> mEventBusProvider) {
    instance.mEventBus = mEventBusProvider.get();
  }

  /**
   * Sets only mConfig and leaves the other fields untouched.
   */
  public static void injectMConfig(
      NewConversationFormActivity instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }
}
