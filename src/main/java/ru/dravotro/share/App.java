/*
 * Application subclass that sets up app-wide services at startup and hands out lazily built,
 * cached network clients and image pickers. getRetrofit and getRouteApi each build a Retrofit
 * client once and keep it until resetApi clears it. getRepo combines both clients into a cached
 * Repository. getHost and getPurchaseUrl choose a test or live URL and add a language suffix. Each
 * picker getter keeps one picker and routes its selections to the most recent caller's listener.
 */
package ru.dravotro.share;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import gun0912.tedbottompicker.TedBottomPicker;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.dravotro.share.api.DravotroApiInterface;
import ru.dravotro.share.data.repo.Repository;
import ru.dravotro.share.geoAPI.RouteApi;
import ru.dravotro.share.utils.SharedHelper;

import timber.log.Timber;

public class App extends Application {

  /**
   * Assigned in onCreate, so it is null before the Application has been created.
   */
  public static Resources mResources;
  private static final String DEBUG = "debug";
  private String purchaise_api;
  private String base_host;
  private App app;
  private TedBottomPicker.OnMultiImageSelectedListener onMultiImageSelectedListener;
  private TedBottomPicker tedBottomPicker;
  private String lang;
  private TedBottomPicker.OnImageSelectedListener listener;

  private RouteApi routeApi = null;

  private DravotroApiInterface mDravotroApi;
  private TedBottomPicker tedMultiBottomPicker;
  private Repository repo;

  /**
   * Realm.init must run before any Realm instance is opened, for example for AppEvent records.
   * lang is read only here, so a locale change while the process lives does not change the URLs
   * from getHost and getPurchaseUrl.
   */
  @Override public void onCreate() {
    super.onCreate();
    DataClass.INSTANCE.checkIfDebug();
    Fabric.with(this, new Crashlytics());
    initImageLoader(getApplicationContext());
    SharedHelper.INSTANCE.init(getBaseContext());
    mResources = getResources();
    lang = Locale.getDefault().getLanguage();
    Realm.init(this);
  }

  private void initDebugUtils() {
    Timber.plant(new Timber.DebugTree());
  }

  /**
   * Must run before any ImageLoader.displayImage call, such as the one in CavilActivity's list
   * adapter. Loader threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3, and the memory cache
   * keeps only one decoded size per image.
   */
  public static void initImageLoader(Context context) {
    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
        .cacheOnDisk(true).build();

    ImageLoaderConfiguration.Builder config =
        new ImageLoaderConfiguration.Builder(context);
    config.threadPriority(Thread.NORM_PRIORITY - 2);
    config.denyCacheImageMultipleSizesInMemory();
    config.diskCacheSize(20 * 1024 * 1024); // 20 MiB
    config.defaultDisplayImageOptions(defaultOptions);

    // Initialize ImageLoader with configuration.
    ImageLoader.getInstance().init(config.build());
  }

