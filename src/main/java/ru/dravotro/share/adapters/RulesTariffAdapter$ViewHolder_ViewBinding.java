/*
 * Binds the two text views of a RulesTariffAdapter row into its ViewHolder. On unbind it clears
 * both fields and its own target reference.
 */
package ru.dravotro.share.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dravotro.share.R;

public class RulesTariffAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RulesTariffAdapter.ViewHolder target;

  @UiThread
  public RulesTariffAdapter$ViewHolder_ViewBinding(RulesTariffAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row lacks that id or the view found is not a TextView, so the
    // tariff_item layout must keep both ids.
    target.ruleText = Utils.findRequiredViewAsType(source, R.id.rule_text, "field 'ruleText'", TextView.class);
    target.ruleValue = Utils.findRequiredViewAsType(source, R.id.rule_value, "field 'ruleValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RulesTariffAdapter.ViewHolder target = this.target;
    // A second unbind throws here, because the first one nulls target just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ruleText = null;
    target.ruleValue = null;
  }
}
