/*
 * Sets a LoginActivity's two injected fields from the providers given at creation; AppComponent
 * passes lambdas over its singletons. Each injectMembers call asks both providers again, and a
 * null activity is rejected with a NullPointerException before any field is touched.
 */
package com.tordevio.app;

import com.tordevio.sdk.auth.AuthManager;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<AuthManager> mAuthManagerProvider;

  private final Provider<EventBus> mEventBusProvider;

  public LoginActivity_MembersInjector(
      Provider<AuthManager> mAuthManagerProvider, Provider<EventBus> mEventBusProvider) {
    this.mAuthManagerProvider = mAuthManagerProvider;
    this.mEventBusProvider = mEventBusProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<AuthManager> mAuthManagerProvider, Provider<EventBus> mEventBusProvider) {
    return new LoginActivity_MembersInjector(mAuthManagerProvider, mEventBusProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are written directly, so they must stay non-private and in this package.
    instance.mAuthManager = mAuthManagerProvider.get();
    instance.mEventBus = mEventBusProvider.get();
  }
}
