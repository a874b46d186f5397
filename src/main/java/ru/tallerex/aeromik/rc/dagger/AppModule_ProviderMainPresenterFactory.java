/*
 * Builds a MainPresenter from AppModule alone, since it has no dependencies. The get method goes
 * through provideInstance to proxyProviderMainPresenter, which calls the module and checks the
 * result.
 */
package ru.tallerex.aeromik.rc.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.tallerex.aeromik.rc.MainPresenter;

public final class AppModule_ProviderMainPresenterFactory implements Factory<MainPresenter>{
  private final AppModule module;

  public AppModule_ProviderMainPresenterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public MainPresenter get() {
    return provideInstance(module);
  }

  public static MainPresenter provideInstance(AppModule module) {
    return proxyProviderMainPresenter(module);
  }

  public static AppModule_ProviderMainPresenterFactory create(AppModule module) {
    return new AppModule_ProviderMainPresenterFactory(module);
  }

  public static MainPresenter proxyProviderMainPresenter(AppModule instance) {
    // A null from providerMainPresenter throws here with this message.
    return Preconditions.checkNotNull(instance.providerMainPresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
