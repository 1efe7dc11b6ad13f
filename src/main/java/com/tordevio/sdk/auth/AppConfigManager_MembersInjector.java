/*
 * Fills AppConfigManager's config, event bus and request queue fields from three Dagger providers.
 * The constructor and create take the providers in that order. injectMembers refuses a null target
 * with NullPointerException, then takes one value from each provider per call.
 */
package com.tordevio.sdk.auth;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class AppConfigManager_MembersInjector implements MembersInjector<AppConfigManager> {
  private final Provider<IConfig> mConfigProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<RequestQueue> mRequestQueueProvider;

  public AppConfigManager_MembersInjector(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<RequestQueue> mRequestQueueProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mRequestQueueProvider = mRequestQueueProvider;
  }

  public static MembersInjector<AppConfigManager> create(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<RequestQueue> mRequestQueueProvider) {
    return new AppConfigManager_MembersInjector(mConfigProvider, mEventBusProvider, mRequestQueueProvider);
  }

  @Override
  public void injectMembers(AppConfigManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are assigned one at a time with no rollback, so a provider that throws leaves the
    // earlier fields already set.
    instance.mConfig = mConfigProvider.get();
    instance.mEventBus = mEventBusProvider.get();
    instance.mRequestQueue = mRequestQueueProvider.get();
  }
}
