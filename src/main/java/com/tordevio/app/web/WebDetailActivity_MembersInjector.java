/*
 * Fills the injected fields of a web detail activity from dependency providers. Values from the
 * five providers are fetched when injectMembers runs, not stored lazily. The four fields declared
 * by the base activity are set through the base class's injector, then this class's own session
 * manager is set. A static helper sets only the session manager for callers that inject that field
 * alone.
 */
package com.tordevio.app.web;

import com.tordevio.app.InjectingActionBarMotionActivity_MembersInjector;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class WebDetailActivity_MembersInjector implements MembersInjector<WebDetailActivity> {
  private final Provider<IConfig> mConfigProvider;
  private final Provider<EventBus> mEventBusProvider;
  private final Provider<InMotionDetector> mInMotionDetectorProvider;
  private final Provider<ConversationManager> mConversationManagerProvider;
  private final Provider<SessionManager> mSessionManagerProvider;

  public WebDetailActivity_MembersInjector(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<SessionManager> mSessionManagerProvider) {  
    this.mConfigProvider = mConfigProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
  }

  public static MembersInjector<WebDetailActivity> create(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<SessionManager> mSessionManagerProvider) {  
      // create only wraps the constructor; each provider is kept and queried on every injection.
      return new WebDetailActivity_MembersInjector(mConfigProvider, mEventBusProvider, mInMotionDetectorProvider, mConversationManagerProvider, mSessionManagerProvider);
  }

  @Override
  public void injectMembers(WebDetailActivity instance) {
    // A null target fails fast with a clear message instead of failing inside a later field
    // assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class fields are filled first, in the same order as the constructor arguments, and
    // the subclass field last.
    InjectingActionBarMotionActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMInMotionDetector(instance, mInMotionDetectorProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMConversationManager(instance, mConversationManagerProvider);
    instance.mSessionManager = mSessionManagerProvider.get();
  }
  
  public static void injectMSessionManager(WebDetailActivity instance, Provider<SessionManager> mSessionManagerProvider) {
    // Calls the provider each time, so a provider that hands out new objects gives each activity
    // its own session manager.
    instance.mSessionManager = mSessionManagerProvider.get();
  }
}
