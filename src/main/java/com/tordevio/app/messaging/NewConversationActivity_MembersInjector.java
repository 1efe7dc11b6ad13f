/*
 * Fills the injected fields of a NewConversationActivity from four providers given at
 * construction. injectMembers first runs the InjectingActionBarMotionActivity_MembersInjector
 * steps for config, event bus, in-motion detector and conversation manager. It then sets the
 * activity's own mConversationManager and mEventBus from the same providers. The static
 * injectMConversationManager and injectMEventBus each set a single field, for callers that inject
 * one member at a time.
 */
package com.tordevio.app.messaging;

import com.tordevio.app.InjectingActionBarMotionActivity_MembersInjector;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class NewConversationActivity_MembersInjector implements MembersInjector<NewConversationActivity> {
  private final Provider<IConfig> mConfigProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<InMotionDetector> mInMotionDetectorProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  public NewConversationActivity_MembersInjector(
      Provider<IConfig> mConfigProvider, Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider) {  
    this.mConfigProvider = mConfigProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
  }

  /**
   * Used in place of the constructor; it keeps no state of its own and returns a new injector on
   * every call.
   */
  public static MembersInjector<NewConversationActivity> create(
      Provider<IConfig> mConfigProvider, Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider) {  return new NewConversationActivity_MembersInjector(mConfigProvider, mEventBusProvider, mInMotionDetectorProvider, mConversationManagerProvider);
  }

  @Override
  public void injectMembers(NewConversationActivity instance) {
    // A null activity fails at once with NullPointerException, before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    InjectingActionBarMotionActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMInMotionDetector(instance, mInMotionDetectorProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMConversationManager(instance, mConversationManagerProvider);
    // These run after the shared steps, so their values are the last ones written to the
    // activity's own fields.
    instance.mConversationManager = mConversationManagerProvider.get();
    instance.mEventBus = mEventBusProvider.get();
  }

  /**
   * Assigns only mConversationManager and leaves every other field as it is.
   */
  public static void injectMConversationManager(
      NewConversationActivity instance, Provider<ConversationManager> mConversationManagerProvider) {
    instance.mConversationManager = mConversationManagerProvider.get();
  }

  /**
   * Assigns only mEventBus, with one get() on the given provider.
   */
  public static void injectMEventBus(
      NewConversationActivity instance, Provider<EventBus> mEventBusProvider) {
    instance.mEventBus = mEventBusProvider.get();
  }
}
