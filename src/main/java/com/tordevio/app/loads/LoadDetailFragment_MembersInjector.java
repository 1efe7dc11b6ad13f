package com.tordevio.app.loads;

import com.tordevio.sdk.loads.LoadManager;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class LoadDetailFragment_MembersInjector implements MembersInjector<LoadDetailFragment> {
  private final Provider<LoadManager> mLoadManagerProvider;

  private final Provider<EventBus> mEventBusProvider;

  public LoadDetailFragment_MembersInjector(
      Provider<LoadManager> mLoadManagerProvider, Provider<EventBus> mEventBusProvider) {
    this.mLoadManagerProvider = mLoadManagerProvider;
    this.mEventBusProvider = mEventBusProvider;
  }

  public static MembersInjector<LoadDetailFragment> create(
      Provider<LoadManager> mLoadManagerProvider, Provider<EventBus> mEventBusProvider) {
    return new LoadDetailFragment_MembersInjector(mLoadManagerProvider, mEventBusProvider);
  }

  @Override
  public void injectMembers(LoadDetailFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mLoadManager = mLoadManagerProvider.get();
    instance.mEventBus = mEventBusProvider.get();
  }
}
