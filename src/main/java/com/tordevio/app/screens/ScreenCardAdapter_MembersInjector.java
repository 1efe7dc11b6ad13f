/*
 * Fills a ScreenCardAdapter's config field from the provider it was built with, asking that
 * provider again on each injectMembers call. A null adapter is rejected with NullPointerException
 * before the provider is asked.
 */
package com.tordevio.app.screens;

import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScreenCardAdapter_MembersInjector implements MembersInjector<ScreenCardAdapter> {
  private final Provider<IConfig> mConfigProvider;

  public ScreenCardAdapter_MembersInjector(Provider<IConfig> mConfigProvider) {
    this.mConfigProvider = mConfigProvider;
  }

  public static MembersInjector<ScreenCardAdapter> create(Provider<IConfig> mConfigProvider) {
    return new ScreenCardAdapter_MembersInjector(mConfigProvider);
  }

  @Override
  public void injectMembers(ScreenCardAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mConfig = mConfigProvider.get();
  }
}
