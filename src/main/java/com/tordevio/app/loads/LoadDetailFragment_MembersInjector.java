/*
 * Fills the four injected fields of a LoadDetailFragment from the providers it was built with.
 */
package com.tordevio.app.loads;

import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.Backend;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

/**
 * create and the constructor are equivalent; each injectMembers call fetches a value from each
 * provider and assigns it to the matching field.
 */
public final class LoadDetailFragment_MembersInjector implements MembersInjector<LoadDetailFragment> {
  private final Provider<LoadManager> mLoadManagerProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<Backend> mBackendProvider;

  private final Provider<WorkflowManager> mWorkflowManagerProvider;

  public LoadDetailFragment_MembersInjector(
      Provider<LoadManager> mLoadManagerProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<Backend> mBackendProvider,
      Provider<WorkflowManager> mWorkflowManagerProvider) {
    this.mLoadManagerProvider = mLoadManagerProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mBackendProvider = mBackendProvider;
    this.mWorkflowManagerProvider = mWorkflowManagerProvider;
  }

  public static MembersInjector<LoadDetailFragment> create(
      Provider<LoadManager> mLoadManagerProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<Backend> mBackendProvider,
      Provider<WorkflowManager> mWorkflowManagerProvider) {
    return new LoadDetailFragment_MembersInjector(
        mLoadManagerProvider, mEventBusProvider, mBackendProvider, mWorkflowManagerProvider);
  }

  @Override
  public void injectMembers(LoadDetailFragment instance) {
    // A null target fails at once, before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is asked once per injected instance.
    instance.mLoadManager = mLoadManagerProvider.get();
    instance.mEventBus = mEventBusProvider.get();
    instance.mBackend = mBackendProvider.get();
    instance.mWorkflowManager = mWorkflowManagerProvider.get();
  }
}
