/*
 * Fills the four injectable fields of InjectingActionBarMotionActivity (config, event bus, motion
 * detector and conversation manager) from providers held from construction on. injectMembers sets
 * all four after a null check. The static helpers each set one field from a provider passed in by
 * the caller.
 */
package com.tordevio.app;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class InjectingActionBarMotionActivity_MembersInjector
    implements MembersInjector<InjectingActionBarMotionActivity> {
  private final Provider<IConfig> mConfigProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<InMotionDetector> mInMotionDetectorProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  public InjectingActionBarMotionActivity_MembersInjector(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
  }

  public static MembersInjector<InjectingActionBarMotionActivity> create(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider) {
    return new InjectingActionBarMotionActivity_MembersInjector(
        mConfigProvider, mEventBusProvider, mInMotionDetectorProvider, mConversationManagerProvider);
  }

  /**
   * Each field takes its own get() call at injection time. The activity must be injected before
   * onResume, which uses mEventBus and, through beginInMotionDetection, mInMotionDetector.
   */
  @Override
  public void injectMembers(InjectingActionBarMotionActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mConfig = mConfigProvider.get();
    instance.mEventBus = mEventBusProvider.get();
    instance.mInMotionDetector = mInMotionDetectorProvider.get();
    instance.mConversationManager = mConversationManagerProvider.get();
  }

  /**
   * These helpers skip the null check, so a null instance throws a plain NullPointerException on
   * the assignment. They write through the motion activity type, so on a drawer activity they set
   * the superclass copies of mConfig and mEventBus.
   */
  public static void injectMConfig(
      InjectingActionBarMotionActivity instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }

  public static void injectMEventBus(
      InjectingActionBarMotionActivity instance, Provider<EventBus> mEventBusProvider) {
    instance.mEventBus = mEventBusProvider.get();
  }

  public static void injectMInMotionDetector(
      InjectingActionBarMotionActivity instance,
      Provider<InMotionDetector> mInMotionDetectorProvider) {
    instance.mInMotionDetector = mInMotionDetectorProvider.get();
  }

  public static void injectMConversationManager(
      InjectingActionBarMotionActivity instance,
      Provider<ConversationManager> mConversationManagerProvider) {
    instance.mConversationManager = mConversationManagerProvider.get();
  }
}
