/*
 * Dagger members injector that fills the dependency fields of an HOSActivity from six providers
 * given at construction. injectMembers rejects a null target, then hands the providers to the
 * static field helpers of the two parent-activity injectors. It finally assigns mInMotionDetector
 * directly. No provider is queried until injectMembers or injectMInMotionDetector runs.
 */
package com.tordevio.app.geotab;

import com.tordevio.app.InjectingActionBarDrawerActivity_MembersInjector;
import com.tordevio.app.InjectingActionBarMotionActivity_MembersInjector;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class HOSActivity_MembersInjector implements MembersInjector<HOSActivity> {
    private final Provider<IConfig> mConfigProvider;
    private final Provider<EventBus> mEventBusProvider;
    private final Provider<InMotionDetector> mInMotionDetectorProvider;
    private final Provider<ConversationManager> mConversationManagerProvider;
    private final Provider<SessionManager> mSessionManagerProvider;
    private final Provider<ResourceManager> mResourceManagerProvider;

    public HOSActivity_MembersInjector(Provider<IConfig> mConfigProvider,
            Provider<EventBus> mEventBusProvider,
            Provider<InMotionDetector> mInMotionDetectorProvider,
            Provider<ConversationManager> mConversationManagerProvider,
            Provider<SessionManager> mSessionManagerProvider,
            Provider<ResourceManager> mResourceManagerProvider) {  
        this.mConfigProvider = mConfigProvider;  
        this.mEventBusProvider = mEventBusProvider;  
        this.mInMotionDetectorProvider = mInMotionDetectorProvider;  
        this.mConversationManagerProvider = mConversationManagerProvider;  
        this.mSessionManagerProvider = mSessionManagerProvider;  
        this.mResourceManagerProvider = mResourceManagerProvider;
    }

    /**
     * Static factory that mirrors the constructor. It only stores the providers and resolves no
     * dependency.
     */
    public static MembersInjector<HOSActivity> create(Provider<IConfig> mConfigProvider,
            Provider<EventBus> mEventBusProvider,
            Provider<InMotionDetector> mInMotionDetectorProvider,
            Provider<ConversationManager> mConversationManagerProvider,
            Provider<SessionManager> mSessionManagerProvider,
            Provider<ResourceManager> mResourceManagerProvider) {
        return new HOSActivity_MembersInjector(mConfigProvider,
                mEventBusProvider,
                mInMotionDetectorProvider,
                mConversationManagerProvider,
                mSessionManagerProvider,
                mResourceManagerProvider);
    }

    @Override
    public void injectMembers(HOSActivity instance) {
        // A null activity fails fast with a descriptive NullPointerException before any field is
        // touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The motion-activity fields are set first, then the drawer-activity fields. The config
        // and event bus providers are passed to both helpers, so each helper sets its own copy of
        // those fields.
        InjectingActionBarMotionActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
        InjectingActionBarMotionActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
        InjectingActionBarMotionActivity_MembersInjector.injectMInMotionDetector(instance, mInMotionDetectorProvider);
        InjectingActionBarMotionActivity_MembersInjector.injectMConversationManager(instance, mConversationManagerProvider);
        InjectingActionBarDrawerActivity_MembersInjector.injectMSessionManager(instance, mSessionManagerProvider);
        InjectingActionBarDrawerActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
        InjectingActionBarDrawerActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
        InjectingActionBarDrawerActivity_MembersInjector.injectMResourceManager(instance, mResourceManagerProvider);
        // This sets mInMotionDetector again after the helper call above, using a fresh get(). The
        // value returned here is the one that remains.
        instance.mInMotionDetector = mInMotionDetectorProvider.get();
    }

    /**
     * Per-field helper that sets only mInMotionDetector on the given activity. It calls get() once
     * on the provider it is passed.
     */
    public static void injectMInMotionDetector(HOSActivity instance,
            Provider<InMotionDetector> provider) {  
        instance.mInMotionDetector = provider.get();
    }
}
