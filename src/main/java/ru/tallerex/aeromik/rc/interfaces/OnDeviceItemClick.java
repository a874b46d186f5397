/*
 * Callback for a tap or long press on a device in a list.
 */
package ru.tallerex.aeromik.rc.interfaces;

import android.view.View;

import ru.tallerex.aeromik.rc.model.Device;

public interface OnDeviceItemClick {
    void onClick(Device device);
    void onLongClick(View view, Device device, int position);
}
