/*
 * Binds TextBlock's two text fields by looking up their ids in the source view, and clears them on
 * unbind. The lookup throws if a view is missing or has the wrong type.
 */
package ru.dravotro.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

public class TextBlock_ViewBinding implements Unbinder {
  private TextBlock target;

  @UiThread
  public TextBlock_ViewBinding(TextBlock target) {
    // Uses the target itself as the source, so the ids are looked up among its own children.
    this(target, target);
  }

  @UiThread
  public TextBlock_ViewBinding(TextBlock target, View source) {
    this.target = target;

    target.tText1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tText1, "field 'tText1'", TextView.class);
    target.tText2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tText2, "field 'tText2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextBlock target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tText1 = null;
    target.tText2 = null;
  }
}