  /**
   * Built once and reused until resetApi sets it to null. The first interceptor passes each
   * request through unchanged and logging is NONE. Writes time out after 3 s and reads after 30 s.
   */
  public RouteApi getRouteApi() {
    if (routeApi == null) {
      HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
      interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

      OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override public Response intercept(Chain chain) throws IOException {
          return chain.proceed(chain.request());
        }
      }).addInterceptor(interceptor).writeTimeout(3, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

      Retrofit retrofit = new Retrofit.Builder().baseUrl(getResources().getString(R.string.route_api_url))
          .client(client)
          .addConverterFactory(GsonConverterFactory.create())
          .build();
      routeApi = retrofit.create(RouteApi.class);
    }
    return routeApi;
  }

  /**
   * mSessionId only matters when the client is first built, because the interceptor closes over
   * it. Later calls return the cached client with the earlier id until resetApi. A null or empty
   * id sends no Cookie header; otherwise each request carries ci_sessions=<id>.
   */
  public DravotroApiInterface getRetrofit(String mSessionId) {
    Timber.d("getRetrofit() called");
    if (mDravotroApi == null) {
      HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
      interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

      OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override public Response intercept(Chain chain) throws IOException {
          Response response;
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
      }).addInterceptor(interceptor).writeTimeout(3, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

      Retrofit retrofit = new Retrofit.Builder().baseUrl(getHost()).client(client).addConverterFactory(GsonConverterFactory.create()).build();

      mDravotroApi = retrofit.create(DravotroApiInterface.class);
    }
    return mDravotroApi;
  }

  /**
   * The picker is created once, and its inner listener forwards to this.listener. Each call
   * replaces that field, so selections reach the latest caller's listener even though the same
   * picker is returned.
   */
  public TedBottomPicker getBottomPicker(final TedBottomPicker.OnImageSelectedListener listener) {
    app = this;
    this.listener = listener;
    Timber.d("getBottomPicker() called with: tedBottomPicker = [" + tedBottomPicker + "]");
    if (tedBottomPicker != null) {
      return tedBottomPicker;
    } else {
      tedBottomPicker = new TedBottomPicker.Builder(getBaseContext())
          .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
            @Override public void onImageSelected(Uri uri) {
              Timber.d("onImageSelected() called with: uri = [" + uri + "]");
              app.listener.onImageSelected(uri);
            }
          })
          .create();
    }
    return tedBottomPicker;
  }

  /**
   * Uses test_base_url instead of base_url when DataClass reports a debug build, then appends en/
   * for any language other than ru. For example, with a default language of de the chosen URL gets
   * en/ appended, while ru leaves it unchanged. The value is recomputed on each call.
   */
  public String getHost() {
    base_host = getResources().getString(R.string.base_url);
    if (DataClass.debugBuildType()) {
      base_host = getResources().getString(R.string.test_base_url);
    }
    if (!lang.equals("ru")) {
      base_host = base_host + "en/";
    }
    return base_host;
  }

  /**
   * Same selection as getHost, applied to payment_url and test_payment_url.
   */
  public String getPurchaseUrl() {
    purchaise_api = getResources().getString(R.string.payment_url);
    if (DataClass.debugBuildType()) {
      purchaise_api = getResources().getString(R.string.test_payment_url);
    }
    if (!lang.equals("ru")) {
      purchaise_api = purchaise_api + "en/";
    }
    return purchaise_api;
  }

  /**
   * Multi-image counterpart of getBottomPicker: there is one shared picker, and its forwarding
   * listener calls whichever listener was passed last.
   */
  public TedBottomPicker getMultiBottomPicker(
      TedBottomPicker.OnMultiImageSelectedListener onMultiImageSelectedListener) {
    app = this;
    this.onMultiImageSelectedListener = onMultiImageSelectedListener;
    if (tedMultiBottomPicker != null) {
      return tedMultiBottomPicker;
    } else {
      tedMultiBottomPicker = new TedBottomPicker.Builder(getBaseContext())
          .setOnMultiImageSelectedListener(new TedBottomPicker.OnMultiImageSelectedListener() {
            @Override public void onImagesSelected(ArrayList<Uri> uriList) {
              app.onMultiImageSelectedListener.onImagesSelected(uriList);
            }
          })
          .create();
    }
    return tedMultiBottomPicker;
  }

  public void sendLog(String s) {
    Timber.d("sendLog() called with: s = [" + s + "]");
  }

  /**
   * Returns a new dialog that is not yet shown and cannot be cancelled. Before Lollipop, the
   * spinner drawable is mutated before tinting, so the colorAccent filter does not spread to other
   * progress bars sharing its state.
   */
  public ProgressDialog getDialog(Context context) {
    ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyTheme);
    progressDialog.setCancelable(false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      Drawable drawable = new ProgressBar(context).getIndeterminateDrawable().mutate();
      drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent),
          PorterDuff.Mode.SRC_IN);
      progressDialog.setIndeterminateDrawable(drawable);
    }
    return progressDialog;
  }

  /**
   * Overwrites the stored login, password and session with empty strings. It then drops the cached
   * clients, so the next getRepo rebuilds them with whatever session is then stored.
   */
  public void logout() {
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    prefs.edit().putString("user_login", "").apply();
    prefs.edit().putString("user_password", "").apply();
    SharedHelper.INSTANCE.saveSession("");
    resetApi();
  }

  /**
   * Only nulls the references; the next getter call rebuilds each one.
   */
  public void resetApi() {
    mDravotroApi = null;
    routeApi = null;
    repo = null;
  }

  /**
   * Built on first use with the session stored in SharedHelper at that moment. Because getRetrofit
   * caches its client, a session saved later reaches the Repository only after resetApi.
   */
  public Repository getRepo() {
    if (repo == null) {
      repo = new Repository(getRetrofit(SharedHelper.INSTANCE.getSession()), getRouteApi(), getBaseContext());
    }
    return repo;
  }
}
