/*
 * Dagger members injector for HOSUpdater that sets its one field, mInMotionDetector, from the
 * provider given at construction. injectMembers throws NullPointerException for a null target and
 * otherwise calls get() once per injection.
 */
package com.tordevio.app.geotab;

import com.tordevio.app.inmotion.InMotionDetector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HOSUpdater_MembersInjector implements MembersInjector<HOSUpdater> {
    private final Provider<InMotionDetector> mInMotionDetectorProvider;

    public HOSUpdater_MembersInjector(Provider<InMotionDetector> mInMotionDetectorProvider) {  
        this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    }

    public static MembersInjector<HOSUpdater> create(Provider<InMotionDetector> mInMotionDetectorProvider) {
        return new HOSUpdater_MembersInjector(mInMotionDetectorProvider);
    }

    @Override
    public void injectMembers(HOSUpdater instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mInMotionDetector = mInMotionDetectorProvider.get();
    }
}
