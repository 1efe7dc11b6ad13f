/*
 * Dagger members injector for FormFragment. It holds one provider per injected field and, on
 * injectMembers, assigns each field the value its provider gives at that moment. This works
 * because FormFragment's fields are protected and in the same package.
 */
package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class FormFragment_MembersInjector implements MembersInjector<FormFragment> {
  private final Provider<ConversationManager> mConversationManagerProvider;

  private final Provider<EventBus> mEventBusProvider;

  public FormFragment_MembersInjector(
      Provider<ConversationManager> mConversationManagerProvider, Provider<EventBus> mEventBusProvider) {
    this.mConversationManagerProvider = mConversationManagerProvider;
    this.mEventBusProvider = mEventBusProvider;
  }

  public static MembersInjector<FormFragment> create(
      Provider<ConversationManager> mConversationManagerProvider, Provider<EventBus> mEventBusProvider) {
    return new FormFragment_MembersInjector(mConversationManagerProvider, mEventBusProvider);
  }

  @Override
  public void injectMembers(FormFragment instance) {
    // A null fragment fails at once with a NullPointerException, before any field is set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mConversationManager = mConversationManagerProvider.get();
    instance.mEventBus = mEventBusProvider.get();
  }
}
