/*
 * Fills the injected fields of a ReplyActivity from four providers held in final fields.
 * injectMembers runs the InjectingActionBarMotionActivity_MembersInjector steps for config, event
 * bus, in-motion detector and conversation manager. It then assigns the activity's own
 * mConversationManager from the conversation manager provider. Unlike the form activity's
 * injector, it sets no event bus or config field of the activity directly.
 */
package com.tordevio.app.messaging;

import com.tordevio.app.InjectingActionBarMotionActivity_MembersInjector;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class ReplyActivity_MembersInjector implements MembersInjector<ReplyActivity> {
  private final Provider<IConfig> mConfigProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<InMotionDetector> mInMotionDetectorProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  public ReplyActivity_MembersInjector(
      Provider<IConfig> mConfigProvider, Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider) {  
    this.mConfigProvider = mConfigProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
  }

  /**
   * A static entry point that wraps the four providers in a new injector on each call.
   */
  public static MembersInjector<ReplyActivity> create(
      Provider<IConfig> mConfigProvider, Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider) {  return new ReplyActivity_MembersInjector(mConfigProvider, mEventBusProvider, mInMotionDetectorProvider, mConversationManagerProvider);
  }

  @Override
  public void injectMembers(ReplyActivity instance) {
    // A null input fails at once with NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    InjectingActionBarMotionActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMInMotionDetector(instance, mInMotionDetectorProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMConversationManager(instance, mConversationManagerProvider);
    // This is the only field of the activity that is assigned directly, and it is set after the
    // shared steps.
    instance.mConversationManager = mConversationManagerProvider.get();
  }

  /**
   * Injects mConversationManager alone, without needing a full injector.
   */
  public static void injectMConversationManager(
      ReplyActivity instance, Provider<ConversationManager> mConversationManagerProvider) {
    instance.mConversationManager = mConversationManagerProvider.get();
  }
}
