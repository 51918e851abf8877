package ru.dravotro.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the zone map dialog's back button by id; a missing view or wrong type throws during binding.
 */
public class TariffMapZoneDialog_ViewBinding implements Unbinder {
  private TariffMapZoneDialog target;

  @UiThread
  public TariffMapZoneDialog_ViewBinding(TariffMapZoneDialog target, View source) {
    this.target = target;

    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TariffMapZoneDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
  }
}
