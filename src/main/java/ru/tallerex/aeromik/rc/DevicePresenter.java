/*
 * Drives the saved-device screen: each user action arrives here, goes through DeviceInteractor on
 * the io scheduler, and its result or error comes back on the main thread to a view method or to
 * handleError. Every subscription is handed to unsubscribeOnUnbindView, and every view call first
 * checks view() for null, because the view may be gone by the time a result arrives. Adding a
 * device is a chain: onAddDevice lists candidates, onChoose2 asks for a name, and onChoose3 saves
 * it. The AlertDialog and the list position travel along unchanged so the view can close its
 * dialogs and update the right row.
 */
package ru.tallerex.aeromik.rc;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.tallerex.aeromik.rc.model.Device;

public class DevicePresenter extends Presenter<IDeviceListView> {

    private final DeviceInteractor interactor;
    /**
     * Address of the device the caller is connected to; startup sets it, and onRemove compares
     * against it to tell the view that the current device was removed.
     */
    private String mainAddress = "";

    public DevicePresenter(DeviceInteractor interactor) {
        this.interactor = interactor;
    }

    // Метод, указывающий на MAC-адрес текущего устройства для подключения
    void startup(String address) {
        mainAddress = address;
        refreshDevices(address);
    }

    // Если нажали на строку устройства: либо информируем, что связи нет,
    // либо передаем управление в activity, закрываем activity и подключаемся к выбранному устройству
    void onChoose(Device device) {
        // A saved device that is no longer bonded cannot be used, so the view is never told to
        // choose it.
        if(device.isDeleted) {
            handleError( "Отсутствует сопряжение с устройством");
            return;
        }

        // The alias, not the Bluetooth name, is what the view receives as the chosen name.
        final IDeviceListView view = view();
        if (view != null)
            view.chooseDevice(device.address, device.alias);
    }

    // Загружаем список сохраненных устройств
    private void refreshDevices(String address) {
        final Disposable d = interactor.getDevices(address)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleGetDevice, this::handleError);
        unsubscribeOnUnbindView(d);
    }

    // Отображаем используемые устройства
    private void handleGetDevice(List<Device> devices) {
        final IDeviceListView view = view();
        if (view != null)
            view.showDevices(devices);
    }

    // Собираем список доступных для добавления устройств
    void onAddDevice() {
        final Disposable d = interactor.getAvailableDevices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleAvailable, this::handleError);
        unsubscribeOnUnbindView(d);
    }

    // Отображаем собранный список доступных для использования устройств
    private void handleAvailable(List<Device> devices) {
        // Если таковых не нашлось, то выдаем сообщение
        if(devices.size() == 0) {
            handleError("Нет доступных устройств. Выполните сопряжение");
            return;
        }
        // В противном случае отправляем список в представление для отображения
        final IDeviceListView view = view();
        if(view != null)
            view.showDevicesDialog(devices);
    }

    // Выбор из списка устройств (короткое нажатие)
    void onChoose2(AlertDialog dialog, Device device) {
        final IDeviceListView view = view();
        if (view != null)
            view.getAlias(dialog, device);
    }

    // Вспомогательный метод добавления устройства
    private void handleSetDevice(AlertDialog dialog, DialogInterface dialogInterface, Device device, int position) {
        final IDeviceListView view = view();
        if(view != null)
            view.setDevice(dialog, dialogInterface, device, position);
    }

    // Добавление устройства: либо связываем MAC-адрес и придуманное имя и передаем управление на view,
    // либо сообщаем, что поле не заполнено
    void onChoose3(AlertDialog dialog, DialogInterface dialogInterface, String text, Device device, int position) {
        // Both add and rename end here; position is -1 for a new device and the row index for a
        // rename. The typed text is trimmed first, so "  Hall " is saved as "Hall", and text made
        // only of spaces is rejected before anything is saved.
        final String s = text.trim();
        if(s.length() == 0) {
            handleError("Имя не может быть пустым");
            return;
        }
        // The new Device keeps the original name, address and marks and takes only the trimmed alias.
        final Device ds = new Device(device.name, device.address, s, device.isDeleted, device.isActive, -1);
        final Disposable d = interactor.setDevice(ds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> handleSetDevice(dialog, dialogInterface, ds, position), this::handleError);
        unsubscribeOnUnbindView(d);
    }

    // Удаление устройства
    void onRemove(Device device, int position) {
        // The main-device flag is worked out once the delete completes, by comparing the address
        // with the one given to startup.
        final Disposable d = interactor.removeDevice(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> handleRemove(position, device.address.equals(mainAddress)), this::handleError);
        unsubscribeOnUnbindView(d);
    }

    // Вспомогательный метод удаления устройства
    private void handleRemove(int position, boolean isMainDeleted) {
        final IDeviceListView view = view();
        if(view != null)
            view.delDevice(position, isMainDeleted);
    }

    // Переименование устройства (долгое нажатие)
    void onRename(Device device, int position) {
        final IDeviceListView view = view();
        if(view != null)
            view.getNewAlias(device, position);
    }
}
