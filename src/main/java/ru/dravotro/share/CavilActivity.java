/*
 * Screen for reporting a problem: the user types a description, optionally picks photos, and sends
 * both to the server. Photos come from the App-wide multi-image picker, and each picked path is
 * appended to images and shown through ImageArrayAdapter. sendCavil compresses each photo to JPEG
 * and posts it as a multipart part with the text, through the client from setupApi. That client
 * adds the session cookie taken from the launching intent. showProgress swaps the form for a
 * spinner while the request runs, and only a successful answer finishes the activity.
 */
package ru.dravotro.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.dravotro.share.api.BaseAnswer;
import ru.dravotro.share.api.DravotroApiInterface;

public class CavilActivity extends AppCompatActivity implements View.OnClickListener {
  static final int REQUEST_CODE_PICKER = 234;
  public static final int REQ_CODE = 333;
  private static final int IMAGE_MAX_SIZE = 1000;
  private static final int JPEG_COMPRESSION = 70;
  ListView imageList;
  private EditText problemDescription;
  private ArrayList<ImageEntry> images;
  private DravotroApiInterface mDravotroApi;
  private TedBottomPicker tedBottomPicker;
  private View mFormView;
  private View mProgressView;
  /**
   * Read from the session_id intent extra; it stays null when the extra is missing, and then
   * requests carry no cookie.
   */
  private String mSessionId;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cavil);
    imageList = findViewById(R.id.photo_list);
    Button sendContinueButton = findViewById(R.id.send_cont_button);
    Button sendCancelButton = findViewById(R.id.send_cancel_button);
    Button addPhotoButton = findViewById(R.id.add_photo);
    problemDescription = findViewById(R.id.problem_description);
    mProgressView = findViewById(R.id.send_progress);
    mFormView = findViewById(R.id.send_form);
    sendContinueButton.setOnClickListener(this);
    sendCancelButton.setVisibility(View.GONE);
    addPhotoButton.setOnClickListener(this);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      mSessionId = extras.getString("session_id");
    }
    // The client is built once per activity instance, and its interceptor reads mSessionId on
    // every request.
    setupApi();
    images = new ArrayList<>();
    // After recreation, the shared picker still holds a listener tied to the destroyed instance.
    // Registering a new one routes later selections to this instance's onImageSelected.
    if (savedInstanceState != null) {
      ((App) getApplication()).getMultiBottomPicker(
          new TedBottomPicker.OnMultiImageSelectedListener() {
            @Override public void onImagesSelected(ArrayList<Uri> uriList) {
              onImageSelected(uriList);
            }
          });
    }
  }

  /**
   * While the picker sheet is attached, every click is ignored, so neither a send nor a second
   * picker can start behind it.
   */
  @Override public void onClick(View view) {
    if (tedBottomPicker != null && tedBottomPicker.isAdded()) {
      return;
    }
    if (view.getId() == R.id.send_cont_button) {
      sendCavil(false);
    }
    if (view.getId() == R.id.send_cancel_button) {
      sendCavil(true);
    }
    if (view.getId() == R.id.add_photo) {
      if (tedBottomPicker != null && tedBottomPicker.isAdded()) {
        return;
      }
      tedBottomPicker = ((App) getApplication()).getMultiBottomPicker(uriList -> onImageSelected(uriList));
      tedBottomPicker.show(getSupportFragmentManager());
    }
  }

  /**
   * Appends rather than replaces, so repeated picks accumulate and a photo picked twice appears
   * twice. The adapter is rebuilt over the same list each time.
   */
  private void onImageSelected(ArrayList<Uri> uriList) {
    for (Uri uri : uriList) {
      images.add(new ImageEntry(uri.getPath()));
    }
    imageList.setAdapter(new ImageArrayAdapter(images));
  }

  /**
   * Sends nothing when the description is empty. Otherwise each image is read from its path and
   * compressed on the calling thread before the call is enqueued. With no images, partsImages
   * stays null and only the text goes out.
   */
  private void sendCavil(final boolean cancel) {
    if (problemDescription.getText().length() == 0) {
      Toast.makeText(this, R.string.type_problem_description, Toast.LENGTH_LONG).show();
      problemDescription.requestFocus();
    } else {
      List<MultipartBody.Part> partsImages = null;

      if (images != null && images.size() > 0) {
        List<RequestBody> requestBodyList = new ArrayList<>(images.size());

        for (ImageEntry image : images) {
          requestBodyList.add(RequestBody.create(MediaType.parse("multipart/form-data"),
              compressBitmap(Utils.decodeFile(new File(image.path)))));
        }
        partsImages = new ArrayList<>(requestBodyList.size());
        // Parts are named by position: three images give photo_0, photo_1 and photo_2, with file
        // names 0.png, 1.png and 2.png.
        for (int i = 0; i < requestBodyList.size(); i++) {
          partsImages.add(
              MultipartBody.Part.createFormData("photo_" + String.valueOf(i), String.valueOf(i) + ".png", requestBodyList.get(i)));
        }
      }

      RequestBody rbText = RequestBody.create(MediaType.parse("text/plain"),
          problemDescription.getText().toString());
      Call<BaseAnswer> call = mDravotroApi.sendCavil(rbText, partsImages);
      call.enqueue(new retrofit2.Callback<BaseAnswer>() {
        // Retrofit delivers this on the main thread, so toasts and views can be touched directly.
        // A successful body closes the screen, with result 2 when cancel was set. A body reporting
        // failure shows its error text. No body at all, as with a non-2xx status, just restores
        // the form.
        @Override public void onResponse(Call<BaseAnswer> call, Response<BaseAnswer> response) {
          if (response != null && response.body() != null && response.body().isSuccessful()) {
            Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_LONG).show();
            if (cancel) {
              setResult(2);
            }
            finish();
          } else if (response != null && response.body() != null) {
            Toast.makeText(getApplicationContext(), response.body().getError(), Toast.LENGTH_LONG).show();
            showProgress(false);
          } else {
            showProgress(false);
          }
        }

        // Network and conversion failures end here and restore the form.
        @Override public void onFailure(Call<BaseAnswer> call, Throwable t) {
          Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
          showProgress(false);
        }
      });
      // Runs after enqueue, but the callback is posted to the main thread, so it cannot run before
      // this line.
      showProgress(true);
    }
  }

  /**
   * Hides the form and shows the spinner when show is true, and does the reverse otherwise.
   * Visibility is set before the fade and again in onAnimationEnd, so each view ends in the state
   * matching show.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  private void showProgress(final boolean show) {
    // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
    // for very easy animations. If available, use these APIs to fade-in
    // the progress spinner.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

      mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
      mFormView.animate()
          .setDuration(shortAnimTime)
          .alpha(show ? 0 : 1)
          .setListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
              mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
          });

      mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
      mProgressView.animate()
          .setDuration(shortAnimTime)
          .alpha(show ? 1 : 0)
          .setListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
              mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
          });
    } else {
      // The ViewPropertyAnimator APIs are not available, so simply show
      // and hide the relevant UI components.
      mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
      mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Separate from App.getRetrofit, with no logging and no explicit timeouts, so OkHttp defaults
   * apply. The base URL comes from App.getHost, so the debug and language choice matches the rest
   * of the app. The cookie is added only for a non-empty id.
   */
  private void setupApi() {
    if (mDravotroApi == null) {

      OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override public okhttp3.Response intercept(Chain chain) throws IOException {
          okhttp3.Response response;
          if (mSessionId != null && !mSessionId.isEmpty()) {
            Request request = chain.request().newBuilder()
                .addHeader("Cookie", "ci_sessions=".concat(mSessionId))
                .build();
            response = chain.proceed(request);
          } else {
            response = chain.proceed(chain.request());
          }
          return response;
        }
      }).build();

      Retrofit retrofit =
          new Retrofit.Builder().baseUrl(((App) getApplication()).getHost()).client(client).addConverterFactory(GsonConverterFactory.create()).build();

      mDravotroApi = retrofit.create(DravotroApiInterface.class);
    }
  }

  /**
   * Encodes the whole bitmap as JPEG at quality JPEG_COMPRESSION (on a 0 to 100 scale) into memory
   * and returns the bytes. The bitmap is not scaled here.
   */
  private byte[] compressBitmap(Bitmap original) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    original.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESSION, out);
    return out.toByteArray();
  }

  private Bitmap decodeSampledBitmapFromFile(String filename, int reqSize) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filename, options);
    options.inSampleSize = calculateInSampleSize(options, reqSize, reqSize);
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(filename, options);
  }

  /**
   * Picks a power-of-two decode divisor, doubling it while half of each raw dimension divided by
   * the divisor still meets the request. For 4000×3000 with a request of 1000×1000, the halves are
   * 2000×1500. Divisor 1 passes, so it becomes 2; then 1000 ≥ 1000 but 750 < 1000, so 2 is
   * returned, giving a 2000×1500 decode. An image already within the requested size gives 1.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }

  private class ImageEntry {
    public ImageEntry(String path) {
      this.path = path;
    }

    public String path;
  }

  class ImageArrayAdapter extends BaseAdapter {
    ArrayList<ImageEntry> images;

    ImageArrayAdapter(ArrayList<ImageEntry> images) {
      this.images = images;
    }

    @Override public int getCount() {
      return images.size();
    }

    @Override public ImageEntry getItem(int i) {
      return images.get(i);
    }

    @Override public long getItemId(int i) {
      return i;
    }

    class ViewHolder {
      public ViewHolder(View v) {
        image = v.findViewById(R.id.image);
        text = v.findViewById(R.id.description);
      }

      public ImageView image;
      public TextView text;
    }

    @Override public View getView(int position, View row, ViewGroup viewGroup) {
      ViewHolder holder;
      if (row == null) {
        LayoutInflater inflater =
            (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.img_list_item, viewGroup, false);
        holder = new ViewHolder(row);
        row.setTag(holder);
      } else {
        holder = (ViewHolder) row.getTag();
      }

      final String s = getItem(position).path;
      int i = s.lastIndexOf("/");
      String filename = s.substring(i + 1);

      holder.text.setText(filename);
      ImageLoader.getInstance().displayImage("file://" + getItem(position).path, holder.image);
      return row;
    }
  }
}
