/*
 * Builds a DbHelper for injection by taking a Context from its provider and passing it to
 * AppModule.provideDbHelper. The get method delegates to the static provideInstance, which
 * delegates to proxyProvideDbHelper. The static forms let a caller obtain the object from a module
 * and a provider without holding a factory instance. Each get call asks the provider again and
 * builds a new helper.
 */
package ru.tallerex.aeromik.rc.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.tallerex.aeromik.rc.db.DbHelper;

public final class AppModule_ProvideDbHelperFactory implements Factory<DbHelper>{
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideDbHelperFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DbHelper get() {
    return provideInstance(module, contextProvider);
  }

  public static DbHelper provideInstance(AppModule module,
      Provider<Context> contextProvider) {
    return proxyProvideDbHelper(module, contextProvider.get());
  }

  public static AppModule_ProvideDbHelperFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideDbHelperFactory(module, contextProvider);
  }

  public static DbHelper proxyProvideDbHelper(AppModule instance, Context context) {
    // A null from the module method fails here with this message rather than being injected.
    return Preconditions.checkNotNull(instance.provideDbHelper(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
