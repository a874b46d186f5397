/*
 * Calls a presenter makes on the main screen: connection state, chosen device, mode and damper
 * switches, speed and tempo values, a value picker, log text and a Bluetooth enable request.
 */
package ru.tallerex.aeromik.rc;

import java.util.List;

public interface IMainView extends IBaseView {

    void setTempo(int progress);

    void setDevice(String address);

    void showValuesDialog(int item, List<String> values);

    void switchOff(int newCur);

    void switchDay();
    void switchNight();

    void switchDamper();

    void setLog(String shortAnswer);

    void setStateSaved(boolean flag);

    void setConnected();

    void setDisconnected();

    void requestEnableBT();

    void setSpeed(String s);

    void setDamper(String c);

    void launchDevicesActivity(String address);
}
