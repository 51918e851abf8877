/*
 * Binds InviteScreen1's tText to the EditText with id tText under the given view.
 * findRequiredViewAsType throws if that view is missing or has another type.
 */
package ru.dravotro.share.mvp.invite;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dravotro.share.R;

public class InviteScreen1_ViewBinding implements Unbinder {
    private InviteScreen1 target;

    @UiThread
    public InviteScreen1_ViewBinding(InviteScreen1 target, View source) {
        this.target = target;

        target.tText = Utils.findRequiredViewAsType(source, R.id.tText, "field 'tText'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InviteScreen1 target = this.target;
        // unbind may run only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tText = null;
    }
}
