/*
 * Sets the config, payroll manager and event bus fields of a PaycheckDetailFragment from three
 * providers kept since construction; create builds the same object as the constructor. Each
 * injectMembers call asks every provider again, so whether fragments share an instance depends on
 * each provider. The fields are assigned directly, so they must stay visible from this package.
 */
package com.tordevio.app.payroll;

import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class PaycheckDetailFragment_MembersInjector implements MembersInjector<PaycheckDetailFragment> {
  private final Provider<IConfig> mConfigProvider;

  private final Provider<PayrollManager> mPayrollManagerProvider;

  private final Provider<EventBus> mEventBusProvider;

  public PaycheckDetailFragment_MembersInjector(
      Provider<IConfig> mConfigProvider,
      Provider<PayrollManager> mPayrollManagerProvider,
      Provider<EventBus> mEventBusProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mPayrollManagerProvider = mPayrollManagerProvider;
    this.mEventBusProvider = mEventBusProvider;
  }

  public static MembersInjector<PaycheckDetailFragment> create(
      Provider<IConfig> mConfigProvider,
      Provider<PayrollManager> mPayrollManagerProvider,
      Provider<EventBus> mEventBusProvider) {
    return new PaycheckDetailFragment_MembersInjector(mConfigProvider, mPayrollManagerProvider, mEventBusProvider);
  }

  @Override
  public void injectMembers(PaycheckDetailFragment instance) {
    // A null fragment is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mConfig = mConfigProvider.get();
    instance.mPayrollManager = mPayrollManagerProvider.get();
    instance.mEventBus = mEventBusProvider.get();
  }
}
