/*
 * Shows a car's details and its tariffs in a full-screen dialog and lets the user book the car on
 * one tariff. newInstance stores the car and its details. onCreateView binds the views and runs
 * init, which fills the car fields and wires up the list and buttons only when details are
 * present. Select stays disabled until the list adapter reports an item tap. A help tap opens
 * TariffInfoDialog for that tariff as a child dialog, and select passes the car and the chosen
 * tariff id to the hosting activity, which must implement IBookingFragmen.
 */
package ru.dravotro.share;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.dravotro.share.adapters.TariffListAdapter;
import ru.dravotro.share.api.CarDetails;
import ru.dravotro.share.api.CarInfo;
import ru.dravotro.share.api.TariffList;

import timber.log.Timber;

public class TariffListDialog extends DialogFragment {


    @BindView(R.id.tNumber)
    TextView tNumber;
    @BindView(R.id.tDecription)
    TextView tDecription;
    @BindView(R.id.btnBack)
    Button btnBack;
    @BindView(R.id.btnSelect)
    Button btnSelect;
    Unbinder unbinder;
    @BindView(R.id.tPetrol)
    TextView tPetrol;
    @BindView(R.id.tAddress)
    TextView tAddress;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Car details from newInstance; when they are null, init sets no text and no button listeners.
     */
    private CarDetails.Data carData;

    private CarInfo carInfo;
    private View view;

    public TariffListDialog() {
    }

    public static TariffListDialog newInstance(CarInfo car, CarDetails.Data carDetails) {
        TariffListDialog f = new TariffListDialog();
        f.carData = carDetails;
        f.carInfo = car;
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window is stretched to full screen; unlike TariffInfoDialog, this dialog keeps its
        // window background.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set before onCreateDialog runs, so the dialog is built with this theme.
        setStyle(STYLE_NORMAL, R.style.dialog_theme);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tariff_help_list, container);
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        if (carData != null) {
            String cost = String.format(getString(R.string.currency_per_minute), String.valueOf(carData.getCost()));
            tNumber.setText(carInfo.getNumber());
            tPetrol.setText(String.format(getString(R.string.fuel),carInfo.getFuelData()));
            tAddress.setText("");
            // The description is written only when it is non-empty; otherwise the layout's own
            // text remains.
            if (carData.getDescription() != null && carData.getDescription().length() > 0) {
                tDecription.setText(carData.getDescription());
            }
            // Select is disabled until a tariff is tapped, so getSelectedTariff is first reached
            // after the adapter has seen a tap.
            btnSelect.setEnabled(false);
            initRecycler();
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((IBookingFragmen) getActivity()).bookCar(carInfo, getSelectedTariff());

                }
            });
        }
    }

    /**
     * Reads the id of the tariff the adapter marks as selected; the cast assumes the list still
     * holds the TariffListAdapter set in initRecycler.
     */
    private Integer getSelectedTariff() {
        return ((TariffListAdapter) mRecyclerView.getAdapter()).getSelected().getId();
    }

    private void initRecycler() {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets the RecyclerView itself along with the callback. A help tap opens the
        // tariff at that position in carData's list, with no zone list.
        TariffListAdapter mAdapter = new TariffListAdapter(getContext(), carData.getTariffs(), new TariffListAdapter.CallBack() {
            @Override
            public void onHelpClick(int groupPosition) {
                Timber.d("onHelpClick() called with: groupPosition = [" + groupPosition + "]");
                TariffInfoDialog tariffInfoDialog = TariffInfoDialog.newInstance(carData.getTariffs().get(groupPosition),carInfo, null);
                tariffInfoDialog.show(getChildFragmentManager());
            }

            @Override
            public void onItemClick(TariffList.Tariff item) {
                Timber.d("onItemClick() called with: item = [" + item + "]");
                // Any tariff tap enables select, and nothing here disables it again.
                btnSelect.setEnabled(true);
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // hide to default title for Dialog
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shows the dialog under the fixed tag TariffListDialog.
     */
    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, "TariffListDialog");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views; a second unbind throws.
        unbinder.unbind();
    }

    public class Tartif{
    }

}
