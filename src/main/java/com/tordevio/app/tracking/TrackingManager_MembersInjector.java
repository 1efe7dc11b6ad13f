/*
 * Fills TrackingManager's LoadManager and ConversationManager fields from two Dagger providers.
 * create and the constructor take the providers in the same order, load manager first.
 * injectMembers rejects a null target, then takes one value from each provider and assigns it.
 */
package com.tordevio.app.tracking;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrackingManager_MembersInjector implements MembersInjector<TrackingManager> {
  private final Provider<LoadManager> mLoadManagerProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  public TrackingManager_MembersInjector(
      Provider<LoadManager> mLoadManagerProvider, Provider<ConversationManager> mConversationManagerProvider) {
    this.mLoadManagerProvider = mLoadManagerProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
  }

  public static MembersInjector<TrackingManager> create(
      Provider<LoadManager> mLoadManagerProvider, Provider<ConversationManager> mConversationManagerProvider) {
    return new TrackingManager_MembersInjector(mLoadManagerProvider, mConversationManagerProvider);
  }

  @Override
  public void injectMembers(TrackingManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // These assignments need both fields to be non-private members visible within this package.
    instance.mLoadManager = mLoadManagerProvider.get();
    instance.mConversationManager = mConversationManagerProvider.get();
  }
}
