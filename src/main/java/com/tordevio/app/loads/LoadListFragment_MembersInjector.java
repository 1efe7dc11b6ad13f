/*
 * Fills a LoadListFragment's mLoadManager field by assignment. create and the constructor only
 * keep the provider. The field is read from it each time injectMembers runs.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.loads.LoadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoadListFragment_MembersInjector implements MembersInjector<LoadListFragment> {
  private final Provider<LoadManager> mLoadManagerProvider;

  public LoadListFragment_MembersInjector(Provider<LoadManager> mLoadManagerProvider) {
    this.mLoadManagerProvider = mLoadManagerProvider;
  }

  public static MembersInjector<LoadListFragment> create(Provider<LoadManager> mLoadManagerProvider) {
    return new LoadListFragment_MembersInjector(mLoadManagerProvider);
  }

  @Override
  public void injectMembers(LoadListFragment instance) {
    // A null target fails right away with its own message, before the provider is asked for
    // anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mLoadManager = mLoadManagerProvider.get();
  }
}
