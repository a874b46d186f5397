/*
 * Supplies the app's object graph from one stored Context: the Context feeds DbHelper, DbHelper
 * feeds DeviceInteractor, and the interactor feeds DevicePresenter, while MainPresenter needs no
 * inputs. Every provider is singleton-scoped, so within one AppComponent each of these objects is
 * built once and then shared by all injection targets.
 */
package ru.tallerex.aeromik.rc.dagger;

import android.content.Context;
import android.support.annotation.NonNull;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import ru.tallerex.aeromik.rc.DeviceInteractor;
import ru.tallerex.aeromik.rc.DevicePresenter;
import ru.tallerex.aeromik.rc.MainPresenter;
import ru.tallerex.aeromik.rc.db.DbHelper;

@Module
public class AppModule {
  /**
   * Held for the module's lifetime and handed out unchanged, so every Context request in the graph
   * gets this same instance.
   */
  private final Context appContext;

  public AppModule(@NonNull Context context) {
    this.appContext = context;
  }

  @Provides
  @Singleton
  Context provideContext() {
    return appContext;
  }

  @Provides
  @Singleton
  @NonNull
  public MainPresenter providerMainPresenter() {
    return new MainPresenter();
  }

  @Provides
  @Singleton
  @NonNull
  public DevicePresenter providerDevicePresenter(DeviceInteractor interactor) {
    return new DevicePresenter(interactor);
  }

  @Provides
  @Singleton
  @NonNull
  public DeviceInteractor providerDeviceInteracor(DbHelper helper) {
        return new DeviceInteractor(helper);
  }

  @Provides
  @Singleton
  @NonNull
  public DbHelper provideDbHelper(@NonNull Context context) {
    return new DbHelper(context);
  }
}
