/*
 * Tests DevicesActivity, and also DbHelper directly, against Bluetooth devices set up as paired in
 * setUp and devices saved through a DbHelper on the test application. Each test starts the screen
 * with a current address, waits for the list to fill and then works on rows, popup menus and
 * dialogs. Results are checked in three places: the visible rows, the saved aliases and the result
 * intent handed back to the caller.
 */
package ru.tallerex.aeromik.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tallerex.aeromik.rc.Screens.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.tallerex.aeromik.rc.db.DbHelper;
import ru.tallerex.aeromik.rc.model.Device;

@RunWith(RobolectricTestRunner.class)
public class DevicesScreenTest {
    /**
     * Paired and saved, and used as the current device in most tests.
     */
    private static final String HALL = "00:11:22:33:44:01";
    /**
     * Paired but not saved, and the only device the add dialog is expected to offer.
     */
    private static final String KITCHEN = "00:11:22:33:44:02";
    /**
     * Paired and not saved, yet the add dialog is expected not to list it.
     */
    private static final String SPEAKER = "00:11:22:33:44:03";
    /**
     * Saved but not paired, so its row shows in color3 and tapping it gives the no-pairing toast.
     */
    private static final String COTTAGE = "00:11:22:33:44:04";
    // paired, its name not yet resolved
    private static final String UNNAMED = "00:11:22:33:44:05";

    private DbHelper db;
    private ActivityController<DevicesActivity> controller;
    private DevicesActivity activity;

