/*
 * Launches the app under Robolectric with Bluetooth enabled and one paired VentilationUnit, then
 * prints the main screen's visible view tree and its visible toolbar menu titles. The unit is
 * created before the launch so it is already bonded when the activity starts, and it is stopped at
 * the end so its listener thread exits.
 */
package ru.tallerex.aeromik.rc;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ventilation.VentilationUnit;

/**
 * Not a test: starts the app as Android would, with Bluetooth on and the stand-in unit paired,
 * and prints what the main screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        VentilationUnit unit = new VentilationUnit("AEROMIK-01", "00:11:22:33:44:01");
        MainActivity activity = Screens.launch();
        System.out.println("Paired: " + unit.device.getName() + " " + unit.device.getAddress());
        print(activity.findViewById(android.R.id.content), "");
        android.view.Menu menu = activity.toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                System.out.println("menu \"" + menu.getItem(i).getTitle() + "\"");
        // Interrupts and joins the unit's listener thread before the test ends.
        unit.stop();
    }

    /**
     * Depth-first walk. A hidden view is skipped along with its whole subtree. A view with neither
     * an id nor text prints nothing, and its children keep the parent's indent. So only printed
     * views add a two-space level.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!name.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + name + text + (view.isEnabled() ? "" : " (disabled)"));
            indent += "  ";
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
