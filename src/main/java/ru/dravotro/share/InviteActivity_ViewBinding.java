/*
 * Binds six views of an InviteActivity into its fields by resource id and clears them again on
 * unbind. The one-argument constructor uses the activity window's decor view as the root to
 * search; the two-argument form takes any root view. Each lookup is a required one, and the text
 * names the field being bound. unbind nulls the stored target before clearing each field, so a
 * second call finds no target and throws IllegalStateException.
 */
package ru.dravotro.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;

public class InviteActivity_ViewBinding implements Unbinder {
  private InviteActivity target;

  @UiThread
  public InviteActivity_ViewBinding(InviteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteActivity_ViewBinding(InviteActivity target, View source) {
    this.target = target;

    // Each field is cast to the type given here, so a layout view of a different type fails at
    // binding time rather than on later use.
    target.toolbarTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.focusThief = butterknife.internal.Utils.findRequiredView(source, R.id.focus_thief, "field 'focusThief'");
    target.frameLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'frameLayout'", FrameLayout.class);
    target.btnCancel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", TextView.class);
    target.btnOk = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnOk, "field 'btnOk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.toolbar = null;
    target.focusThief = null;
    target.frameLayout = null;
    target.btnCancel = null;
    target.btnOk = null;
  }
}
