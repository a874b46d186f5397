/*
 * Shows the saved Bluetooth devices and returns the user's choice to the activity that started it
 * through the result intent. It reads the current device address from its starting intent,
 * forwards every tap, menu action and dialog button to DevicePresenter, and implements
 * IDeviceListView so the presenter can update the list and open dialogs. The presenter is bound in
 * onStart, which also reloads the list, and unbound in onStop. The result is first set to
 * cancelled with a false main-deleted flag, and later calls replace it, so whatever was set last
 * is what the caller receives when the activity finishes.
 */
package ru.tallerex.aeromik.rc;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import javax.inject.Inject;

import ru.tallerex.aeromik.rc.interfaces.OnDeviceItemClick;
import ru.tallerex.aeromik.rc.model.Device;

public class DevicesActivity extends AppCompatActivity implements IDeviceListView {

    /**
     * Intent extra keys shared with the calling activity, used both for the address passed in and
     * for the result sent back.
     */
    public static String EXTRA_DEVICE_NAME = "device_name";
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String EXTRA_DEVICE_DELETED_MAIN = "main_deleted";

    @BindView(R.id.device_table)
    RecyclerView rvDevice;
    DeviceAdapter deviceAdapter;

    /**
     * Becomes true once the device at address is removed, and is copied into every result set
     * after that.
     */
    boolean isDeleted = false;
    String address;

    @Inject
    DevicePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        ButterKnife.bind(this);

        // The presenter must be injected before onStart, which binds it and loads the list.
        AeromikApp.get(this).getAppComponent().inject(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        rvDevice.setLayoutManager(new LinearLayoutManager(this));
        Intent i = getIntent();
        // May be null when the starting intent has no such extra; it is passed to the presenter as
        // is.
        address = i.getStringExtra(EXTRA_DEVICE_ADDRESS);

        // Адаптер с набором методов, описывающих поведение элементов списка устройств при коротком и долгом тапе
        deviceAdapter = new DeviceAdapter();
        deviceAdapter.setInterface(new OnDeviceItemClick() {
            @Override
            public void onClick(Device device) {
                presenter.onChoose(device);
            }
            @Override
            public void onLongClick(View view, Device device, int position) {
                showPopupMenu(view, device, position);
            }
        });
        rvDevice.setAdapter(deviceAdapter);

        // A default cancelled result, so leaving with Back or the home button still reports the
        // flag; delDevice and chooseDevice overwrite it.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_DELETED_MAIN, isDeleted);
        setResult(RESULT_CANCELED, intent);
    }

    // Всплывающее меню для Redact/Delete
    void showPopupMenu(View view, final Device device, final int position) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.inflate(R.menu.menu_popup_device);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.edit:
                    presenter.onRename(device, position);
                    break;
                case R.id.remove:
                    presenter.onRemove(device, position);
                    break;
            }
            // Returning false reports the menu click as not consumed.
            return false;
        });
        popup.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.bindView(this);
        // startup runs on every start, so the list is reloaded after returning from Bluetooth
        // settings, where a device may have been bonded or unbonded.
        presenter.startup(address);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.unbindView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_add_device:
                presenter.onAddDevice();
                return true;
            case R.id.action_show_bt:
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Opens the system Bluetooth settings screen by explicit component so the user can
                // pair a device; the new-task flag starts it in its own task.
                final ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.bluetooth.BluetoothSettings");
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_devices, menu);
        return true;
    }

    @Override
    public void setProgress(boolean progress) {
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDevices(List<Device> devices) {
        deviceAdapter.setDevices(devices);
    }

    // Передаем полученные аргументы в вызывающую activity
    @Override
    public void chooseDevice(String address, String name) {
        // name receives the alias from DevicePresenter.onChoose. The flag reports whether the main
        // device was removed earlier in this session, even when another device is chosen.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
        intent.putExtra(EXTRA_DEVICE_NAME, name);
        intent.putExtra(EXTRA_DEVICE_DELETED_MAIN, isDeleted);
        setResult(RESULT_OK, intent);

        finish();
    }

    // Создаем список доступных для добавления устройств.
    // Список строится аналогично списку используемых устройств (@Bind удобно использовать нельзя)
    @Override
    public void showDevicesDialog(List<Device> devices) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_values, null);
        RecyclerView rvList = view.findViewById(R.id.itemList);

        rvList.setLayoutManager(new LinearLayoutManager(this));
        DeviceAdapter adapter = new DeviceAdapter();
        rvList.setAdapter(adapter);
        builder.setView(view);

        // The dialog is built before the click listener so the listener can pass it along; it
        // travels through onChoose2, getAlias and onChoose3 to setDevice, which closes it after
        // saving.
        final AlertDialog dialog = builder.create();
        adapter.setInterface(new OnDeviceItemClick() {
            @Override
            public void onClick(Device device) {
                presenter.onChoose2(dialog, device);
            }
            @Override
            public void onLongClick(View view, Device device, int position) { }
        });

        dialog.show();
        // Rows are filled after the dialog is shown, and long clicks in this list do nothing.
        adapter.setDevices(devices);
    }

    // Вспомогательный метод
    @Override
    public void setDevice(AlertDialog dialog, DialogInterface dialogInterface, Device device, int position) {
        // Closes the alias dialog, and also the candidate dialog when adding; for a rename, dialog
        // is null. position is -1 for a new device and the row index for a rename.
        dialogInterface.dismiss();
        if(dialog != null)
            dialog.dismiss();
        deviceAdapter.setDevice(device, position);
    }

    // Диалог выбора названия для нового устройства
    @Override
    public void getAlias(final AlertDialog dialog, final Device device) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.request_device_alias);

        final EditText input = new EditText(this);
        // The field starts with the current alias and the cursor at its end.
        input.setText(device.alias);
        input.setSelection(device.alias.length());

        builder.setView(input);
        // The candidate dialog is passed on so it can be closed after saving, and -1 marks the
        // entry as a new device.
        builder.setPositiveButton(R.string.title_ok, (dialogInterface, which) -> presenter.onChoose3(dialog, dialogInterface, input.getText().toString(), device, -1));
        builder.setNegativeButton(R.string.title_cancel, (dialogInterface, which) -> dialogInterface.dismiss());

        builder.show();
    }

    // Вспомогательный метод
    @Override
    public void delDevice(int position, boolean isMainDeleted) {
        deviceAdapter.delDevice(position);
        // Removing the main device replaces the pending result, so the caller learns of it even if
        // the user leaves with Back.
        if(isMainDeleted) {
            isDeleted = true;
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_DELETED_MAIN, isDeleted);
            setResult(RESULT_CANCELED, intent);
        }
    }

    // Диалог выбора нового названия для устройства
    @Override
    public void getNewAlias(Device device, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.request_device_alias);

        final EditText input = new EditText(this);
        input.setText(device.alias);
        input.setSelection(device.alias.length());

        builder.setView(input);
        // Passes null as the candidate dialog, since a rename has none, and the row position so
        // that this row is updated.
        builder.setPositiveButton(R.string.title_ok, (dialog, which) -> presenter.onChoose3(null, dialog, input.getText().toString(), device, position));
        builder.setNegativeButton(R.string.title_cancel, (dialog, which) -> dialog.dismiss());

        builder.show();
    }
}
