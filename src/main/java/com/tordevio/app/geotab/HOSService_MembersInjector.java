/*
 * Dagger members injector that fills an HOSService's session manager, event bus and in-motion
 * detector fields from their providers. Each injectMembers call asks every provider again, so the
 * scopes of those bindings decide whether instances are shared.
 */
package com.tordevio.app.geotab;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.auth.SessionManager;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class HOSService_MembersInjector implements MembersInjector<HOSService> {
  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<InMotionDetector> mInMotionDetectorProvider;

  public HOSService_MembersInjector(
      Provider<SessionManager> mSessionManagerProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider) {
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
  }

  public static MembersInjector<HOSService> create(
      Provider<SessionManager> mSessionManagerProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider) {
    return new HOSService_MembersInjector(mSessionManagerProvider, mEventBusProvider, mInMotionDetectorProvider);
  }

  @Override
  public void injectMembers(HOSService instance) {
    // A null instance is rejected with a clear message before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are written directly, so they must not be private in HOSService.
    instance.mSessionManager = mSessionManagerProvider.get();
    instance.mEventBus = mEventBusProvider.get();
    instance.mInMotionDetector = mInMotionDetectorProvider.get();
  }
}
