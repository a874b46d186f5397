/*
 * Singleton-scoped component built from AppModule that fills the injected fields of MainActivity
 * and DevicesActivity.
 */
package ru.tallerex.aeromik.rc.dagger;

import dagger.Component;

import javax.inject.Singleton;

import ru.tallerex.aeromik.rc.DevicesActivity;
import ru.tallerex.aeromik.rc.MainActivity;

@Singleton
@Component(modules = {
    AppModule.class,
})

public interface AppComponent {
  void inject(MainActivity activity);
  void inject(DevicesActivity activity);
}
