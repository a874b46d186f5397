/*
 * Main screen that turns taps and long presses into calls on the injected MainPresenter and
 * redraws itself when the presenter calls back through the IMainView methods. onCreate inflates
 * the layout, injects the presenter, binds the views and wires every listener, then binds itself
 * to the presenter and calls startup; onDestroy unbinds it again. The Bluetooth enable prompt and
 * the device list are both started for a result, and onActivityResult routes their outcome back to
 * the presenter by request code. Connection state is kept in isConnected, which decides whether
 * the reset menu item shows, while the switch methods set the mode markers and value selectors.
 */
package ru.tallerex.aeromik.rc;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import javax.inject.Inject;

public class MainActivity extends AppCompatActivity implements IMainView {
    private static final String TAG = "MainActivity";
    /**
     * Request codes for startActivityForResult; onActivityResult tells the Bluetooth enable prompt
     * (1) from the device list (2) by them.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_DEVICES_BT = 2;

    @BindView(R.id.progress_spinner)
    ProgressBar progressBar;
    /**
     * Bound to linearLayout11: a click asks the presenter to connect, a long press opens the
     * device list through onDevice.
     */
    @BindView(R.id.linearLayout11) // btnDevice
    LinearLayout btnDevice;
    @BindView(R.id.tvDevice)
    TextView tvDevice;
    @BindView(R.id.status)
    ImageView statusIcon;
    @BindView(R.id.ivSwitchOff)
    ImageView ivSwitchOff;
    @BindView(R.id.btnOff)
    LinearLayout btnOff;
    @BindView(R.id.btnDay)
    LinearLayout btnDay;
    @BindView(R.id.btnDamper)
    LinearLayout btnDamper;
    @BindView(R.id.btnNight)
    LinearLayout btnNight;
    /**
     * view1, view2 and view3 mark the active mode: switchDay shows view1, switchDamper shows view2
     * and switchNight shows view3.
     */
    @BindView(R.id.tab1)
    View view1;
    @BindView(R.id.tab2)
    View view2;
    @BindView(R.id.tab3)
    View view3;
    /**
     * The ids linearLayout1 to linearLayout3 hold the speed, damper and tempo selectors; hiding
     * them uses GONE, which removes them from the layout, unlike the INVISIBLE used for the
     * markers.
     */
    @BindView(R.id.linearLayout1) // llSpeedSelector
    LinearLayout llSpeedSelector;
    @BindView(R.id.linearLayout2) // llDamperSelector
    LinearLayout llDamperSelector;
    @BindView(R.id.linearLayout3) // llTempoSelector
    LinearLayout llTempoSelector;
    @BindView(R.id.btnSpeedDown)
    Button btnSpeedDown;
    @BindView(R.id.btnSpeedUp)
    Button btnSpeedUp;
    @BindView(R.id.btnDamperDown)
    Button btnDamperDown;
    @BindView(R.id.btnDamperUp)
    Button btnDamperUp;
    @BindView(R.id.btnTempoDown)
    Button btnTempoDown;
    @BindView(R.id.btnTempoUp)
    Button btnTempoUp;
    @BindView(R.id.tvSpeed)
    TextView tvSpeed;
    @BindView(R.id.tvDamper)
    TextView tvDamper;
    @BindView(R.id.tvTempo)
    TextView tvTempo;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.log_table)
    RecyclerView rvLog;

    @Inject MainPresenter mainPresenter;

    LogAdapter logAdapter;

    /**
     * Mirrors the last setConnected or setDisconnected call and decides whether the reset menu
     * item is visible.
     */
    boolean isConnected = false;
    int defaultColor;

    /**
     * Colours read from R.array.rainbow in onCreate; setTempo indexes it from the end, and the
     * values dialog receives the same array.
     */
    int[] rainbow;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Counterpart of the bindView call in onCreate.
        mainPresenter.unbindView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem reset = menu.findItem(R.id.action_reset);
        // Runs again after each invalidateOptionsMenu in setConnected and setDisconnected, so
        // reset shows only while connected.
        reset.setVisible(isConnected);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.action_devices:
                mainPresenter.onDevice();
                return true;

            case R.id.action_reset:
                mainPresenter.onReset();
                return true;

            // Exit goes through onBackPressed, so it closes the whole task rather than only this
            // activity.
            case R.id.action_exit:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The presenter is injected right after setContentView and before any listener can fire;
        // ButterKnife.bind then fills the @BindView fields from the inflated layout.
        AeromikApp.get(this).getAppComponent().inject(this);
        ButterKnife.bind(this);

        rainbow = getResources().getIntArray(R.array.rainbow);
        defaultColor = ContextCompat.getColor(this, R.color.selector_norma2);

        setSupportActionBar(toolbar);

        btnDevice.setOnClickListener((View v) -> mainPresenter.onConnect());
        btnDevice.setOnLongClickListener((View v) -> {
            mainPresenter.onDevice();
            return true;
        });
        btnOff.setOnClickListener((View v) -> mainPresenter.onSwitchOff());
        btnDay.setOnClickListener((View v) -> mainPresenter.onDayMode());
        btnDay.setOnLongClickListener((View v) -> {
            mainPresenter.onDayModeLong();
            return true;
        });
        btnDamper.setOnClickListener((View v) -> mainPresenter.onDamperMode());
        btnNight.setOnClickListener((View v) -> mainPresenter.onNightMode());
        btnNight.setOnLongClickListener((View v) -> {
            mainPresenter.onNightModeLong();
            return true;
        });

        btnSpeedUp.setOnClickListener((View v) -> mainPresenter.onSpeed(1));
        btnSpeedDown.setOnClickListener((View v) -> mainPresenter.onSpeed(-1));
        tvSpeed.setOnLongClickListener((View v) -> {
            mainPresenter.onSpeedLong();
            return true;
        });

        // Damper buttons send the opposite sign to speed and tempo: up sends -1 and down sends 1.
        btnDamperUp.setOnClickListener((View v) -> mainPresenter.onDamper(-1));
        btnDamperDown.setOnClickListener((View v) -> mainPresenter.onDamper(1));
        tvDamper.setOnLongClickListener((View v) -> {
            mainPresenter.onDamperLong();
            return true;
        });

        btnTempoUp.setOnClickListener((View v) -> mainPresenter.onTempo(1));
        btnTempoDown.setOnClickListener((View v) -> mainPresenter.onTempo(-1));
        tvTempo.setOnLongClickListener((View v) -> {
            mainPresenter.onTempoLong();
            return true;
        });

        // The presenter receives this view only after all listeners are wired, and startup follows
        // bindView so the presenter can already call back into the screen.
        mainPresenter.bindView(this);
        mainPresenter.startup();

        rvLog.setLayoutManager(new LinearLayoutManager(this));
        logAdapter = new LogAdapter();
        rvLog.setAdapter(logAdapter);
    }

    @Override
    public void onBackPressed() {
        // From Lollipop the task is finished and removed from recents directly; older versions
        // start DummyActivity with CLEAR_TASK and NEW_TASK, which clear this task, plus
        // EXCLUDE_FROM_RECENTS and NO_ANIMATION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            Intent intent = new Intent(this, DummyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }
    }

    @Override
    public void launchDevicesActivity(String deviceAddress) {
        Intent intent = new Intent(getApplicationContext(), DevicesActivity.class);
        intent.putExtra(DevicesActivity.EXTRA_DEVICE_ADDRESS, deviceAddress);
        // The current address goes in as an extra; the reply arrives in onActivityResult under
        // REQUEST_DEVICES_BT.
        startActivityForResult(intent, REQUEST_DEVICES_BT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            // If the user turns Bluetooth on, startup runs again; a refusal shows a toast and ends
            // the activity.
            if (resultCode == Activity.RESULT_OK) {
                mainPresenter.startup();
            } else {
                Log.d(TAG, "BT not enabled");
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        if (requestCode == REQUEST_DEVICES_BT) {
            // A chosen device comes back with RESULT_OK and its name and address extras; any other
            // result that still carries data only reports the deleted flag through onResume, and a
            // result without data is ignored.
            if (resultCode == Activity.RESULT_OK) {
                String address = data.getExtras().getString(DevicesActivity.EXTRA_DEVICE_ADDRESS);
                String name = data.getExtras().getString(DevicesActivity.EXTRA_DEVICE_NAME);

                mainPresenter.onChooseDevice(name, address);
            } else if (data != null){
                boolean deleted = data.getExtras().getBoolean(DevicesActivity.EXTRA_DEVICE_DELETED_MAIN);

                mainPresenter.onResume(deleted);
            }
        }
    }

    @Override
    public void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void setProgress(boolean on) {
        progressBar.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setLog(String message) {
        logAdapter.add(message);
    }

    @Override
    public void setDevice(String device) {
        // An empty name means no device: the hint text shows and the status dot is hidden. device
        // must not be null.
        boolean hint = device.isEmpty();
        tvDevice.setText(hint ? getString(R.string.select_device) : device);
        statusIcon.setVisibility(hint ? View.INVISIBLE : View.VISIBLE);
        // The status image must be a GradientDrawable shape for this cast; its fill is set to
        // color3, the same colour setDisconnected uses.
        GradientDrawable bgShape = (GradientDrawable) statusIcon.getDrawable();
        bgShape.setColor(ContextCompat.getColor(this, R.color.color3));
    }

    @Override
    public void setDisconnected() {
        ivSwitchOff.setImageResource(R.drawable.ic_power);
        btnOff.setEnabled(false);
        btnDay.setEnabled(false);
        btnDamper.setEnabled(false);
        btnNight.setEnabled(false);
        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        // Selectors are GONE and the four mode buttons disabled, so no mode or value command can
        // be started until setConnected.
        llSpeedSelector.setVisibility(View.GONE);
        llDamperSelector.setVisibility(View.GONE);
        llTempoSelector.setVisibility(View.GONE);

        GradientDrawable bgShape = (GradientDrawable) statusIcon.getDrawable();
        bgShape.setColor(ContextCompat.getColor(this, R.color.color3));

        isConnected = false;
        invalidateOptionsMenu();
    }

    /**
     * Enables the mode buttons and paints the status dot color1 but leaves markers and selectors
     * as they are; a later switch call decides which mode is shown.
     */
    @Override
    public void setConnected() {
        btnOff.setEnabled(true);
        btnDay.setEnabled(true);
        btnDamper.setEnabled(true);
        btnNight.setEnabled(true);

        GradientDrawable bgShape = (GradientDrawable) statusIcon.getDrawable();
        bgShape.setColor(ContextCompat.getColor(this, R.color.color1));

        isConnected = true;
        invalidateOptionsMenu();
    }

    @Override
    public void setStateSaved(boolean saved) {
        // Only the view1 and view3 markers change colour; view2 keeps its own background.
        view1.setBackgroundColor(saved
                ? ContextCompat.getColor(this, R.color.color1)
                : ContextCompat.getColor(this, R.color.color3));

        view3.setBackgroundColor(saved
                ? ContextCompat.getColor(this, R.color.color1)
                : ContextCompat.getColor(this, R.color.color3));
    }

    @Override
    public void switchOff(int offMode) {
        // offMode 1 shows the sleep icon, 2 the night icon and any other value the sun icon; every
        // marker and selector is hidden in all three cases.
        if (offMode == 1) {
            ivSwitchOff.setImageResource(R.drawable.ic_sleep);
        } else if (offMode == 2) {
            ivSwitchOff.setImageResource(R.drawable.ic_night);
        } else {
            ivSwitchOff.setImageResource(R.drawable.ic_sun);
        }
        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        llSpeedSelector.setVisibility(View.GONE);
        llDamperSelector.setVisibility(View.GONE);
        llTempoSelector.setVisibility(View.GONE);
    }

    @Override
    public void switchDay() {
        // Each switch method sets all six visibilities, so the result never depends on the mode
        // shown before. Day shows the speed and tempo selectors.
        ivSwitchOff.setImageResource(R.drawable.ic_power_off);
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        llSpeedSelector.setVisibility(View.VISIBLE);
        llDamperSelector.setVisibility(View.GONE);
        llTempoSelector.setVisibility(View.VISIBLE);
    }

    @Override
    public void switchDamper() {
        // Damper mode shows only the damper selector.
        ivSwitchOff.setImageResource(R.drawable.ic_power_off);
        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.VISIBLE);
        view3.setVisibility(View.INVISIBLE);
        llSpeedSelector.setVisibility(View.GONE);
        llDamperSelector.setVisibility(View.VISIBLE);
        llTempoSelector.setVisibility(View.GONE);
    }

    @Override
    public void switchNight() {
        // Night shows the same selectors as day but marks view3 instead of view1.
        ivSwitchOff.setImageResource(R.drawable.ic_power_off);
        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.VISIBLE);
        llSpeedSelector.setVisibility(View.VISIBLE);
        llDamperSelector.setVisibility(View.GONE);
        llTempoSelector.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSpeed(String speed) {
        tvSpeed.setText(speed);
    }

    @Override
    public void setDamper(String damper) {
        tvDamper.setText(damper);
    }

    @Override
    public void setTempo(int color) {
        // A colour index of 0 or more is read from the end of rainbow: 0 gives rainbow[13] and 13
        // gives rainbow[0]; a negative value restores defaultColor.
        if (color >= 0) {
            tvTempo.setBackgroundColor(rainbow[13 - color]);
        } else {
            tvTempo.setBackgroundColor(defaultColor);
        }
    }

    @Override
    public void showValuesDialog(int key, List<String> list) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated with no parent because the dialog supplies its own container.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_values, null);
        RecyclerView rvList = view.findViewById(R.id.itemList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        ValueAdapter adapter = new ValueAdapter(key, list, rainbow);
        rvList.setAdapter(adapter);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // A tap dismisses the dialog before reporting, and passes the same key back so the
        // presenter knows which list the position belongs to.
        adapter.setValueInterface(position -> {
            dialog.dismiss();
            mainPresenter.onChooseValue(key, position);
        });
        dialog.show();
    }

    @Override
    public void requestEnableBT() {
        // Shows the system prompt to turn Bluetooth on; the answer arrives in onActivityResult
        // under REQUEST_ENABLE_BT.
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }
}
