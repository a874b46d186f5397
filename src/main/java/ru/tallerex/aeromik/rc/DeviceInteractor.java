/*
 * Connects the device list screen with two sources: the database behind DbHelper and the phone's
 * bonded Bluetooth devices. Each public operation is wrapped in an RxJava Completable or Single,
 * so neither the database nor the adapter is touched until a caller subscribes, and the caller
 * picks the thread. getDevices and getAvailableDevices both start from the same filtered map of
 * bonded devices keyed by address and compare it with the saved rows. getDevices uses it to flag
 * the saved rows, and getAvailableDevices uses it to find bonded devices that are not saved yet.
 */
package ru.tallerex.aeromik.rc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.tallerex.aeromik.rc.db.DbHelper;
import ru.tallerex.aeromik.rc.model.Device;

public class DeviceInteractor {

    private final DbHelper helper;

    public DeviceInteractor(DbHelper helper) {
        this.helper = helper;
    }

    // Записываем в БД новое устройство
    Completable setDevice(Device device) {
        return Completable.fromAction(() -> helper.saveDevice(device));
    }

    // Удаляем устройство
    Completable removeDevice(Device device) {
        return Completable.fromAction(() -> helper.delete(device));
    }

    // Берем все из БД и сравниваем с Bluetooth
    Single<List<Device>> getDevices(final String active) {
        return Single.fromCallable(() -> {
            final Map<String, Device> allDevices = getBluetoothDevices();
            final List<Device> savedDevices = helper.getAllDevices(null);
            for(Device d: savedDevices) {
                // A saved device is marked deleted when it is no longer bonded, and active only
                // when its address equals active; a null active marks none as active.
                d.isDeleted = !allDevices.containsKey(d.address);
                d.isActive = d.address.equals(active);
            }
            return savedDevices;
        });
    }

    // Получаем список доступных Bluetooth устройств, за вычетом уже добавленных в рабочий список
    Single<List<Device>> getAvailableDevices() {
        return Single.fromCallable(() -> {
            final Map<String, Device> allDevices = getBluetoothDevices(); // получаем все доступные устройства
            final List<Device> savedDevice = helper.getAllDevices(null); // получаем список ранее сохраненных устройств
            // Removing by address leaves only bonded, matching devices that have no saved row; the
            // order of the returned list follows the HashMap and is not fixed.
            for(Device d: savedDevice) { // удаляем из общего списка все устройства, которые уже есть в БД
                if(allDevices.containsKey(d.address))
                    allDevices.remove(d.address);
            }
            return new ArrayList<>(allDevices.values());
        });
    }

    // Получаем наш список сопряженных Bluetooth-устройств
    private Map<String, Device> getBluetoothDevices() {
        final Map<String, Device> devices = new HashMap<>();

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> deviceSet = btAdapter.getBondedDevices();

        for (BluetoothDevice device : deviceSet) {
            String alias = "";
            Method method;

            try {
                // getAliasName is looked up by reflection; if the lookup or the call fails, the
                // trace is printed and alias stays as initialised.
                method = device.getClass().getMethod("getAliasName");
                if (method != null)
                    alias = (String) method.invoke(device);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }

            // A device whose name is not resolved yet can't be told apart, so it is left out.
            if (device.getName() == null)
                continue;
            String name = device.getName().trim().toLowerCase();
            // Only devices whose trimmed, lower-cased name contains one of these three substrings
            // are kept; for example, a device named " AEROMIK-01 " is checked as "aeromik-01" and
            // passes.
            if(name.contains("atpvent") || name.contains("aeromik") || name.contains("hc-06")) {
                final Device d = new Device(device.getName(), device.getAddress(), alias, false, false, -1);
                devices.put(d.address, d);
            }
        }
        return devices;
    }
}
