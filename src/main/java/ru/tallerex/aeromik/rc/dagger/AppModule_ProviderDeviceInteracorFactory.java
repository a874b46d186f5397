/*
 * Builds a DeviceInteractor by taking a DbHelper from its provider and passing it to
 * AppModule.providerDeviceInteracor. Calls run get, then provideInstance, then
 * proxyProviderDeviceInteracor, so all three paths share one null check. The get method itself
 * creates a new interactor on every call.
 */
package ru.tallerex.aeromik.rc.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.tallerex.aeromik.rc.DeviceInteractor;
import ru.tallerex.aeromik.rc.db.DbHelper;

public final class AppModule_ProviderDeviceInteracorFactory implements Factory<DeviceInteractor>{
  private final AppModule module;
  private final Provider<DbHelper> helperProvider;

  public AppModule_ProviderDeviceInteracorFactory(AppModule module,
      Provider<DbHelper> helperProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
  }

  @Override
  public DeviceInteractor get() {
    return provideInstance(module, helperProvider);
  }

  public static DeviceInteractor provideInstance(AppModule module,
      Provider<DbHelper> helperProvider) {
    // The helper is fetched only when an interactor is requested, so the helper provider's own
    // scoping decides whether helpers are shared.
    return proxyProviderDeviceInteracor(module, helperProvider.get());
  }

  public static AppModule_ProviderDeviceInteracorFactory create(AppModule module,
      Provider<DbHelper> helperProvider) {
    return new AppModule_ProviderDeviceInteracorFactory(module, helperProvider);
  }

  public static DeviceInteractor proxyProviderDeviceInteracor(AppModule instance,
      DbHelper helper) {
    // A null result stops here with an exception naming the broken rule.
    return Preconditions.checkNotNull(instance.providerDeviceInteracor(helper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
