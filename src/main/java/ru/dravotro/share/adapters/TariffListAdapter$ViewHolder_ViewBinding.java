/*
 * Binds a TariffListAdapter row's radio button, cost text and info icon into its ViewHolder. On
 * unbind it nulls those three fields and drops the target.
 */
package ru.dravotro.share.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dravotro.share.R;

public class TariffListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TariffListAdapter.ViewHolder target;

  @UiThread
  public TariffListAdapter$ViewHolder_ViewBinding(TariffListAdapter.ViewHolder target, View source) {
    this.target = target;

    // The row must contain tariff_name as a RadioButton, tariff_value as a TextView and infoIcon
    // as an ImageView. Any missing or mistyped view makes construction throw.
    target.tariffName = Utils.findRequiredViewAsType(source, R.id.tariff_name, "field 'tariffName'", RadioButton.class);
    target.tariffValue = Utils.findRequiredViewAsType(source, R.id.tariff_value, "field 'tariffValue'", TextView.class);
    target.infoIcon = Utils.findRequiredViewAsType(source, R.id.infoIcon, "field 'infoIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TariffListAdapter.ViewHolder target = this.target;
    // Guards against a second unbind, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tariffName = null;
    target.tariffValue = null;
    target.infoIcon = null;
  }
}
