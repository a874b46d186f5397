/*
 * Fills the @BindView fields of MainActivity from a view tree and clears them again. The
 * one-argument constructor looks views up in the activity window's decor view; the two-argument
 * one takes any root, finds each of the 26 fields by its id and casts it to the field's type.
 * unbind drops the activity reference first and then sets every field to null, so a second call
 * sees null and throws.
 */
package ru.tallerex.aeromik.rc;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the window's root and holds everything setContentView inflated, so this
    // constructor must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing or the view has
    // another class; the quoted field name goes into that message.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_spinner, "field 'progressBar'", ProgressBar.class);
    target.tvDevice = Utils.findRequiredViewAsType(source, R.id.tvDevice, "field 'tvDevice'", TextView.class);
    // The id and the field name differ here: linearLayout11 fills btnDevice, just as linearLayout1
    // to linearLayout3 fill the three selectors below.
    target.btnDevice = Utils.findRequiredViewAsType(source, R.id.linearLayout11, "field 'btnDevice'", LinearLayout.class);
    target.statusIcon = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusIcon'", ImageView.class);
    target.ivSwitchOff = Utils.findRequiredViewAsType(source, R.id.ivSwitchOff, "field 'ivSwitchOff'", ImageView.class);
    target.btnOff = Utils.findRequiredViewAsType(source, R.id.btnOff, "field 'btnOff'", LinearLayout.class);
    target.btnDay = Utils.findRequiredViewAsType(source, R.id.btnDay, "field 'btnDay'", LinearLayout.class);
    target.btnDamper = Utils.findRequiredViewAsType(source, R.id.btnDamper, "field 'btnDamper'", LinearLayout.class);
    target.btnNight = Utils.findRequiredViewAsType(source, R.id.btnNight, "field 'btnNight'", LinearLayout.class);
    // The three markers are kept as plain View, so no cast is checked for them.
    target.view1 = Utils.findRequiredView(source, R.id.tab1, "field 'view1'");
    target.view2 = Utils.findRequiredView(source, R.id.tab2, "field 'view2'");
    target.view3 = Utils.findRequiredView(source, R.id.tab3, "field 'view3'");
    target.llSpeedSelector = Utils.findRequiredViewAsType(source, R.id.linearLayout1, "field 'llSpeedSelector'", LinearLayout.class);
    target.llDamperSelector = Utils.findRequiredViewAsType(source, R.id.linearLayout2, "field 'llDamperSelector'", LinearLayout.class);
    target.llTempoSelector = Utils.findRequiredViewAsType(source, R.id.linearLayout3, "field 'llTempoSelector'", LinearLayout.class);
    target.btnSpeedDown = Utils.findRequiredViewAsType(source, R.id.btnSpeedDown, "field 'btnSpeedDown'", Button.class);
    target.btnSpeedUp = Utils.findRequiredViewAsType(source, R.id.btnSpeedUp, "field 'btnSpeedUp'", Button.class);
    target.btnDamperDown = Utils.findRequiredViewAsType(source, R.id.btnDamperDown, "field 'btnDamperDown'", Button.class);
    target.btnDamperUp = Utils.findRequiredViewAsType(source, R.id.btnDamperUp, "field 'btnDamperUp'", Button.class);
    target.btnTempoDown = Utils.findRequiredViewAsType(source, R.id.btnTempoDown, "field 'btnTempoDown'", Button.class);
    target.btnTempoUp = Utils.findRequiredViewAsType(source, R.id.btnTempoUp, "field 'btnTempoUp'", Button.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tvSpeed, "field 'tvSpeed'", TextView.class);
    target.tvDamper = Utils.findRequiredViewAsType(source, R.id.tvDamper, "field 'tvDamper'", TextView.class);
    target.tvTempo = Utils.findRequiredViewAsType(source, R.id.tvTempo, "field 'tvTempo'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvLog = Utils.findRequiredViewAsType(source, R.id.log_table, "field 'rvLog'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind fails here, since the first one set target to null before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field leaves the activity holding no view references after unbind.
    target.progressBar = null;
    target.tvDevice = null;
    target.btnDevice = null;
    target.statusIcon = null;
    target.ivSwitchOff = null;
    target.btnOff = null;
    target.btnDay = null;
    target.btnDamper = null;
    target.btnNight = null;
    target.view1 = null;
    target.view2 = null;
    target.view3 = null;
    target.llSpeedSelector = null;
    target.llDamperSelector = null;
    target.llTempoSelector = null;
    target.btnSpeedDown = null;
    target.btnSpeedUp = null;
    target.btnDamperDown = null;
    target.btnDamperUp = null;
    target.btnTempoDown = null;
    target.btnTempoUp = null;
    target.tvSpeed = null;
    target.tvDamper = null;
    target.tvTempo = null;
    target.toolbar = null;
    target.rvLog = null;
  }
}
