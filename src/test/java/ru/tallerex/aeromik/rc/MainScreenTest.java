/*
 * Tests MainActivity against a VentilationUnit created for ADDRESS. The unit records each frame
 * the app sends in received and answers with its mode, speed, damper and tempo fields. Most tests
 * first connect: choose fakes a result from DevicesActivity, then tapDevice taps the device button
 * once unit.waiting is set. Each step waits for the progress bar to hide, and the test then checks
 * the screen and the exact list of frames sent. tearDown disconnects and stops the unit.
 */
package ru.tallerex.aeromik.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tallerex.aeromik.rc.Screens.waitFor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.view.View;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ventilation.VentilationUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String ADDRESS = "00:11:22:33:44:01";

    private VentilationUnit unit;
    private MainActivity activity;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The unit is created before launch so it exists for the first connect.
        unit = new VentilationUnit("AEROMIK-01", ADDRESS);
        activity = Screens.launch();
    }

    @After
    public void tearDown() throws InterruptedException {
        // a link left open would fail later, in another test
        if (activity.isConnected)
            tap(activity.btnDevice);
        // Stopped only after any open link has been closed by the tap above.
        unit.stop();
    }

    /**
     * Both the menu item and the long press must start DevicesActivity for a result. The intent is
     * returned so its extras can be checked.
     */
    private Intent openDevices(boolean byLongPress) {
        if (byLongPress)
            activity.btnDevice.performLongClick();
        else
            shadowOf(activity).clickMenuItem(R.id.action_devices);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicesActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /**
     * Stands in for DevicesActivity returning RESULT_OK with an address and name and the
     * deleted-main flag set to false. It goes through the long-press route.
     */
    private void choose(String address, String name) {
        Intent result = new Intent()
                .putExtra(DevicesActivity.EXTRA_DEVICE_ADDRESS, address)
                .putExtra(DevicesActivity.EXTRA_DEVICE_NAME, name)
                .putExtra(DevicesActivity.EXTRA_DEVICE_DELETED_MAIN, false);
        shadowOf(activity).receiveResult(openDevices(true), Activity.RESULT_OK, result);
    }

    private void settle() {
        // The progress bar being hidden marks the end of an exchange with the unit.
        waitFor(() -> activity.progressBar.getVisibility() != View.VISIBLE);
    }

    private void connect() {
        choose(ADDRESS, "Зал");
        tapDevice();
    }

    /**
     * Waits until the unit sets waiting before tapping the device button.
     */
    private void tapDevice() {
        waitFor(() -> unit.waiting);
        tap(activity.btnDevice);
    }

    private void tap(View view) {
        view.performClick();
        settle();
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    private int background(View view) {
        // Assumes the view's background is a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private View row(RecyclerView list, int position) {
        // Scrolls first so a holder exists for rows that start off screen.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private RecyclerView picker(View value) {
        value.performLongClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.itemList);
    }

    private void assertReceived(String... frames) {
        // The latest toast goes into the failure message, so an error shown by the app appears
        // when the frames differ.
        assertEquals("latest toast: " + ShadowToast.getTextOfLatestToast(), Arrays.asList(frames), unit.received);
    }

    @Test
    public void deviceMenuAndLongPressOpenDevicesWithChosenAddress() {
        // Before a device is chosen, an empty address is passed; after choose, the chosen address
        // is passed.
        assertEquals("", openDevices(false).getStringExtra(DevicesActivity.EXTRA_DEVICE_ADDRESS));
        choose(ADDRESS, "Зал");
        assertEquals(ADDRESS, openDevices(true).getStringExtra(DevicesActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void chosenDeviceIsShownAnotherDisconnectsFirstAndDeletedIsForgotten() {
        connect();
        assertEquals("Зал", activity.tvDevice.getText().toString());
        assertEquals(View.VISIBLE, activity.statusIcon.getVisibility());

        // Choosing another device while connected drops the link, so the mode buttons become
        // disabled.
        choose("00:11:22:33:44:02", "Кухня");
        waitFor(() -> activity.tvDevice.getText().toString().equals("Кухня"));
        assertFalse(activity.btnDay.isEnabled());

        // A cancelled result with the deleted-main flag set makes the screen forget its device.
        Intent deleted = new Intent().putExtra(DevicesActivity.EXTRA_DEVICE_DELETED_MAIN, true);
        shadowOf(activity).receiveResult(openDevices(false), Activity.RESULT_CANCELED, deleted);
        assertEquals(activity.getString(R.string.select_device), activity.tvDevice.getText().toString());
        assertEquals(View.INVISIBLE, activity.statusIcon.getVisibility());
    }

    @Test
    public void tapConnectsReadsModeAndSecondTapDisconnects() {
        // In mode 6, connecting sends GMM and then reads GPW and GTI. Tempo value t is drawn as
        // rainbow[14 - t].
        unit.mode = 6;
        connect();
        assertReceived("GMM", "GPW", "GTI");
        assertTrue(activity.btnDay.isEnabled());
        assertEquals(View.VISIBLE, activity.view1.getVisibility());
        assertEquals("35%", activity.tvSpeed.getText().toString());
        assertEquals(activity.rainbow[14 - VentilationUnit.DEFAULT_TEMPO], background(activity.tvTempo));

        tap(activity.btnDevice);
        assertFalse(activity.btnDay.isEnabled());
        assertEquals(View.GONE, activity.llSpeedSelector.getVisibility());
    }

    @Test
    public void connectWithoutDeviceOrUnitSaysWhy() {
        // With no device chosen, the tap shows a toast and sends nothing.
        activity.btnDevice.performClick();
        assertEquals("Устройство не выбрано", ShadowToast.getTextOfLatestToast());

        // While the unit refuses connections, the connect fails with the device-off toast. Once it
        // is reachable again, a fresh tap connects.
        unit.reachable = false;
        waitFor(() -> unit.refusing);
        choose(ADDRESS, "Зал");
        tap(activity.btnDevice);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Устройство выключено"));
        assertFalse(activity.btnDay.isEnabled());

        unit.reachable = true;
        tapDevice();
        assertTrue(activity.btnOff.isEnabled());
    }

    @Test
    public void modeButtonsSendSmmAndShowTheMode() {
        connect();
        tap(activity.btnDay);
        assertEquals(View.VISIBLE, activity.view1.getVisibility());
        assertEquals(View.VISIBLE, activity.llTempoSelector.getVisibility());
        tap(activity.btnNight);
        assertEquals(View.VISIBLE, activity.view3.getVisibility());
        tap(activity.btnDamper);
        assertEquals(View.VISIBLE, activity.llDamperSelector.getVisibility());
        assertEquals("100%", activity.tvDamper.getText().toString());
        tap(activity.btnOff);
        assertEquals(R.drawable.ic_sleep, shadowOf(activity.ivSwitchOff.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.llDamperSelector.getVisibility());
        // Switching mode sends SMM with the mode number: day 6 and night 7 are each followed by a
        // re-read of GPW and GTI, while damper 1 and off 0 are not.
        assertReceived("GMM", "SMM6", "GPW", "GTI", "SMM7", "GPW", "GTI", "SMM1", "SMM0");
        assertEquals(0, unit.mode);
    }

    @Test
    public void damperModeAtConnectReadsTheDamperInOneOrTwoChunks() {
        unit.mode = 1;
        unit.damper = 2;
        connect();
        // In mode 1, connecting reads GSM instead of GPW and GTI, and damper 2 shows as 80%.
        assertReceived("GMM", "GSM");
        assertEquals("80%", activity.tvDamper.getText().toString());

        tap(activity.btnDevice);
        unit.received.clear();
        unit.damper = 5;
        // The unit splits the damper reply in two, and the app must still read it, so damper 5
        // shows as 20%.
        unit.splitDamper = true;
        tapDevice();
        assertReceived("GMM", "GSM");
        assertEquals("20%", activity.tvDamper.getText().toString());
    }

    @Test
    public void longPressOnActiveModeSavesAnUnsavedState() {
        unit.mode = 7;
        connect();
        // The first long press on the active mode sends nothing, since nothing is unsaved. After a
        // speed change, the mode view turns color3. The second long press sends SEE and turns the
        // view back to color1.
        activity.btnNight.performLongClick();
        tap(activity.btnSpeedUp);
        assertEquals(color(R.color.color3), background(activity.view3));
        activity.btnNight.performLongClick();
        settle();
        assertEquals(color(R.color.color1), background(activity.view3));
        assertReceived("GMM", "GPW", "GTI", "SPW4", "SEE");
        assertEquals(Arrays.asList(7, 4, 7, 1), Arrays.asList(unit.saved[0], unit.saved[1], unit.saved[2], unit.saved[3]));
    }

    @Test
    public void speedStepsWithinRangeAndPickerSends() {
        unit.mode = 6;
        unit.speed = 10;
        connect();
        // Speed 10 gives one frame for the two taps, SPW9, shown as 90%. Picker row 0 reads 25%
        // and sends SPW1.
        tap(activity.btnSpeedUp);
        tap(activity.btnSpeedDown);
        assertEquals("90%", activity.tvSpeed.getText().toString());
        RecyclerView list = picker(activity.tvSpeed);
        assertEquals("25%", ((TextView) row(list, 0)).getText().toString());
        tap(row(list, 0));
        assertEquals("25%", activity.tvSpeed.getText().toString());
        assertReceived("GMM", "GPW", "GTI", "SPW9", "SPW1");
    }

    @Test
    public void damperStepsWithinRangeAndPickerSends() {
        unit.mode = 1;
        connect();
        // The two taps give one frame, SSM2, shown as 80%. Picker row 4 sends SSM5, shown as 20%.
        tap(activity.btnDamperUp);
        tap(activity.btnDamperDown);
        assertEquals("80%", activity.tvDamper.getText().toString());
        tap(row(picker(activity.tvDamper), 4));
        assertEquals("20%", activity.tvDamper.getText().toString());
        assertReceived("GMM", "GSM", "SSM2", "SSM5");
    }

    @Test
    public void tempoStepsWithinRangeAndPickerShowsRainbow() {
        unit.mode = 7;
        unit.tempo = 14;
        connect();
        // Tempo 14 gives one frame for the two taps, STI13, drawn as rainbow[14 - 13] =
        // rainbow[1]. Picker row 12 sends STI2, since 14 - 12 = 2.
        tap(activity.btnTempoUp);
        tap(activity.btnTempoDown);
        assertEquals(activity.rainbow[1], background(activity.tvTempo));
        RecyclerView list = picker(activity.tvTempo);
        assertEquals(activity.rainbow[12], background(row(list, 12)));
        tap(row(list, 12));
        assertEquals(activity.rainbow[12], background(activity.tvTempo));
        assertReceived("GMM", "GPW", "GTI", "STI13", "STI2");
    }

    @Test
    public void resetShowsWhileConnectedAndRereadsSpeedAndTempo() {
        // The reset item is hidden while disconnected and appears once a change has been made
        // while connected.
        assertFalse(activity.toolbar.getMenu().findItem(R.id.action_reset).isVisible());
        unit.mode = 6;
        connect();
        tap(activity.btnSpeedUp);
        assertTrue(activity.toolbar.getMenu().findItem(R.id.action_reset).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        // Waits for the frame count as well as the progress bar, because the reads of GPW and GTI
        // come after RST.
        waitFor(() -> unit.received.size() == 7 && activity.progressBar.getVisibility() != View.VISIBLE);
        assertReceived("GMM", "GPW", "GTI", "SPW4", "RST", "GPW", "GTI");
        assertEquals("35%", activity.tvSpeed.getText().toString());
    }

    @Test
    public void everyFrameSentAndReceivedIsLogged() {
        connect();
        tap(activity.btnDay);
        // Each frame sent is logged as its bytes in hex followed by its text in brackets, and each
        // reply as a row of hex bytes. Four exchanges give eight rows.
        String[] expected = {"23 47 4D 4D  (#GMM)", "00 ", "23 53 4D 4D 36  (#SMM6)", "2A ",
                "23 47 50 57  (#GPW)", "03 ", "23 47 54 49  (#GTI)", "07 "};
        assertEquals(expected.length, activity.logAdapter.getItemCount());
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], ((TextView) row(activity.rvLog, i)).getText().toString());
    }

    @Test
    public void droppedLinkShowsLossAndTapConnectsAgain() {
        connect();
        // When the unit drops the link, the mode buttons are disabled and the lost-link toast
        // appears. The next tap connects again, sending a second GMM.
        unit.drop();
        waitFor(() -> !activity.btnOff.isEnabled());
        assertEquals("Связь с устройством потеряна", ShadowToast.getTextOfLatestToast());
        tapDevice();
        assertTrue(activity.btnOff.isEnabled());
        assertReceived("GMM", "GMM");
    }

    @Test
    public void exitFinishesTheTask() {
        // The exit menu item finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }
}
