/*
 * Sets the config and payroll manager fields of a PaycheckListFragment from two providers kept
 * since construction; create is a static route to the same constructor. Each injectMembers call
 * asks both providers again and writes the fields directly.
 */
package com.tordevio.app.payroll;

import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaycheckListFragment_MembersInjector implements MembersInjector<PaycheckListFragment> {
  private final Provider<IConfig> mConfigProvider;

  private final Provider<PayrollManager> mPayrollManagerProvider;

  public PaycheckListFragment_MembersInjector(
      Provider<IConfig> mConfigProvider, Provider<PayrollManager> mPayrollManagerProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mPayrollManagerProvider = mPayrollManagerProvider;
  }

  public static MembersInjector<PaycheckListFragment> create(
      Provider<IConfig> mConfigProvider, Provider<PayrollManager> mPayrollManagerProvider) {
    return new PaycheckListFragment_MembersInjector(mConfigProvider, mPayrollManagerProvider);
  }

  @Override
  public void injectMembers(PaycheckListFragment instance) {
    // A null fragment throws before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mConfig = mConfigProvider.get();
    instance.mPayrollManager = mPayrollManagerProvider.get();
  }
}
