/*
 * Gives a LocationUpdateView its load manager and tracking manager by assigning fields from the
 * providers it was built with. create only wraps the constructor. Until injectMembers runs, the
 * view's two fields hold nothing from here.
 */
package com.tordevio.app.loads;

import com.tordevio.app.tracking.TrackingManager;
import com.tordevio.sdk.loads.LoadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationUpdateView_MembersInjector implements MembersInjector<LocationUpdateView> {
  private final Provider<LoadManager> mLoadManagerProvider;

  private final Provider<TrackingManager> mTrackingManagerProvider;

  public LocationUpdateView_MembersInjector(
      Provider<LoadManager> mLoadManagerProvider, Provider<TrackingManager> mTrackingManagerProvider) {
    this.mLoadManagerProvider = mLoadManagerProvider;
    this.mTrackingManagerProvider = mTrackingManagerProvider;
  }

  public static MembersInjector<LocationUpdateView> create(
      Provider<LoadManager> mLoadManagerProvider, Provider<TrackingManager> mTrackingManagerProvider) {
    return new LocationUpdateView_MembersInjector(mLoadManagerProvider, mTrackingManagerProvider);
  }

  @Override
  public void injectMembers(LocationUpdateView instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every call asks the providers anew rather than caching, so a second injection may hand the
    // view other instances.
    instance.mLoadManager = mLoadManagerProvider.get();
    instance.mTrackingManager = mTrackingManagerProvider.get();
  }
}
