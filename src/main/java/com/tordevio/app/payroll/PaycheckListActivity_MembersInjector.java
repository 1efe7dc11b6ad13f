/*
 * Fills the dependency fields of a PaycheckListActivity from seven Dagger providers, layer by
 * layer. It first calls the static injectors of InjectingActionBarMotionActivity_MembersInjector,
 * then those of InjectingActionBarDrawerActivity_MembersInjector, and finally writes the
 * activity's own mPayrollManager, mEventBus and mConfig. The config and event bus providers are
 * handed to both of those injectors and then resolved again for the activity's own fields, so one
 * provider feeds several fields. The static injectM methods at the end set each of those three
 * fields on its own.
 */
package com.tordevio.app.payroll;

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

public final class PaycheckListActivity_MembersInjector
    implements MembersInjector<PaycheckListActivity> {
  /**
   * Providers are kept unresolved; values are obtained only when an injection runs.
   */
  private final Provider<IConfig> mConfigProvider;
  private final Provider<EventBus> mEventBusProvider;
  private final Provider<InMotionDetector> mInMotionDetectorProvider;
  private final Provider<ConversationManager> mConversationManagerProvider;
  private final Provider<SessionManager> mSessionManagerProvider;
  private final Provider<ResourceManager> mResourceManagerProvider;
  private final Provider<PayrollManager> mPayrollManagerProvider;

  public PaycheckListActivity_MembersInjector(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<ResourceManager> mResourceManagerProvider,
      Provider<PayrollManager> mPayrollManagerProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.mResourceManagerProvider = mResourceManagerProvider;
    this.mPayrollManagerProvider = mPayrollManagerProvider;
  }

  /**
   * Static factory with the same effect as the constructor; no provider is resolved here.
   */
  public static MembersInjector<PaycheckListActivity> create(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<ResourceManager> mResourceManagerProvider,
      Provider<PayrollManager> mPayrollManagerProvider) {
    return new PaycheckListActivity_MembersInjector(
        mConfigProvider,
        mEventBusProvider,
        mInMotionDetectorProvider,
        mConversationManagerProvider,
        mSessionManagerProvider,
        mResourceManagerProvider,
        mPayrollManagerProvider);
  }

  @Override
  public void injectMembers(PaycheckListActivity instance) {
    // A null target fails at once, before any provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Motion-activity injection runs first, then drawer-activity injection, then this class's own
    // fields.
    InjectingActionBarMotionActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarMotionActivity_MembersInjector
        .injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarMotionActivity_MembersInjector
        .injectMInMotionDetector(instance, mInMotionDetectorProvider);
    InjectingActionBarMotionActivity_MembersInjector
        .injectMConversationManager(instance, mConversationManagerProvider);
    InjectingActionBarDrawerActivity_MembersInjector
        .injectMSessionManager(instance, mSessionManagerProvider);
    // Config and event bus are passed to the drawer injector as well, even though the motion
    // injector has already received them.
    InjectingActionBarDrawerActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarDrawerActivity_MembersInjector
        .injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarDrawerActivity_MembersInjector
        .injectMResourceManager(instance, mResourceManagerProvider);
    // Each get() call resolves a value at that moment; whether these fields hold the same
    // instances as the superclass fields depends on how the providers are scoped.
    instance.mPayrollManager = mPayrollManagerProvider.get();
    instance.mEventBus = mEventBusProvider.get();
    instance.mConfig = mConfigProvider.get();
  }

  /**
   * Sets only mPayrollManager, resolving its provider once per call.
   */
  public static void injectMPayrollManager(
      PaycheckListActivity instance, Provider<PayrollManager> mPayrollManagerProvider) {
    instance.mPayrollManager = mPayrollManagerProvider.get();
  }

  public static void injectMEventBus(
      PaycheckListActivity instance, Provider<EventBus> mEventBusProvider) {
    instance.mEventBus = mEventBusProvider.get();
  }

  public static void injectMConfig(
      PaycheckListActivity instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }
}