    @Before
    public void setUp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> paired = new HashSet<>();
        // KITCHEN's name keeps its surrounding spaces, and the add dialog is expected to show it
        // that way. UNNAMED gets a null name.
        String[][] devices = {{"AEROMIK-01", HALL}, {" HC-06 ", KITCHEN}, {"Speaker", SPEAKER}, {null, UNNAMED}};
        for (String[] d : devices) {
            BluetoothDevice device = adapter.getRemoteDevice(d[1]);
            shadowOf(device).setName(d[0]);
            paired.add(device);
        }
        shadowOf(adapter).setBondedDevices(paired);
        db = new DbHelper(RuntimeEnvironment.getApplication());
        // The last constructor argument is the position that getAllDevices sorts by. With 1 and 2,
        // the rows come as Зал then Дача.
        db.saveDevice(new Device("AEROMIK-01", HALL, "Зал", false, false, 1));
        db.saveDevice(new Device("HC-06", COTTAGE, "Дача", false, false, 2));
    }

    /**
     * An empty address means no current device. Rows load after setup, so this waits until at
     * least one row is there.
     */
    private void start(String address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevicesActivity.class)
                .putExtra(DevicesActivity.EXTRA_DEVICE_ADDRESS, address);
        controller = Robolectric.buildActivity(DevicesActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> rows(activity.rvDevice) > 0);
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /**
     * Waits until the RecyclerView has a holder for the position, since layout can lag behind the
     * adapter's count.
     */
    private static View row(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String alias(View row) {
        return ((TextView) row.findViewById(R.id.tvAlias)).getText().toString();
    }

    private List<String> aliases() {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < rows(activity.rvDevice); i++)
            result.add(alias(row(activity.rvDevice, i)));
        return result;
    }

    // the saved aliases, sorted
    private List<String> saved() {
        List<String> result = new ArrayList<>();
        for (Device d : db.getAllDevices(null))
            result.add(d.alias);
        Collections.sort(result);
        return result;
    }

    /**
     * Depth-first search that returns the first view of the given type, or null when the tree has
     * none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    // Types the name into the open name dialog and presses OK.
    private void name(String text) {
        // Assumes the most recent dialog is the AlertDialog that asks for a name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog's buttons answer through the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Long-presses a row and picks an entry from the popup menu that opens. Item 0 renames and
     * item 1 removes, as the tests below use them. The wait makes sure both entries are laid out
     * before clicking.
     */
    private void popup(int position, int item) {
        row(activity.rvDevice, position).performLongClick();
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        waitFor(() -> menu.getChildCount() == 2);
        menu.performItemClick(menu.getChildAt(item), item, item);
    }

    @Test
    public void showsSavedDevicesMarkedAndReloadsOnStart() {
        start(HALL);
        assertEquals(List.of("Зал", "Дача"), aliases());
        assertEquals("AEROMIK-01 " + HALL, ((TextView) row(activity.rvDevice, 0).findViewById(R.id.tvName)).getText().toString());
        TextView hall = row(activity.rvDevice, 0).findViewById(R.id.tvAlias);
        TextView cottage = row(activity.rvDevice, 1).findViewById(R.id.tvAlias);
        assertEquals(ContextCompat.getColor(activity, R.color.color1), hall.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.color3), cottage.getCurrentTextColor());

        // Stopping and restarting the screen, with a device saved in between, checks that the list
        // is read again on start and not only on create.
        controller.pause().stop();
        db.saveDevice(new Device(" HC-06 ", KITCHEN, "Кухня", false, false, 3));
        controller.restart().resume();
        waitFor(() -> rows(activity.rvDevice) == 3);
        assertEquals(List.of("Зал", "Дача", "Кухня"), aliases());
    }

    @Test
    public void addListsNewPairedDevicesAndSavesTrimmedName() {
        // With no current device, the add dialog should list KITCHEN alone, showing its untrimmed
        // name followed by its address.
        start("");
        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog candidates = ShadowDialog.getLatestDialog();
        RecyclerView list = candidates.findViewById(R.id.itemList);
        waitFor(() -> rows(list) > 0);
        assertEquals(1, rows(list));
        assertEquals(" HC-06  " + KITCHEN, ((TextView) row(list, 0).findViewById(R.id.tvName)).getText().toString());

        row(list, 0).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.request_device_alias), title.getText().toString());
        // A name of only spaces is rejected with a toast, and nothing is saved.
        name("   ");
        assertEquals("Имя не может быть пустым", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Дача", "Зал"), saved());

        row(list, 0).performClick();
        // The surrounding spaces are trimmed. The new row is appended after the two saved ones,
        // and both dialogs close.
        name("  Кухня ");
        waitFor(() -> rows(activity.rvDevice) == 3);
        assertEquals(List.of("Зал", "Дача", "Кухня"), aliases());
        assertEquals(List.of("Дача", "Зал", "Кухня"), saved());
        assertFalse(candidates.isShowing() || ShadowDialog.getLatestDialog().isShowing());

        // KITCHEN is now saved, so the add menu has nothing to offer and shows the toast asking
        // the user to pair a device.
        shadowOf(activity).clickMenuItem(R.id.action_add_device);
        waitFor(() -> "Нет доступных устройств. Выполните сопряжение".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tapOnPairedDeviceReturnsItAndOnUnpairedSaysWhy() {
        // Row 1 is COTTAGE, which is not paired, so tapping it shows a toast and keeps the screen
        // open. Row 0 is HALL: tapping it returns RESULT_OK with its address, its alias as the
        // name and the deleted-main flag set to false.
        start(HALL);
        row(activity.rvDevice, 1).performClick();
        assertEquals("Отсутствует сопряжение с устройством", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        row(activity.rvDevice, 0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(HALL, result.getStringExtra(DevicesActivity.EXTRA_DEVICE_ADDRESS));
        assertEquals("Зал", result.getStringExtra(DevicesActivity.EXTRA_DEVICE_NAME));
        assertFalse(result.getBooleanExtra(DevicesActivity.EXTRA_DEVICE_DELETED_MAIN, true));
    }

    @Test
    public void renameStoresNewAliasAndUpdatesRow() {
        start(HALL);
        // a dialog over the screen pauses it without stopping it
        controller.pause().resume();
        // Renames COTTAGE's row. The dialog opens filled with the current alias.
        popup(1, 0);
        EditText input = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        assertEquals("Дача", input.getText().toString());
        name("Дача у реки");
        waitFor(() -> alias(row(activity.rvDevice, 1)).equals("Дача у реки"));
        assertEquals(List.of("Дача у реки", "Зал"), saved());
        // Index 1 is COTTAGE, at position 2. Renaming changes only the alias, and the Bluetooth
        // name stays HC-06.
        assertEquals("HC-06", db.getAllDevices(null).get(1).name);
    }

    @Test
    public void removeDeletesRowAndReportsTheCurrentDeviceEvenOnBack() {
        start(HALL);
        // Removing a device other than the current one already sets a result intent with the
        // deleted-main flag set to false.
        popup(1, 1);
        waitFor(() -> rows(activity.rvDevice) == 1);
        assertEquals(List.of("Зал"), saved());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra(DevicesActivity.EXTRA_DEVICE_DELETED_MAIN, true));

        // Removing HALL, the current device, makes even a back press return that flag as true,
        // with RESULT_CANCELED, so the caller knows its device is gone.
        popup(0, 1);
        waitFor(() -> rows(activity.rvDevice) == 0);
        assertEquals(List.of(), saved());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(DevicesActivity.EXTRA_DEVICE_DELETED_MAIN, false));
    }

    @Test
    public void bluetoothMenuOpensSettingsAndHomeFinishes() {
        start(HALL);
        // The Bluetooth menu item starts the system Bluetooth settings screen by explicit
        // component.
        shadowOf(activity).clickMenuItem(R.id.action_show_bt);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings", settings.getComponent().getPackageName());
        assertEquals("com.android.settings.bluetooth.BluetoothSettings", settings.getComponent().getClassName());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingAnExistingAddressChangesOnlyAliasAndRowsComeInPositionOrder() {
        // HALL already exists, so saving it again with another name and position 9 changes only
        // its alias. It keeps the name AEROMIK-01 and position 1. KITCHEN is new at position 0, so
        // the order becomes Кухня(0), Гостиная(1), Дача(2).
        db.saveDevice(new Device("Other", HALL, "Гостиная", false, false, 9));
        db.saveDevice(new Device("HC-06", KITCHEN, "Кухня", false, false, 0));
        List<Device> devices = db.getAllDevices(null);
        assertEquals(List.of("Кухня", "Гостиная", "Дача"), List.of(devices.get(0).alias, devices.get(1).alias, devices.get(2).alias));
        assertEquals("AEROMIK-01", devices.get(1).name);
        assertEquals(1, devices.get(1).position);
    }
}
