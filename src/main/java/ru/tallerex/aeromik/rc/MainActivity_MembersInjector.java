package ru.tallerex.aeromik.rc;

/**
 * Sets MainActivity.mainPresenter for the component, as DevicesActivity_MembersInjector does for
 * DevicesActivity.presenter.
 */
public final class MainActivity_MembersInjector {
  public static void injectMainPresenter(MainActivity instance, MainPresenter mainPresenter) {
    instance.mainPresenter = mainPresenter;
  }
}
