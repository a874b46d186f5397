package ru.tallerex.aeromik.rc.dagger;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.tallerex.aeromik.rc.DeviceInteractor;
import ru.tallerex.aeromik.rc.DevicePresenter;
import ru.tallerex.aeromik.rc.DevicesActivity;
import ru.tallerex.aeromik.rc.DevicesActivity_MembersInjector;
import ru.tallerex.aeromik.rc.MainActivity;
import ru.tallerex.aeromik.rc.MainActivity_MembersInjector;
import ru.tallerex.aeromik.rc.MainPresenter;
import ru.tallerex.aeromik.rc.db.DbHelper;

/**
 * AppComponent over AppModule: each binding is a singleton of this component.
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<MainPresenter> providerMainPresenterProvider;
  private Provider<Context> provideContextProvider;
  private Provider<DbHelper> provideDbHelperProvider;
  private Provider<DeviceInteractor> providerDeviceInteracorProvider;
  private Provider<DevicePresenter> providerDevicePresenterProvider;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order of these steps matters because each factory takes the provider built before it.
   * Context feeds DbHelper, DbHelper feeds DeviceInteractor, and DeviceInteractor feeds
   * DevicePresenter. DoubleCheck keeps the first object a provider makes and returns that object
   * on every later get.
   */
  private void initialize(final Builder builder) {
    this.providerMainPresenterProvider =
        DoubleCheck.provider(AppModule_ProviderMainPresenterFactory.create(builder.appModule));
    this.provideContextProvider =
        DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
    this.provideDbHelperProvider =
        DoubleCheck.provider(
            AppModule_ProvideDbHelperFactory.create(builder.appModule, provideContextProvider));
    this.providerDeviceInteracorProvider =
        DoubleCheck.provider(
            AppModule_ProviderDeviceInteracorFactory.create(
                builder.appModule, provideDbHelperProvider));
    this.providerDevicePresenterProvider =
        DoubleCheck.provider(
            AppModule_ProviderDevicePresenterFactory.create(
                builder.appModule, providerDeviceInteracorProvider));
  }

  @Override
  public void inject(MainActivity activity) {
    // Every inject call gets the same cached MainPresenter, so a recreated MainActivity is given
    // the presenter that already holds the screen's state.
    MainActivity_MembersInjector.injectMainPresenter(activity, providerMainPresenterProvider.get());
  }

  @Override
  public void inject(DevicesActivity activity) {
    DevicesActivity_MembersInjector.injectPresenter(activity, providerDevicePresenterProvider.get());
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * Fails with IllegalStateException when appModule was never set, before any provider is built.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Null is rejected here, when the module is set, rather than later in build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
