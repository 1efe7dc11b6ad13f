/*
 * Sets the four @Inject fields of RouteLogManager from Dagger providers. injectMembers fills all
 * four at once, pulling a value from each provider at that moment, while the static per-field
 * methods set one field alone. RouteLogManager's constructor triggers this through the app
 * component.
 */
package com.tordevio.app.navigation;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RouteLogManager_MembersInjector implements MembersInjector<RouteLogManager> {
  private final Provider<IConfig> mConfigProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<RequestQueue> mRequestQueueProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  /**
   * Only holds the providers; nothing is resolved until injection.
   */
  public RouteLogManager_MembersInjector(
      Provider<IConfig> mConfigProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<RequestQueue> mRequestQueueProvider,
      Provider<ConversationManager> mConversationManagerProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.mRequestQueueProvider = mRequestQueueProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
  }

  public static MembersInjector<RouteLogManager> create(
      Provider<IConfig> mConfigProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<RequestQueue> mRequestQueueProvider,
      Provider<ConversationManager> mConversationManagerProvider) {
    return new RouteLogManager_MembersInjector(
        mConfigProvider, mSessionManagerProvider, mRequestQueueProvider, mConversationManagerProvider);
  }

  @Override
  public void injectMembers(RouteLogManager instance) {
    // Rejects a null target up front with a clear message instead of failing on the first field
    // assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each provider once per injection, so whether instances are shared depends
    // on the provider's scope.
    instance.mConfig = mConfigProvider.get();
    instance.mSessionManager = mSessionManagerProvider.get();
    instance.mRequestQueue = mRequestQueueProvider.get();
    instance.mConversationManager = mConversationManagerProvider.get();
  }

  /**
   * The static setters each resolve their provider immediately and touch only that one field.
   */
  public static void injectMConfig(RouteLogManager instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }

  public static void injectMSessionManager(
      RouteLogManager instance, Provider<SessionManager> mSessionManagerProvider) {
    instance.mSessionManager = mSessionManagerProvider.get();
  }

  public static void injectMRequestQueue(
      RouteLogManager instance, Provider<RequestQueue> mRequestQueueProvider) {
    instance.mRequestQueue = mRequestQueueProvider.get();
  }

  public static void injectMConversationManager(
      RouteLogManager instance, Provider<ConversationManager> mConversationManagerProvider) {
    instance.mConversationManager = mConversationManagerProvider.get();
  }
}
