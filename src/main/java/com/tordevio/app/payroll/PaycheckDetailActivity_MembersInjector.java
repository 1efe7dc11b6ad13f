/*
 * Fills the dependency fields of a PaycheckDetailActivity from four Dagger providers. The
 * constructor and the create factory only store the providers. Each injectMembers call hands every
 * provider to a static injector of InjectingActionBarMotionActivity_MembersInjector, and this
 * class writes no field of the activity directly.
 */
package com.tordevio.app.payroll;

import com.tordevio.app.InjectingActionBarMotionActivity_MembersInjector;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class PaycheckDetailActivity_MembersInjector
    implements MembersInjector<PaycheckDetailActivity> {
  private final Provider<IConfig> mConfigProvider;
  private final Provider<EventBus> mEventBusProvider;
  private final Provider<InMotionDetector> mInMotionDetectorProvider;
  private final Provider<ConversationManager> mConversationManagerProvider;

  public PaycheckDetailActivity_MembersInjector(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
  }

  /**
   * Static factory with the same effect as the constructor; the providers are stored unresolved,
   * so creating the injector obtains no dependency yet.
   */
  public static MembersInjector<PaycheckDetailActivity> create(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider) {
    return new PaycheckDetailActivity_MembersInjector(
        mConfigProvider,
        mEventBusProvider,
        mInMotionDetectorProvider,
        mConversationManagerProvider);
  }

  @Override
  public void injectMembers(PaycheckDetailActivity instance) {
    // A null target fails at once, before any provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Providers rather than resolved values are passed, so each static injector decides when get()
    // is called; the order is config, event bus, motion detector, then conversation manager.
    InjectingActionBarMotionActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarMotionActivity_MembersInjector
        .injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarMotionActivity_MembersInjector
        .injectMInMotionDetector(instance, mInMotionDetectorProvider);
    InjectingActionBarMotionActivity_MembersInjector
        .injectMConversationManager(instance, mConversationManagerProvider);
  }
}
