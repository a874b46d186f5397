/*
 * Sets DevicesActivity.presenter from a Provider: injectMembers asks the provider for a presenter
 * on each call and hands it to the static injectPresenter, which only assigns the field, so the
 * activity must not read presenter before injection runs.
 */
package ru.tallerex.aeromik.rc;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DevicesActivity_MembersInjector implements MembersInjector<DevicesActivity> {
  private final Provider<DevicePresenter> presenterProvider;

  public DevicesActivity_MembersInjector(Provider<DevicePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<DevicesActivity> create(Provider<DevicePresenter> presenterProvider) {
    return new DevicesActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(DevicesActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(DevicesActivity instance, DevicePresenter presenter) {
    instance.presenter = presenter;
  }
}
