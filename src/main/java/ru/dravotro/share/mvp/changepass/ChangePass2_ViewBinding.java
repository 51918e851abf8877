/*
 * Attaches a ChangePass2 fragment's two password EditTexts, by ids tPass and tPassRepeat, and
 * clears both on unbind. Each lookup fails during binding if its view is missing or has a
 * different type, rather than later in the presenter.
 */
package ru.dravotro.share.mvp.changepass;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.dravotro.share.R;

public class ChangePass2_ViewBinding implements Unbinder {
    private ChangePass2 target;

    @UiThread
    public ChangePass2_ViewBinding(ChangePass2 target, View source) {
        this.target = target;

        target.tPass = Utils.findRequiredViewAsType(source, R.id.tPass, "field 'tPass'", EditText.class);
        target.tPassRepeat = Utils.findRequiredViewAsType(source, R.id.tPassRepeat, "field 'tPassRepeat'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangePass2 target = this.target;
        // unbind may run only once: the target is cleared first, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tPass = null;
        target.tPassRepeat = null;
    }
}
