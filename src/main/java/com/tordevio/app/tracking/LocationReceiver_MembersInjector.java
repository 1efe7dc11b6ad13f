/*
 * Supplies LocationReceiver's TrackingManager from a Dagger provider. injectMembers refuses a null
 * receiver with NullPointerException, then asks the provider once per call and assigns the field.
 */
package com.tordevio.app.tracking;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationReceiver_MembersInjector implements MembersInjector<LocationReceiver> {
  private final Provider<TrackingManager> mTrackingManagerProvider;

  public LocationReceiver_MembersInjector(Provider<TrackingManager> mTrackingManagerProvider) {
    this.mTrackingManagerProvider = mTrackingManagerProvider;
  }

  /**
   * Static factory with the same effect as the constructor.
   */
  public static MembersInjector<LocationReceiver> create(Provider<TrackingManager> mTrackingManagerProvider) {
    return new LocationReceiver_MembersInjector(mTrackingManagerProvider);
  }

  @Override
  public void injectMembers(LocationReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mTrackingManager = mTrackingManagerProvider.get();
  }
}
