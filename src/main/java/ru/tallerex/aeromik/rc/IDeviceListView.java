/*
 * Calls DevicePresenter makes on the device list screen: showing saved and candidate devices,
 * asking for a name, updating or removing a row by position, and returning the chosen address and
 * alias.
 */
package ru.tallerex.aeromik.rc;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.List;

import ru.tallerex.aeromik.rc.model.Device;

public interface IDeviceListView extends IBaseView {

    void showDevices(List<Device> devices);

    void chooseDevice(String address, String name);

    void showDevicesDialog(List<Device> devices);

    void setDevice(AlertDialog dialog, DialogInterface dialogInterface, Device device, int position);

    void getAlias(AlertDialog dialog, Device device);

    void delDevice(int position, boolean isMainDeleted);

    void getNewAlias(Device device, int position);
}
