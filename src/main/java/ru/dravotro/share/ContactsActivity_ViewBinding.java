/*
 * Wires the five support-contact TextViews of a ContactsActivity into its fields and clears them
 * again. The constructor looks up each required id under the given root, using the window's decor
 * view when no root is passed. unbind runs once: it drops its own reference and then nulls each
 * field.
 */
package ru.dravotro.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ContactsActivity_ViewBinding implements Unbinder {
    private ContactsActivity target;

    @UiThread
    public ContactsActivity_ViewBinding(ContactsActivity target) {
        // Searching from the decor view covers every view in the activity's window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ContactsActivity_ViewBinding(ContactsActivity target, View source) {
        this.target = target;

        target.tEmailSupport = Utils.findRequiredViewAsType(source, R.id.tEmailSupport, "field 'tEmailSupport'", TextView.class);
        target.tPhoneSupport = Utils.findRequiredViewAsType(source, R.id.tPhoneSupport, "field 'tPhoneSupport'", TextView.class);
        target.tSiteHelp = Utils.findRequiredViewAsType(source, R.id.tSiteHelp, "field 'tSiteHelp'", TextView.class);
        target.tRequisites = Utils.findRequiredViewAsType(source, R.id.tRequisites, "field 'tRequisites'", TextView.class);
        target.tAdress = Utils.findRequiredViewAsType(source, R.id.tAdress, "field 'tAdress'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactsActivity target = this.target;
        // A null target means unbind already ran, so a repeated call throws instead of silently
        // passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tEmailSupport = null;
        target.tPhoneSupport = null;
        target.tSiteHelp = null;
        target.tRequisites = null;
        target.tAdress = null;
    }
}
