/*
 * Wires the views of a ChangePassActivity into its fields and clears them again. Each required id
 * is looked up in the given root view and stored in the field, cast to the widget type the field
 * needs. unbind undoes this once. It drops its own reference before nulling the fields, so the
 * binding cannot be reused.
 */
package ru.dravotro.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChangePassActivity_ViewBinding implements Unbinder {
    private ChangePassActivity target;

    @UiThread
    public ChangePassActivity_ViewBinding(ChangePassActivity target) {
        // The decor view is the root of the whole window, so every id in the activity's layout can
        // be found under it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChangePassActivity_ViewBinding(ChangePassActivity target, View source) {
        this.target = target;

        // focusThief is kept as a plain View, so no type check is made for it, unlike the fields
        // below.
        target.focusThief = Utils.findRequiredView(source, R.id.focus_thief, "field 'focusThief'");
        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'frameLayout'", FrameLayout.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.toolbarActionbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'toolbarActionbar'", Toolbar.class);
        target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", TextView.class);
        target.btnOk = Utils.findRequiredViewAsType(source, R.id.btnOk, "field 'btnOk'", TextView.class);
        target.tTextTitle = Utils.findRequiredViewAsType(source, R.id.tTextTitle, "field 'tTextTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangePassActivity target = this.target;
        // A null target means unbind already ran, so a second call throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.focusThief = null;
        target.frameLayout = null;
        target.toolbarTitle = null;
        target.toolbarActionbar = null;
        target.btnCancel = null;
        target.btnOk = null;
        target.tTextTitle = null;
    }
}
