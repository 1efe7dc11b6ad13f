/*
 * Fills the @Inject fields of a SessionEventListener from one Provider per dependency.
 * injectMembers wraps every manager provider in DoubleCheck.lazy, so each manager is obtained on
 * the first get() and reused by that wrapper afterwards, while the EventBus is taken from its
 * provider at once. The static injectM… methods each set a single field the same way, and create
 * is a factory for the full injector.
 */
package com.tordevio.app;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.navigation.RouteLogManager;
import com.tordevio.app.payroll.PayrollManager;
import com.tordevio.app.todo.TodoManager;
import com.tordevio.app.tracking.TrackingManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

/**
 * Implements Dagger's MembersInjector, whose injectMembers sets fields on an object that already
 * exists rather than creating one.
 */
public final class SessionEventListener_MembersInjector implements MembersInjector<SessionEventListener> {
    private final Provider<LoadManager> mLoadManagerProvider;

    private final Provider<DocumentManager> mDocumentManagerProvider;

    private final Provider<EventBus> mEventBusProvider;

    private final Provider<SessionManager> mSessionManagerProvider;

    private final Provider<AuthManager> mAuthManagerProvider;

    private final Provider<RescanManager> mRescanManagerProvider;

    private final Provider<ConversationManager> mConversationManagerProvider;

    private final Provider<InMotionDetector> mInMotionDetectorProvider;

    private final Provider<TodoManager> mTodoManagerProvider;

    private final Provider<PayrollManager> mPayrollManagerProvider;

    private final Provider<WorkflowManager> mWorkflowManagerProvider;

    private final Provider<TrackingManager> mTrackingManagerProvider;

    private final Provider<RouteLogManager> mRouteLogManagerProvider;

    /**
     * Stores each provider unchanged; nothing is resolved until injectMembers or one of the static
     * inject methods runs.
     */
    public SessionEventListener_MembersInjector(Provider<LoadManager> mLoadManagerProvider, Provider<DocumentManager> mDocumentManagerProvider, Provider<EventBus> mEventBusProvider, Provider<SessionManager> mSessionManagerProvider, Provider<AuthManager> mAuthManagerProvider, Provider<RescanManager> mRescanManagerProvider, Provider<ConversationManager> mConversationManagerProvider, Provider<InMotionDetector> mInMotionDetectorProvider, Provider<TodoManager> mTodoManagerProvider, Provider<PayrollManager> mPayrollManagerProvider, Provider<WorkflowManager> mWorkflowManagerProvider, Provider<TrackingManager> mTrackingManagerProvider, Provider<RouteLogManager> mRouteLogManagerProvider) {
        this.mLoadManagerProvider = mLoadManagerProvider;
        this.mDocumentManagerProvider = mDocumentManagerProvider;
        this.mEventBusProvider = mEventBusProvider;
        this.mSessionManagerProvider = mSessionManagerProvider;
        this.mAuthManagerProvider = mAuthManagerProvider;
        this.mRescanManagerProvider = mRescanManagerProvider;
        this.mConversationManagerProvider = mConversationManagerProvider;
        this.mInMotionDetectorProvider = mInMotionDetectorProvider;
        this.mTodoManagerProvider = mTodoManagerProvider;
        this.mPayrollManagerProvider = mPayrollManagerProvider;
        this.mWorkflowManagerProvider = mWorkflowManagerProvider;
        this.mTrackingManagerProvider = mTrackingManagerProvider;
        this.mRouteLogManagerProvider = mRouteLogManagerProvider;
    }

    /**
     * Static factory equivalent to the constructor, taking the providers in the same order.
     */
    public static MembersInjector<SessionEventListener> create(Provider<LoadManager> mLoadManagerProvider, Provider<DocumentManager> mDocumentManagerProvider, Provider<EventBus> mEventBusProvider, Provider<SessionManager> mSessionManagerProvider, Provider<AuthManager> mAuthManagerProvider, Provider<RescanManager> mRescanManagerProvider, Provider<ConversationManager> mConversationManagerProvider, Provider<InMotionDetector> mInMotionDetectorProvider, Provider<TodoManager> mTodoManagerProvider, Provider<PayrollManager> mPayrollManagerProvider, Provider<WorkflowManager> mWorkflowManagerProvider, Provider<TrackingManager> mTrackingManagerProvider, Provider<RouteLogManager> mRouteLogManagerProvider) {
        return new SessionEventListener_MembersInjector(mLoadManagerProvider, mDocumentManagerProvider, mEventBusProvider, mSessionManagerProvider, mAuthManagerProvider, mRescanManagerProvider, mConversationManagerProvider, mInMotionDetectorProvider, mTodoManagerProvider, mPayrollManagerProvider, mWorkflowManagerProvider, mTrackingManagerProvider, mRouteLogManagerProvider);
    }

