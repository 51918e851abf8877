/*
 * Lets the user enter an SMS confirmation code after logging in, and send the code again. The code
 * is checked locally and sent to the repository. On success the activity resets the App's API and
 * closes; on error it shows a message next to the SMS text. A 40-second countdown hides the resend
 * button; resending logs in again with the stored credentials and saves the new session.
 * verificationInAction stops a second check from starting while one is running.
 */
package ru.dravotro.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alimuzaffar.lib.pin.PinEntryEditText;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import ru.dravotro.share.api.CheckCodeAns;
import ru.dravotro.share.api.LoginAns;
import ru.dravotro.share.data.repo.Repository;
import ru.dravotro.share.utils.SharedHelper;

import timber.log.Timber;

public class TelephoneCodeActivity extends SwipeBackActivity {

  public static int RESEND_CODE = 455;
  private TextView mSmsTextView;
  private Button mSmsCodeButtonSend;
  private Button mSendSmsAgain;
  private PinEntryEditText mSmsCodeField;
  private ProgressBar mProgressView;
  /**
   * True from the moment a check is sent until either result callback runs; attemptVerification
   * returns early while it is set.
   */
  private boolean verificationInAction;
  private TextView mSmsTimer;
  private Repository repository;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_telephone_code);
    mSmsTextView = findViewById(R.id.tv_sms_login);
    mSmsTimer = findViewById(R.id.tv_timer_countdown);
    mSmsCodeButtonSend = findViewById(R.id.bt_sms_code_auth);
    mSendSmsAgain = findViewById(R.id.bt_send_again);
    mProgressView = findViewById(R.id.sms_progress);
    mSmsCodeField = findViewById(R.id.et_sms_code_field);
    repository = ((App) getApplicationContext()).getRepo();

    mSmsCodeButtonSend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        attemptVerification();
      }
    });
    mSendSmsAgain.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        resendSms();
      }
    });
    mSmsCodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Any editor action counts once the field holds exactly four characters, so a complete
        // code can be submitted without the done key.
        if (id == EditorInfo.IME_ACTION_DONE || isCodeValid(mSmsCodeField.getText().toString())) {
          attemptVerification();
          return true;
        }
        return false;
      }
    });
    // The countdown starts as soon as the screen opens, so resend stays hidden for the first 40
    // seconds.
    startCountdown();
    KeyboardUtils.openKeyboard(this, mSmsCodeField);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Timber.d("onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
    super.onActivityResult(requestCode, resultCode, data);
    // Closes this screen as well when the login activity it started reports success.
    if (requestCode == LoginActivity.REQ_CODE && resultCode == RESULT_OK) {
       finish();
    }
  }

  private void startCountdown() {
    mSmsTimer.setVisibility(View.VISIBLE);
    mSendSmsAgain.setVisibility(View.GONE);
    final String sendAgain = getString(R.string.time_before_send);
    // Ticks every second for 40 seconds. Integer division truncates the seconds, so 39500 ms left
    // shows as 39.
    new CountDownTimer(40000, 1000) {
      public void onTick(long millisUntilFinished) {
        mSmsTimer.setText(sendAgain + " " + millisUntilFinished / 1000);
      }

      public void onFinish() {
        mSmsTimer.setVisibility(View.GONE);
        mSendSmsAgain.setVisibility(View.VISIBLE);
      }
    }.start();
  }

  private void onSuccessVerification(Object o) {
    Timber.d("onSuccessVerification() called with: o = [" + o + "]");
    showProgress(false);
    verificationInAction = false;
    // Only a CheckCodeAns result closes the screen; any other type just hides the progress and
    // leaves the screen open.
    if (o instanceof CheckCodeAns) {
      ((App) getApplicationContext()).resetApi();
      finish();
    }

  }

  private void onErrorVerification(Object o) {
    Timber.d("onErrorVerification() called with: o = [" + o + "]");
    showProgress(false);
    verificationInAction = false;
    // The error object must be a String or null; null or empty falls back to the generic
    // login-failed text.
    String errorMessage = (String) o;
    if (errorMessage == null || errorMessage.isEmpty()) {
      mSmsTextView.setError(getString(R.string.error_login_failed));
    } else {
      mSmsTextView.setError(errorMessage);
    }
    mSmsCodeField.requestFocus();
  }

  /**
   * Reads the login and password saved under "user_login" and "user_password"; either is null if
   * it was never saved. The countdown restarts at once, whatever the result.
   */
  void resendSms() {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    String login = sp.getString("user_login", null);
    String password = sp.getString("user_password", null);
    repository.userSmsLogin(login, password, this::onSuccessResend, this::onErrorResend);
    startCountdown();
  }

  private void onSuccessResend(Object o) {
    Timber.d("onSuccessResend() called with: o = [" + o + "]");
    showProgress(false);
    verificationInAction = false;
    if (o instanceof LoginAns) {
      LoginAns loginAns = (LoginAns) o;
      String sessionId = loginAns.getSessionId();
      // The new session is saved before resetApi, so the API is reset after the session has
      // changed.
      SharedHelper.INSTANCE.saveSession(sessionId);
      Toast.makeText(getApplicationContext(), R.string.message_sms_sent, Toast.LENGTH_SHORT).show();
      ((App) getApplicationContext()).resetApi();
      repository = ((App) getApplicationContext()).getRepo();
    }
  }

  private void onErrorResend(Object o) {
    Timber.d("onErrorResend() called with: o = [" + o + "]");
    // The error object is cast to CharSequence, so it must be text.
    Toast.makeText(getApplicationContext(), (CharSequence) o, Toast.LENGTH_SHORT).show();
  }

  private void attemptVerification() {
    KeyboardUtils.closeKeyboard(this, mSmsCodeField);
    // The keyboard is closed even when a check is already running.
    if (verificationInAction) return;
    mSmsTextView.setError(null);
    String code = mSmsCodeField.getText().toString();
    Timber.d("attemptVerification() called with: code = [" + code + "]");
    boolean cancel = false;
    View focusView = null;
    if (!isCodeValid(code)) {
      mSmsCodeField.setError(getString(R.string.error_invalid_password));
      focusView = mSmsCodeField;
      cancel = true;
    }
    // This check runs after the length check, so an empty field shows "required" rather than
    // "invalid"; for example, "" fails both and ends with the required message, while "123" gets
    // only the invalid-code message.
    if (TextUtils.isEmpty(code)) {
      mSmsCodeField.setError(getString(R.string.error_field_required));
      focusView = mSmsCodeField;
      cancel = true;
    }
    if (cancel) {
      focusView.requestFocus();
      KeyboardUtils.openKeyboard(this, mSmsCodeField);
    } else {
      showProgress(true);
      verificationInAction = true;
      repository.verifyCode(code, this::onSuccessVerification, this::onErrorVerification);
    }
  }

  /**
   * Only the length is checked: any four characters, digits or not, pass.
   */
  private boolean isCodeValid(String code) {
    return code.length() == 4;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  private void showProgress(final boolean show) {
    int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
    mSmsCodeField.setVisibility(show ? View.GONE : View.VISIBLE);
    mSmsCodeField.animate().setDuration(shortAnimTime).alpha(
            show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                mSmsCodeField.setVisibility(show ? View.GONE : View.VISIBLE);
              }
            });
    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    mProgressView.animate().setDuration(shortAnimTime).alpha(
            show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
              }
            });
  }

  @Override
  public void onBackPressed() {
    Log.d("Telephone code activity", "Cancelled");
    // Cancelling reports RESULT_CANCELED to the caller before the slide-out transition.
    setResult(RESULT_CANCELED);
    finish();
    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void setupActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }
}
