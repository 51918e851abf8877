/*
 * Connects each @BindView field of TariffInfoDialog to the view with the matching id in the
 * inflated layout, and clears those fields again on unbind. ButterKnife.bind in
 * TariffInfoDialog.onCreateView creates an instance of this class and returns it as the Unbinder
 * that the dialog keeps in its unbinder field.
 */
package ru.dravotro.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TariffInfoDialog_ViewBinding implements Unbinder {
  /**
   * The dialog whose fields are bound; it becomes null after unbind, which is how a repeated
   * unbind is detected.
   */
  private TariffInfoDialog target;

  @UiThread
  public TariffInfoDialog_ViewBinding(TariffInfoDialog target, View source) {
    this.target = target;

    // Each lookup requires a view of the given type with that id in source; otherwise it throws
    // with the field named in the message, for example field 'tCostTitle'.
    target.tCostTitle = Utils.findRequiredViewAsType(source, R.id.tCostTitle, "field 'tCostTitle'", TextView.class);
    target.layoutMain = Utils.findRequiredViewAsType(source, R.id.layoutMain, "field 'layoutMain'", LinearLayout.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", Button.class);
    target.btnSelect = Utils.findRequiredViewAsType(source, R.id.btnSelect, "field 'btnSelect'", Button.class);
    target.tTitleTariff = Utils.findRequiredViewAsType(source, R.id.tTitleTariff, "field 'tTitleTariff'", TextView.class);
    target.tCost = Utils.findRequiredViewAsType(source, R.id.tCost, "field 'tCost'", TextView.class);
    target.tRentTime = Utils.findRequiredViewAsType(source, R.id.tRentTime, "field 'tRentTime'", TextView.class);
    target.tComment = Utils.findRequiredViewAsType(source, R.id.tComment, "field 'tComment'", TextView.class);
    // The layout id m_recycler_view fills the field mRecyclerView, so field and id names need not
    // match.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.m_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mZone = Utils.findRequiredViewAsType(source, R.id.mZone, "field 'mZone'", RelativeLayout.class);
    target.mZoneTitle = Utils.findRequiredViewAsType(source, R.id.mZoneTitle, "field 'mZoneTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TariffInfoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so a second call fails the null check
    // above.
    this.target = null;

    target.tCostTitle = null;
    target.layoutMain = null;
    target.btnBack = null;
    target.btnSelect = null;
    target.tTitleTariff = null;
    target.tCost = null;
    target.tRentTime = null;
    target.tComment = null;
    target.mRecyclerView = null;
    target.mZone = null;
    target.mZoneTitle = null;
  }
}