    @Override
    public void injectMembers(SessionEventListener instance) {
        // A null instance is rejected with NullPointerException before any field is assigned, so
        // this path never leaves a partly injected object.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // DoubleCheck.lazy calls the provider's get() at most once per wrapper, on the first
        // Lazy.get(), and returns the cached value on later calls, using locking so that
        // concurrent first calls still resolve it only once.
        instance.mLoadManager = DoubleCheck.lazy(mLoadManagerProvider);
        instance.mDocumentManager = DoubleCheck.lazy(mDocumentManagerProvider);
        // The EventBus field is a plain reference rather than a Lazy, so its provider is called
        // here at injection time; SessionEventListener registers with it straight after injection.
        instance.mEventBus = mEventBusProvider.get();
        instance.mSessionManager = DoubleCheck.lazy(mSessionManagerProvider);
        instance.mAuthManager = DoubleCheck.lazy(mAuthManagerProvider);
        instance.mRescanManager = DoubleCheck.lazy(mRescanManagerProvider);
        instance.mConversationManager = DoubleCheck.lazy(mConversationManagerProvider);
        instance.mInMotionDetector = DoubleCheck.lazy(mInMotionDetectorProvider);
        instance.mTodoManager = DoubleCheck.lazy(mTodoManagerProvider);
        instance.mPayrollManager = DoubleCheck.lazy(mPayrollManagerProvider);
        instance.mWorkflowManager = DoubleCheck.lazy(mWorkflowManagerProvider);
        instance.mTrackingManager = DoubleCheck.lazy(mTrackingManagerProvider);
        instance.mRouteLogManager = DoubleCheck.lazy(mRouteLogManagerProvider);
    }

    /**
     * Sets only this field, exactly as injectMembers does, with a new DoubleCheck.lazy wrapper, so
     * one dependency can be replaced without touching the others.
     */
    public static void injectMLoadManager(SessionEventListener instance, Provider<LoadManager> mLoadManagerProvider) {
        instance.mLoadManager = DoubleCheck.lazy(mLoadManagerProvider);
    }

    public static void injectMDocumentManager(SessionEventListener instance, Provider<DocumentManager> mDocumentManagerProvider) {
        instance.mDocumentManager = DoubleCheck.lazy(mDocumentManagerProvider);
    }

    public static void injectMEventBus(SessionEventListener instance, Provider<EventBus> mEventBusProvider) {
        // As in injectMembers, the bus is resolved immediately instead of being wrapped.
        instance.mEventBus = mEventBusProvider.get();
    }

    public static void injectMSessionManager(SessionEventListener instance, Provider<SessionManager> mSessionManagerProvider) {
        instance.mSessionManager = DoubleCheck.lazy(mSessionManagerProvider);
    }

    public static void injectMAuthManager(SessionEventListener instance, Provider<AuthManager> mAuthManagerProvider) {
        instance.mAuthManager = DoubleCheck.lazy(mAuthManagerProvider);
    }

    public static void injectMRescanManager(SessionEventListener instance, Provider<RescanManager> mRescanManagerProvider) {
        instance.mRescanManager = DoubleCheck.lazy(mRescanManagerProvider);
    }

    public static void injectMConversationManager(SessionEventListener instance, Provider<ConversationManager> mConversationManagerProvider) {
        instance.mConversationManager = DoubleCheck.lazy(mConversationManagerProvider);
    }

    public static void injectMInMotionDetector(SessionEventListener instance, Provider<InMotionDetector> mInMotionDetectorProvider) {
        instance.mInMotionDetector = DoubleCheck.lazy(mInMotionDetectorProvider);
    }

    public static void injectMTodoManager(SessionEventListener instance, Provider<TodoManager> mTodoManagerProvider) {
        instance.mTodoManager = DoubleCheck.lazy(mTodoManagerProvider);
    }

    public static void injectMPayrollManager(SessionEventListener instance, Provider<PayrollManager> mPayrollManagerProvider) {
        instance.mPayrollManager = DoubleCheck.lazy(mPayrollManagerProvider);
    }

    public static void injectMWorkflowManager(SessionEventListener instance, Provider<WorkflowManager> mWorkflowManagerProvider) {
        instance.mWorkflowManager = DoubleCheck.lazy(mWorkflowManagerProvider);
    }

    public static void injectMTrackingManager(SessionEventListener instance, Provider<TrackingManager> mTrackingManagerProvider) {
        instance.mTrackingManager = DoubleCheck.lazy(mTrackingManagerProvider);
    }

    public static void injectMRouteLogManager(SessionEventListener instance, Provider<RouteLogManager> mRouteLogManagerProvider) {
        // Last of the thirteen per-field setters, which match the thirteen assignments in
        // injectMembers one for one.
        instance.mRouteLogManager = DoubleCheck.lazy(mRouteLogManagerProvider);
    }
}
