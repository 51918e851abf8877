/*
 * Shows the act text for one reservation, whose id comes from the "idreserv" intent extra, and
 * signs it through Repository when the agree button is pressed. The caller learns the outcome from
 * the result code: RESULT_OK after a successful signing, RESULT_CANCELED when the id is missing or
 * the user confirms the refusal, and 2 when the user picks the neutral dialog button. Back and the
 * action bar's Up button both open the same confirmation dialog. showProgress swaps the text and
 * button for a spinner while the request runs.
 */
package ru.dravotro.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ru.dravotro.share.api.BaseAnswer;
import ru.dravotro.share.data.repo.Repository;
import ru.dravotro.share.utils.SharedHelper;

import timber.log.Timber;

public class SignActActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int REQ_CODE = 320;
    private Repository repository;

    /**
     * Reservation id sent to signAct; stays 0 if the activity has no intent.
     */
    int idreserv;

    // UI references.
    private TextView mActText;
    private Button mAgreeButton;
    private ProgressBar mSignProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_act);
        Intent intent = getIntent();

        if (intent != null) {
            // -1 marks a missing extra. finish() does not return from onCreate, so the rest of the
            // setup still runs before the activity closes.
            if (intent.getIntExtra("idreserv", -1) != -1) {
                idreserv = intent.getIntExtra("idreserv", -1);
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }

        // The cast requires the application class to be App.
        repository = ((App) getApplicationContext()).getRepo();

        mActText = findViewById(R.id.tv_act_text);

        // Without app info the text view keeps whatever the layout gives it.
        if (SharedHelper.INSTANCE.getAppInfo() != null) {
            mActText.setText(SharedHelper.INSTANCE.getAppInfo().act);
        }

        mAgreeButton = findViewById(R.id.bt_agree);
        mAgreeButton.setOnClickListener(this);
        mSignProgress = findViewById(R.id.sign_progress);

        setupActionBar();
    }

    @Override
    public void onBackPressed() {
        Log.d("Sign act activity", "Cancelled");
        AlertDialog.Builder builder;
        // On Lollipop and later the dialog uses the light Material dialog theme; older versions
        // get the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage("Вы действительно отказываетесь подписать акт?")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelActivity();
                    }
                })
                .setNeutralButton("Назад", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        returnBack();
                    }
                })
                .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Routing Up through onBackPressed gives it the same confirmation dialog.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void cancelActivity() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void returnBack() {
        // Code 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell this
        // choice from the other two outcomes.
        setResult(2);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_agree:
                showProgress(true);
                // The spinner is shown before the request; both callbacks hide it again.
                repository.signAct(idreserv, this::onSuccessSign, this::onErrorSign);
                break;
        }
    }

    private void onSuccessSign(Object o) {
        Timber.d("onSuccessSign() called with: o = [" + o + "]");
        showProgress(false);
        // Only a BaseAnswer reporting success closes the activity; any other answer restores the
        // form without a message.
        if (o instanceof BaseAnswer && ((BaseAnswer) o).isSuccessful()) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void onErrorSign(Object o) {
        Timber.d("onErrorSign() called with: o = [" + o + "]");
        showProgress(false);

        // The cast expects the error payload to be a String; null or empty falls back to the
        // generic message.
        String errorMessage = (String) o;

        if (errorMessage == null || errorMessage.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_login_failed), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // showing the back button in action bar
            actionBar.setDisplayHomeAsUpEnabled(true);
            // setting an icon on the action bar
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            // making the background color white
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
            // The app name is wrapped in a font tag, so the title renders grey.
            actionBar.setTitle(Html.fromHtml("<font color=\"grey\">" + getString(R.string.app_name) + "</font>"));
        }
    }

    /**
     * Shows the progress UI and hides the act text and the agree button.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Fade the views with the ViewPropertyAnimator APIs.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set at once and set again when the fade ends, and alpha fades to 0 or 1
        // over the system short animation time.
        mActText.setVisibility(show ? View.GONE : View.VISIBLE);
        mActText.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mActText.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mAgreeButton.setVisibility(show ? View.GONE : View.VISIBLE);
        mAgreeButton.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAgreeButton.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mSignProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        mSignProgress.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSignProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
