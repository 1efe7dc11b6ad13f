/*
 * Fills PoiManager's backend and event bus fields from Dagger providers. create builds the
 * injector from the two providers, and injectMembers assigns both fields, taking one value from
 * each provider on every call.
 */
package com.tordevio.app.search;

import com.tordevio.sdk.util.Backend;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class PoiManager_MembersInjector implements MembersInjector<PoiManager> {
  private final Provider<Backend> mBackendProvider;

  private final Provider<EventBus> mEventBusProvider;

  public PoiManager_MembersInjector(Provider<Backend> mBackendProvider, Provider<EventBus> mEventBusProvider) {
    this.mBackendProvider = mBackendProvider;
    this.mEventBusProvider = mEventBusProvider;
  }

  public static MembersInjector<PoiManager> create(
      Provider<Backend> mBackendProvider, Provider<EventBus> mEventBusProvider) {
    return new PoiManager_MembersInjector(mBackendProvider, mEventBusProvider);
  }

  @Override
  public void injectMembers(PoiManager instance) {
    // A null target is refused with NullPointerException before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mBackend = mBackendProvider.get();
    instance.mEventBus = mEventBusProvider.get();
  }
}
