/*
 * Hands a LoadTaskFragment its four collaborators: the load manager, the config, the rescan
 * manager and the event bus. The providers are kept at construction, and create is a static
 * shorthand for the constructor. injectMembers then assigns the fields straight from them. No
 * field is set until injectMembers is called, so the fragment must not use them before that.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class LoadTaskFragment_MembersInjector implements MembersInjector<LoadTaskFragment> {
  private final Provider<LoadManager> mLoadManagerProvider;

  private final Provider<IConfig> mConfigProvider;

  private final Provider<RescanManager> mRescanManagerProvider;

  private final Provider<EventBus> mEventBusProvider;

  /**
   * The order of these four parameters must match the order in create, since create passes them on
   * by position.
   */
  public LoadTaskFragment_MembersInjector(
      Provider<LoadManager> mLoadManagerProvider,
      Provider<IConfig> mConfigProvider,
      Provider<RescanManager> mRescanManagerProvider,
      Provider<EventBus> mEventBusProvider) {
    this.mLoadManagerProvider = mLoadManagerProvider;
    this.mConfigProvider = mConfigProvider;
    this.mRescanManagerProvider = mRescanManagerProvider;
    this.mEventBusProvider = mEventBusProvider;
  }

  public static MembersInjector<LoadTaskFragment> create(
      Provider<LoadManager> mLoadManagerProvider,
      Provider<IConfig> mConfigProvider,
      Provider<RescanManager> mRescanManagerProvider,
      Provider<EventBus> mEventBusProvider) {
    return new LoadTaskFragment_MembersInjector(
        mLoadManagerProvider, mConfigProvider, mRescanManagerProvider, mEventBusProvider);
  }

  @Override
  public void injectMembers(LoadTaskFragment instance) {
    // Checked first, so a null fragment causes no provider lookups.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is asked again on every injection, so whether two fragments share an instance
    // depends on how that provider is scoped.
    instance.mLoadManager = mLoadManagerProvider.get();
    instance.mConfig = mConfigProvider.get();
    instance.mRescanManager = mRescanManagerProvider.get();
    instance.mEventBus = mEventBusProvider.get();
  }
}
