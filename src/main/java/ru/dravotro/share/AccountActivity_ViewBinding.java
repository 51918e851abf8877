/*
 * Fills AccountActivity's annotated view fields with views found under a given root, and clears
 * them on unbind. The one-argument constructor uses the activity's decor view as the root. The
 * two-argument one looks up each id and casts it to the field's type, and ButterKnife's Utils
 * throw an exception naming the field when a view is missing. unbind works once: it drops the
 * target reference first, so a second call throws IllegalStateException.
 */
package ru.dravotro.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity target;

  @UiThread
  public AccountActivity_ViewBinding(AccountActivity target) {
    // The decor view is the window's root, so every id from the content layout can be found under
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountActivity_ViewBinding(AccountActivity target, View source) {
    this.target = target;

    // focusThief is looked up as a plain View; every other field is also cast to its declared
    // class.
    target.focusThief = Utils.findRequiredView(source, R.id.focus_thief, "field 'focusThief'");
    target.tUserName = Utils.findRequiredViewAsType(source, R.id.tUserName, "field 'tUserName'", TextView.class);
    target.tPhone = Utils.findRequiredViewAsType(source, R.id.tPhone, "field 'tPhone'", TextView.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'lastName'", LinearLayout.class);
    target.emailField = Utils.findRequiredViewAsType(source, R.id.emailField, "field 'emailField'", TextView.class);
    target.editEmailField = Utils.findRequiredViewAsType(source, R.id.editEmailField, "field 'editEmailField'", EditText.class);
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.emailLayout, "field 'emailLayout'", LinearLayout.class);
    target.accStatus = Utils.findRequiredViewAsType(source, R.id.acc_status, "field 'accStatus'", TextView.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", LinearLayout.class);
    target.accBankName = Utils.findRequiredViewAsType(source, R.id.acc_bank_name, "field 'accBankName'", TextView.class);
    target.balance = Utils.findRequiredViewAsType(source, R.id.balance, "field 'balance'", LinearLayout.class);
    target.addEmail = Utils.findRequiredViewAsType(source, R.id.addEmail, "field 'addEmail'", Button.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.docsLayout = Utils.findRequiredViewAsType(source, R.id.docsLayout, "field 'docsLayout'", LinearLayout.class);
    target.docsMainLayout = Utils.findRequiredViewAsType(source, R.id.docsMainLayout, "field 'docsMainLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before clearing fields is what makes the guard above catch repeated
    // calls.
    this.target = null;

    // After this, the activity's view fields are null, and the views are no longer held through
    // them.
    target.focusThief = null;
    target.tUserName = null;
    target.tPhone = null;
    target.lastName = null;
    target.emailField = null;
    target.editEmailField = null;
    target.emailLayout = null;
    target.accStatus = null;
    target.state = null;
    target.accBankName = null;
    target.balance = null;
    target.addEmail = null;
    target.scrollView = null;
    target.docsLayout = null;
    target.docsMainLayout = null;
  }
}
