/*
 * Shows one tariff in a full-screen dialog: its cost, measure, name, optional comment, optional
 * main-zone row and a list of its rules, with buttons to go back or to book the car on this
 * tariff. newInstance stores the tariff, car and zone list in fields. onCreateView binds the views
 * and calls init to fill them, and onDestroyView releases the bindings. A tap on the zone row
 * opens TariffMapZoneDialog as a child dialog, and a tap on select hands the car and tariff id to
 * the hosting activity.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import ru.dravotro.share.adapters.RulesTariffAdapter;
import ru.dravotro.share.api.CarInfo;
import ru.dravotro.share.api.TariffList;
import ru.dravotro.share.api.ZoneInfo;
import ru.dravotro.share.utils.SimpleDividerItemDecoration;

import timber.log.Timber;

public class TariffInfoDialog extends DialogFragment {

    /**
     * Set only by newInstance; while it is null, init leaves the tariff views unfilled.
     */
    private TariffList.Tariff tariff;
    private List<ZoneInfo.Zone> currentZone;
    private CarInfo carInfo;

    @BindView(R.id.tTitleTariff)
    TextView tTitleTariff;
    @BindView(R.id.tCost)
    TextView tCost;
    @BindView(R.id.tCostTitle)
    TextView tCostTitle;
    @BindView(R.id.tRentTime)
    TextView tRentTime;
    @BindView(R.id.tComment)
    TextView tComment;
    @BindView(R.id.btnBack)
    Button btnBack;
    @BindView(R.id.btnSelect)
    Button btnSelect;
    private View view;
    @BindView(R.id.mZone)
    RelativeLayout mZone;

    Unbinder unbinder;
    @BindView(R.id.m_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.mZoneTitle)
    TextView mZoneTitle;
    @BindView(R.id.layoutMain)
    LinearLayout layoutMain;

    private static int groupPosition = -1;
    private static List<TariffList.Tariff> tariffs;


    public class Tartif{
    }

    /**
     * The empty constructor lets the framework recreate the fragment; such an instance has null
     * tariff, car and zone fields.
     */
    public TariffInfoDialog() {
    }

    /**
     * Values go into plain fields, not the argument bundle, so they live only as long as this
     * instance.
     */
    public static TariffInfoDialog newInstance(TariffList.Tariff tariff, CarInfo car, List<ZoneInfo.Zone> currentZone) {
        TariffInfoDialog f = new TariffInfoDialog();
        f.carInfo = car;
        f.tariff = tariff;
        f.currentZone = currentZone;
        return f;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tariff_help, container);
        // Binding must come before init, because init writes to the bound views.
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        if (tariff != null) {
            tCost.setText(String.format(getContext().getString(R.string.currency), tariff.getCost()));
            tRentTime.setText(tariff.mesure);
            tTitleTariff.setText(String.format(getContext().getString(R.string.tariff_dialog_title), tariff.getName()));
            // An empty or null comment hides the comment view instead of showing blank text.
            if (TextUtils.isEmpty(tariff.comment)) {
                tComment.setVisibility(View.GONE);
            } else {
                tComment.setText(tariff.comment);
            }
            // The zone row appears only when the tariff names a main zone; tapping it opens the
            // zone map for the tariff's poly in a child dialog.
            if (TextUtils.isEmpty(tariff.mainZoneName)) {
                mZone.setVisibility(View.GONE);
            } else {
                mZoneTitle.setText(tariff.mainZoneName);
                mZone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Timber.d("onClick() called with: v = [" + v + "]");
                        TariffMapZoneDialog.newInstance(tariff.poly,tariff).show(getChildFragmentManager());
                    }
                });
            }

            // The comment's height is known only after layout, so layoutMain's bottom margin is
            // set on the first global layout pass. The listener removes itself first, so later
            // layouts don't set the margin again.
            ViewTreeObserver vto = tComment.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tComment.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    setMargin(layoutMain, tComment.getHeight());
                }
            });
            // The rules list and the fonts are set only when a tariff is present.
            initRecycler(tariff.getRules());
            Utils.setFont(getContext(), tCost);
            Utils.setFont(getContext(), tRentTime);
            Utils.setFont(getContext(), tTitleTariff);
            Utils.setFont(getContext(), tComment);
            Utils.setFont(getContext(), mZoneTitle);
            Utils.setFont(getContext(), tCostTitle);
        }
        // Dismiss only while the fragment is attached to its activity.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    dismiss();
                }
            }
        });
        // A dialog the system recreated has no tariff, so there is nothing to book; the hosting
        // activity must implement IBookingFragmen.
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (tariff != null) {
                    ((IBookingFragmen) getActivity()).bookCar(carInfo, tariff.getId());
                }

            }
        });

        if (groupPosition>0){
            addText(tariffs.get(groupPosition));
        }
    }

    /**
     * Sets the bottom margin to the given height and the other three margins to zero; layoutMain's
     * parent must be a RelativeLayout for the cast to hold.
     */
    private void setMargin(LinearLayout layoutMain, int measuredHeight) {
        Timber.d("setMargin() called with: layoutMain = [" + layoutMain + "], measuredHeight = [" + measuredHeight + "]");
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMain.getLayoutParams();
        lp.setMargins(0,0,0,measuredHeight);
        layoutMain.setLayoutParams(lp);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window is stretched to the whole screen with a transparent background, so
        // only the inflated layout is drawn; getDialog can be null when the fragment is not shown
        // as a dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is applied in onCreate, before onCreateDialog builds the dialog, so the theme
        // takes effect.
        setStyle(STYLE_NORMAL, R.style.dialog_theme);
    }

    /**
     * Lists the rules vertically with dividers between rows; a fixed size means adapter changes
     * don't resize the RecyclerView itself.
     */
    private void initRecycler( List<TariffList.Tariff.Rule> rules) {
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        RulesTariffAdapter mAdapter = new RulesTariffAdapter(getContext(), rules);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void addText(TariffList.Tariff tariff) {
        for (TariffList.Tariff.Rule rule:tariff.getRules()) {
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which is why the
        // title is removed here rather than later.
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
     * Shows the dialog under the fixed tag TariffInfoDialog.
     */
    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, "TariffInfoDialog");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; unbinder is set in onCreateView, and a second unbind
        // throws.
        unbinder.unbind();
    }


}
