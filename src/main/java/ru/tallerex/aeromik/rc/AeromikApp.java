package ru.tallerex.aeromik.rc;

import android.app.Application;
import android.content.Context;

import ru.tallerex.aeromik.rc.dagger.AppComponent;
import ru.tallerex.aeromik.rc.dagger.AppModule;
import ru.tallerex.aeromik.rc.dagger.DaggerAppComponent;

/**
 * Builds the dependency graph once for the whole process; the activities inject themselves from it.
 */
public class AeromikApp extends Application {

    private AppComponent appComponent;

    public static AeromikApp get(Context context) {
        return (AeromikApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
