/*
 * Binds DocsComponent's tTitle, tComment and tPictures to child views found by id, and clears them
 * on unbind. findRequiredViewAsType throws if a view is missing or has the wrong type.
 */
package ru.dravotro.share.ui.components;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dravotro.share.R;

public class DocsComponent_ViewBinding implements Unbinder {
  private DocsComponent target;

  @UiThread
  public DocsComponent_ViewBinding(DocsComponent target) {
    // Uses the component itself as the root to search for its views.
    this(target, target);
  }

  @UiThread
  public DocsComponent_ViewBinding(DocsComponent target, View source) {
    this.target = target;

    target.tTitle = Utils.findRequiredViewAsType(source, R.id.tTitle, "field 'tTitle'", TextView.class);
    target.tComment = Utils.findRequiredViewAsType(source, R.id.tComment, "field 'tComment'", TextView.class);
    target.tPictures = Utils.findRequiredViewAsType(source, R.id.tPictures, "field 'tPictures'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocsComponent target = this.target;
    // Calling unbind a second time throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tTitle = null;
    target.tComment = null;
    target.tPictures = null;
  }
}
