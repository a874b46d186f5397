/*
 * Calls a presenter makes on the main screen: connection state, chosen device, mode and damper
 * switches, speed and tempo values, a value picker, log text and a Bluetooth enable request.
 */
package ru.tallerex.aeromik.rc;

import java.util.List;

public interface IMainView extends IBaseView {

    void setTempo(int color);

    void setDevice(String name);

    void showValuesDialog(int key, List<String> values);

    void switchOff(int offMode);

    void switchDay();
    void switchNight();

    void switchDamper();

    void setLog(String message);

    void setStateSaved(boolean saved);

    void setConnected();

    void setDisconnected();

    void requestEnableBT();

    void setSpeed(String speed);

    void setDamper(String damper);

    void launchDevicesActivity(String address);
}
