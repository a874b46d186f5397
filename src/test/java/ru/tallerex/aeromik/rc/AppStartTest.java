/*
 * Checks MainActivity at launch. With Bluetooth on, it must show the disconnected state without
 * starting another activity. With Bluetooth off, it must keep asking to enable Bluetooth and
 * finish once the user refuses.
 */
package ru.tallerex.aeromik.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsDisconnectedStateWithHint() {
        // Bluetooth is switched on before launch so the screen does not ask to enable it; the last
        // assertion below relies on this.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity activity = Screens.launch();

        // Before any device is chosen, the screen shows the select_device prompt, hides the status
        // icon, disables the mode buttons and hides the speed selector.
        assertEquals(activity.getString(R.string.select_device), activity.tvDevice.getText().toString());
        assertEquals(View.INVISIBLE, activity.statusIcon.getVisibility());
        assertTrue(!activity.btnDay.isEnabled() && !activity.btnOff.isEnabled());
        assertEquals(View.GONE, activity.llSpeedSelector.getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bluetoothOffAsksToEnableAndRefusalLeaves() {
        // No setEnabled call here, so the adapter stays off at launch and the screen must request
        // ACTION_REQUEST_ENABLE.
        MainActivity activity = Screens.launch();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // an OK while Bluetooth is still off runs the start again, which asks again
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertFalse(activity.isFinishing());

        // Cancelling the second request must show the bt_not_enabled_leaving toast and finish the
        // activity.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());

        assertEquals(activity.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
