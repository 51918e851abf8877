/*
 * Shows one row per check entry from the cached app info, lets the user attach a picked photo to
 * any row, and counts down the remaining time from the intent. Picked image paths collect in a
 * shared list, and each row's button shows a small preview. The send menu item opens
 * SignActActivity with its REQ_CODE. When that screen returns OK or canceled, sendCavil
 * uploads the collected photos as JPEG multipart parts through the repository, and the activity
 * finishes with the same result. Back asks for confirmation before it finishes with
 * RESULT_CANCELED. showProgress swaps the list and timer for a progress bar.
 */
package ru.dravotro.share;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import ru.dravotro.share.adapters.CarCheckAdapter;
import ru.dravotro.share.api.BaseAnswer;
import ru.dravotro.share.api.CheckField;
import ru.dravotro.share.data.repo.Repository;
import ru.dravotro.share.utils.SharedHelper;

import timber.log.Timber;

public class CheckActivity extends SwipeBackActivity implements View.OnClickListener {

    public static final int REQ_CODE = 0x78;

    /**
     * Reservation id read from the "idreserv" extra and passed on to SignActActivity.
     */
    int idreserv;
    List<CheckField> mCheckData;
    TextView mTimerView;
    ProgressBar mSendProgress;
    ListView mCheckList;
    Long timeLeft;

    /**
     * Paths of every image picked, in pick order. Each pick appends, so picking twice for the same
     * row leaves two entries, and both are uploaded.
     */
    private ArrayList<ImageEntry> images;

    private static final int IMAGE_MAX_SIZE = 1000;
    /**
     * JPEG quality on the 0–100 scale that compressBitmap uses when it re-encodes photos for
     * upload.
     */
    private static final int JPEG_COMPRESSION = 70;

    /**
     * Handed to TedPermission. The click handler does not act in these callbacks; it checks
     * isGranted itself right after asking.
     */
    private PermissionListener permissionListener;

    /**
     * Kept so that a tap while a picker is still shown does not open a second one.
     */
    private TedBottomPicker tedBottomPicker;

    private Repository repository;

