/*
 * Connects the seven @BindView fields of TariffListDialog to views of the inflated layout by id,
 * and sets them back to null on unbind. ButterKnife.bind in TariffListDialog.onCreateView makes an
 * instance of this class, and the dialog keeps it as its unbinder.
 */
package ru.dravotro.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TariffListDialog_ViewBinding implements Unbinder {
  private TariffListDialog target;

  @UiThread
  public TariffListDialog_ViewBinding(TariffListDialog target, View source) {
    this.target = target;

    // A missing view, or one of another type, makes the lookup throw with the field's name in the
    // message.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", Button.class);
    target.btnSelect = Utils.findRequiredViewAsType(source, R.id.btnSelect, "field 'btnSelect'", Button.class);
    target.tNumber = Utils.findRequiredViewAsType(source, R.id.tNumber, "field 'tNumber'", TextView.class);
    target.tDecription = Utils.findRequiredViewAsType(source, R.id.tDecription, "field 'tDecription'", TextView.class);
    target.tPetrol = Utils.findRequiredViewAsType(source, R.id.tPetrol, "field 'tPetrol'", TextView.class);
    target.tAddress = Utils.findRequiredViewAsType(source, R.id.tAddress, "field 'tAddress'", TextView.class);
    // The layout id recyclerView fills the field named mRecyclerView, so field and id names need
    // not match.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TariffListDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind hit the exception above.
    this.target = null;

    target.btnBack = null;
    target.btnSelect = null;
    target.tNumber = null;
    target.tDecription = null;
    target.tPetrol = null;
    target.tAddress = null;
    target.mRecyclerView = null;
  }
}
