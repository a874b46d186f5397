/*
 * Ends the whole app as soon as it is created: it finishes the activities in its task with the
 * same affinity, runs am force-stop on its own package, and sends signal 9 to its own process. It
 * then calls System.exit and killProcess in case the earlier steps return.
 */
package ru.tallerex.aeromik.rc;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;

public class DummyActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finishAffinity();
        try {
            Runtime.getRuntime().exec("am force-stop ru.tallerex.aeromik.rc");
        } catch (IOException e) {
            Log.e("DummyActivity", e.getMessage());
        }
        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
        System.exit(1);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
