/*
 * Shows a full-screen dialog with a map of a tariff's zones. newInstance stores the polygon and
 * tariff. onCreateView binds the back button and calls init, which puts a new map fragment into
 * the layout. When the map is ready, it draws the polygon, centres the camera on it and requests
 * the tariff's zones from the API, which are drawn when they arrive. onDestroyView unbinds the
 * views and removes the child map fragment.
 */
package ru.dravotro.share;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dravotro.share.api.DravotroApiInterface;
import ru.dravotro.share.api.TariffList;
import ru.dravotro.share.api.ZoneInfo;
import ru.dravotro.share.utils.SharedHelper;

import timber.log.Timber;

public class TariffMapZoneDialog extends DialogFragment {
  private ZoneInfo.Polygon poly;
  private GoogleMap mMap;
  private TariffList.Tariff tariff;
  private SupportMapFragment mMapFragment;
  private View view;
  private SupportMapFragment mapFragment;
  Unbinder unbinder;
  @BindView(R.id.btnBack)
  Button btnBack;

  /**
   * Both values are kept only in fields and must be non-null, because onMapReady reads poly's
   * centre and radius and calls tariff.getId(); a dialog the system recreated has neither and
   * leaves its map empty.
   */
  public static TariffMapZoneDialog newInstance(ZoneInfo.Polygon poly, TariffList.Tariff tariff) {
    Timber.d("newInstance() called with: poly = [" + poly + "]");
    TariffMapZoneDialog screen = new TariffMapZoneDialog();
    screen.poly = poly;
    screen.tariff = tariff;
    return screen;
  }

  /**
   * Runs on every start, so the window always fills the screen with a transparent background; the
   * layout then supplies its own look.
   */
  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_theme);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.tariff_map_zone, container);
    unbinder = ButterKnife.bind(this, view);
    // init must run after bind, because it sets a listener on btnBack, which bind fills in.
    init();
    return view;
  }

  /**
   * Uses the child fragment manager, so the map fragment lives inside this dialog's view and goes
   * away with it. Any map already in map_container is replaced.
   */
  private SupportMapFragment addMap() {
    SupportMapFragment map = SupportMapFragment.newInstance();
    FragmentManager fragmentManager = getChildFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.map_container, map);
    fragmentTransaction.commit();
    return map;
  }

  private void init() {
    Timber.d("init() currentZone = " + tariff);
    mapFragment = addMap();
    // The callback fires later, after the transaction is committed and the map has loaded, so mMap
    // is null until then.
    mapFragment.getMapAsync(new OnMapReadyCallback() {
      @Override
      public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        if (tariff == null) {
          return;
        }
        // The polygon is drawn before the network request starts, so the tariff's own zone shows
        // even if the zones request fails.
        Utils.drawZones(getContext(), mMap, poly, ContextCompat.getColor(getContext(), R.color.polyFillGranted),
                ContextCompat.getColor(getContext(), R.color.polyStrokeGranted));
        getZones(tariff.getId());
        Timber.d("onMapReady() called with: googleMap = [" + poly.getRadius() + "]");
        Timber.d("onMapReady() called with: googleMap = [" + poly.getRadius() / 2595.0f + "]");
        // Each zoom level halves the span shown, and zoom 16 frames a radius of 500; for example,
        // a radius of 25950 gives zoom 10.3.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(poly.getCenter(), (float) (16 - Math.log(poly.getRadius() / 500.0) / Math.log(2))));
      }
    });
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isAdded()) {
          dismiss();
        }
      }
    });
  }

  /**
   * Builds the API client from the App with the saved session and sends the request
   * asynchronously. Zones are drawn only when the body reports success; a body with an error shows
   * its message; a null response or null body shows nothing.
   */
  private void getZones(int idTariff) {
    Timber.d("getZones() called with: idTariff = [" + idTariff + "]");
    DravotroApiInterface mDravotroApi = ((App) getContext().getApplicationContext()).getRetrofit(SharedHelper.INSTANCE.getSession());
    Call<ZoneInfo> call = mDravotroApi.getZones(idTariff);
    call.enqueue(new Callback<ZoneInfo>() {
       @Override
       public void onResponse(Call<ZoneInfo> call, Response<ZoneInfo> response) {
         // A dialog closed before the answer has no context left to draw or show it in.
         if (!isAdded()) {
           return;
         }
         if (response != null && response.body() != null && response.body().isSuccessful()) {
           List<ZoneInfo.Zone> zones = response.body().getZones();
           // Draws into mMap, which is already set because getZones is only called from
           // onMapReady.
           Utils.drawZones(getContext(), mMap, zones, -1, -1);
         } else if (response != null && response.body() != null) {
           Toast.makeText(getContext(), response.body().getError(), Toast.LENGTH_SHORT).show();
         }
       }

       @Override
       public void onFailure(Call<ZoneInfo> call, Throwable t) {
         Timber.d("onFailure() called with: call = [" + call + "], t = [" + t + "]");
         if (!isAdded()) {
           return;
         }
         Toast.makeText(getContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
       }
    });
  }

  /**
   * Any exception from building or committing the removal is logged and swallowed, so teardown
   * always continues.
   */
  private void destroyMap() {
    try {
      FragmentTransaction ft = getChildFragmentManager().beginTransaction();
      ft.remove(mapFragment);
      ft.commit();
    } catch (Throwable e) {
      Timber.e("onDestroyView() e = " + e);
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // The title feature has to be requested before the dialog gets any content, so it is done
    // right after creation.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  public void show(FragmentManager fragmentManager) {
    super.show(fragmentManager, "TariffMapZoneDialog");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unbinding clears btnBack before the map fragment is removed.
    unbinder.unbind();
    destroyMap();
  }
}