    static final int REQUEST_CODE_PICKER = 0xea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        Intent intent = getIntent();
        if (intent != null) {
            // -1 is the default for a missing extra. In that case the activity reports canceled
            // and finishes. finish does not return early, so the rest of onCreate still runs.
            if (intent.getIntExtra("idreserv", -1) != -1) {
                idreserv = intent.getIntExtra("idreserv", -1);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        };
        images = new ArrayList<>();
        repository = ((App) getApplication()).getRepo();
        // The rows come straight from the view list of the cached app info, one row per
        // CheckField.
        mCheckData = SharedHelper.INSTANCE.getAppInfo().view;
        mSendProgress = findViewById(R.id.check_progress);
        mCheckList = findViewById(R.id.check_list);
        mCheckList.setAdapter(new CarCheckAdapter(this, R.layout.item_check_car_condition, mCheckData) {

            @NonNull
            @Override
            public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Reuses a recycled row when one is given, and inflates a new row only when none
                // is.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_check_car_condition, parent, false);
                }
                final String title = getItem(position).getHead();
                final String desc = getItem(position).getText();
                final ImageButton imageButton = convertView.findViewById(R.id.bt_add_image);
                // The listener is replaced each time a row is bound, so it always captures the
                // current row's button for the preview.
                imageButton.setOnClickListener(v -> {

                    TedPermission.with(getContext()).setPermissionListener(permissionListener).setDeniedMessage(R.string.camera_permission_tedbottompicker).setPermissions(Manifest.permission.CAMERA).check();
                    // The grant is checked right after the request is made, so the picker opens
                    // only when camera permission is already held at that moment.
                    if (TedPermission.isGranted(getContext(), Manifest.permission.CAMERA)) {
                        // A new picker is built when none exists yet, or when the previous one is
                        // no longer added to a fragment manager.
                        if (tedBottomPicker == null || !tedBottomPicker.isAdded()) {
                            tedBottomPicker = ((App) getApplication()).getBottomPicker(localImage -> {
                                addImage(localImage);
                                // Decodes a preview sampled down toward 100 px per side. For
                                // example, a 4000x3000 file decodes at a sample of 16, giving
                                // 250x187.
                                Bitmap bitmap = decodeSampledBitmapFromFile(localImage.getPath(), 100);
                                imageButton.setImageBitmap(bitmap);
                            });
                            tedBottomPicker.show(getSupportFragmentManager());
                        }
                    }
                });
                TextView tvTitle = convertView.findViewById(R.id.tv_check_title);
                tvTitle.setText(title);
                TextView tvDesc = convertView.findViewById(R.id.tv_check_description);
                tvDesc.setText(desc);
                return convertView;
            }
        });
        mTimerView = findViewById(R.id.timer);
        // The extra is read in seconds. It is multiplied by 1000 for the timer's milliseconds, and
        // the timer ticks once a second.
        int timeLeft = intent.getIntExtra("timeleft", 0);
        if (timeLeft != 0) {
            new CountDownTimer(timeLeft * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTimerView.setText(Utils.getDuration(millisUntilFinished));
                }

                // The timer does nothing when it finishes, so the last tick's text stays on
                // screen.
                @Override
                public void onFinish() {

                }
            }.start();
        } else mTimerView.setText(Utils.getDuration(timeLeft));
        setupActionBar();
    }

    /**
     * Only the file path is kept. The bitmap is decoded again from the path in sendCavil.
     */
    private void addImage(Uri uri){
        images.add(new ImageEntry(uri.getPath()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_check, menu);
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SignActActivity.REQ_CODE){
            // OK and canceled both upload any picked photos first and then return the same result
            // code. Other result codes leave the activity open.
            if (resultCode == RESULT_OK) {
                if(images != null && images.size() > 0) {
                    sendCavil();
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
            if(resultCode == RESULT_CANCELED) {
                if(images != null && images.size() > 0) {
                    sendCavil();
                }
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity by itself. Only the "Да" button
        // leaves, through cancelActivity.
        Log.d("Check activity", "Cancelled");
        AlertDialog.Builder builder;
        // From Lollipop on, the dialog uses the platform Material light dialog theme. Older
        // versions use the default builder theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage("Вы действительно хотите отменить поездку?")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelActivity();
                    }
                })
                .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        // This runs right after the dialog is shown, before the user answers.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button goes through the same confirmation dialog as back.
                onBackPressed();
                return true;
            case R.id.action_send_check:
                Intent intentSign = new Intent(getApplicationContext(), SignActActivity.class);
                intentSign.putExtra("idreserv", idreserv);
                startActivityForResult(intentSign, SignActActivity.REQ_CODE);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void cancelActivity() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void onSuccessSend(Object o) {
        // The progress bar is hidden only when the answer is a BaseAnswer that reports success.
        // Any other answer leaves it showing.
        if(o != null && o instanceof BaseAnswer && ((BaseAnswer) o).isSuccessful()) {
            showProgress(false);
        }
    }

    private void onErrorSend(Object o) {
        // The repository hands over the answer's error text.
        Toast.makeText(getApplicationContext(), (String) o, Toast.LENGTH_SHORT).show();
        showProgress(false);
    }

    private void sendCavil() {
        // This stays null when no images were picked, and null is what the repository then
        // receives.
        List<MultipartBody.Part> partsImages = null;
        if(images != null && images.size() > 0){
            List<RequestBody> requestBodyList = new ArrayList<>(images.size());
            for (ImageEntry image: images) {
                // Each file is decoded to a bitmap, re-encoded as JPEG at JPEG_COMPRESSION
                // quality, and wrapped as a multipart/form-data body.
                requestBodyList.add(RequestBody.create(MediaType.parse("multipart/form-data"), compressBitmap(Utils.decodeFile(new File(image.path)))));
            }


            partsImages = new ArrayList<>(requestBodyList.size());
            for (int i = 0; i < requestBodyList.size() ; i++) {
                // Parts are named by index, such as photo_0 with file name 0.png and photo_1 with
                // 1.png, in the order the images were picked.
                partsImages.add(MultipartBody.Part.createFormData("photo_"+String.valueOf(i), String.valueOf(i)+".png", requestBodyList.get(i)));
            }
        }

        // The text part is always sent empty.
        RequestBody rbText = RequestBody.create(MediaType.parse("text/plain"), "");
        repository.sendCavil(rbText, partsImages, this::onSuccessSend, this::onErrorSend);
        // The request has only been queued at this point. The success and error callbacks hide the
        // progress bar again.
        showProgress(true);
        }

    private byte[] compressBitmap(Bitmap original){
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        original.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESSION, jpeg);
        return jpeg.toByteArray();
    }

    /**
     * Two passes. The first reads only the image's dimensions into options, and the second decodes
     * the pixels at the computed sample size.
     */
    private Bitmap decodeSampledBitmapFromFile(String filePath,int maxSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, maxSize, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * The result is always a power of two and is 1 when the image is no larger than the requested
     * size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubling stops before either half side would fall below the limit. For 4000x3000 with a
        // limit of 100, the halves are 2000 and 1500, and the sample goes 1, 2, 4, 8, 16. It stops
        // at 16 because 1500/16 = 93 < 100.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mCheckList.setVisibility(show ? View.GONE : View.VISIBLE);
        mCheckList.animate().setDuration(shortAnimTime).alpha(show ? 0f : 1).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mCheckList.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

        mTimerView.setVisibility(show ? View.GONE : View.VISIBLE);
        mTimerView.animate().setDuration(shortAnimTime).alpha(show ? 0f : 1).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTimerView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

        mSendProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        mSendProgress.animate().setDuration(shortAnimTime).alpha(show ? 1f : 0f).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mSendProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
