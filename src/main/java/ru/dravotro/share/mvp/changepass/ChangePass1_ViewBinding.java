/*
 * Connects a ChangePass1 fragment's tText field to the EditText with id tText in its layout, and
 * clears the field again on unbind. findRequiredViewAsType fails during binding if that view is
 * missing or has another type.
 */
package ru.dravotro.share.mvp.changepass;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dravotro.share.R;

public class ChangePass1_ViewBinding implements Unbinder {
    private ChangePass1 target;

    @UiThread
    public ChangePass1_ViewBinding(ChangePass1 target, View source) {
        this.target = target;

        target.tText = Utils.findRequiredViewAsType(source, R.id.tText, "field 'tText'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangePass1 target = this.target;
        // unbind may run only once: the target is cleared first, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tText = null;
    }
}
