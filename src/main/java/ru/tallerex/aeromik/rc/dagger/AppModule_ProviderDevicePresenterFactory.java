/*
 * Builds a DevicePresenter by pulling a DeviceInteractor from its provider and passing it to
 * AppModule.providerDevicePresenter. The chain runs get, then provideInstance, then
 * proxyProviderDevicePresenter, the last holding the only non-null check. The get method builds a
 * fresh presenter each time it is called. The static create and proxy methods let a caller wire
 * this without constructing the factory directly.
 */
package ru.tallerex.aeromik.rc.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.tallerex.aeromik.rc.DeviceInteractor;
import ru.tallerex.aeromik.rc.DevicePresenter;

public final class AppModule_ProviderDevicePresenterFactory implements Factory<DevicePresenter> {
  private final AppModule module;
  private final Provider<DeviceInteractor> interactorProvider;

  public AppModule_ProviderDevicePresenterFactory(AppModule module,
      Provider<DeviceInteractor> interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public DevicePresenter get() {
    return provideInstance(module, interactorProvider);
  }

  public static DevicePresenter provideInstance(AppModule module,
      Provider<DeviceInteractor> interactorProvider) {
    // The interactor is requested at this moment, so building a presenter also triggers the
    // interactor and, through it, the database helper.
    return proxyProviderDevicePresenter(module, interactorProvider.get());
  }

  public static AppModule_ProviderDevicePresenterFactory create(AppModule module,
      Provider<DeviceInteractor> interactorProvider) {
    return new AppModule_ProviderDevicePresenterFactory(module, interactorProvider);
  }

  public static DevicePresenter proxyProviderDevicePresenter(AppModule instance,
      DeviceInteractor interactor) {
    // Rejects a null presenter from the module before it can reach an activity.
    return Preconditions.checkNotNull(instance.providerDevicePresenter(interactor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
