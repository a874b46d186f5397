/*
 * Binds DevicesActivity.rvDevice to the RecyclerView with id device_table, looked up in the
 * activity's decor view by default or in a given view, and fails if that view is missing or of
 * another type. unbind clears both the field and the target, so a second unbind throws
 * IllegalStateException.
 */
package ru.tallerex.aeromik.rc;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DevicesActivity_ViewBinding implements Unbinder {
  private DevicesActivity target;

  @UiThread
  public DevicesActivity_ViewBinding(DevicesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DevicesActivity_ViewBinding(DevicesActivity target, View source) {
    this.target = target;

    target.rvDevice = Utils.findRequiredViewAsType(source, R.id.device_table, "field 'rvDevice'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DevicesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDevice = null;
  }
}
