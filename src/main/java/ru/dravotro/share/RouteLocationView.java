/*
 * Wraps the views of a route info panel: a hint layout holding time, distance and address texts,
 * plus a get-closest button whose bottom margin follows a given peek height. The constructor hides
 * both the button and the hint and applies the base margin, so nothing shows until showBtn or
 * showInfo is called.
 */
package ru.dravotro.share;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import timber.log.Timber;

class RouteLocationView {
    private final TextView timeText;
    private final TextView distanceText;
    private final Button btnGetClosest;
    private final TextView addressText;
    private final View layoutHint;
    private Context context;
    private View trackInfoPanel;

    public Button getBtnGetClosest() {
        return btnGetClosest;
    }

    public RouteLocationView(final Context context, View trackInfoPanel) {
        this.context = context;

        btnGetClosest = trackInfoPanel.findViewById(R.id.btnGetClosest);
        hideBtn();

        layoutHint = trackInfoPanel.findViewById(R.id.layoutHint);
        timeText = trackInfoPanel.findViewById(R.id.tTime);
        distanceText = trackInfoPanel.findViewById(R.id.tDistance);
        addressText = trackInfoPanel.findViewById(R.id.tAddress);

        this.trackInfoPanel = trackInfoPanel;
        hide();

        // A peek height of zero gives the button a bottom margin of 35 px.
        updateButtonPos(0);
    }

    public void showInfo(String distance, String duration, String endAddress) {
        timeText.setText(duration);
        distanceText.setText(distance);
        addressText.setText(endAddress);

        layoutHint.setVisibility(View.VISIBLE);
    }

    public void showBtn() {
        btnGetClosest.setVisibility(View.VISIBLE);
    }

    public void hideBtn() {
        // INVISIBLE keeps the button's layout space, so the panel does not shift when it is
        // toggled.
        btnGetClosest.setVisibility(View.INVISIBLE);
    }

    public void hide() {
        layoutHint.setVisibility(View.INVISIBLE);
    }

    /**
     * Bottom margin is peekHeight + 35 px; e.g. 200 gives 235. The cast requires the button's
     * parent to be a RelativeLayout.
     */
    public void updateButtonPos(int peekHeight) {
        Timber.d("updateButtonPos() called with: peekHeight = [" + peekHeight + "]");
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) btnGetClosest.getLayoutParams();
        // requestLayout makes the changed margin take effect.
        ll.setMargins(0,0,0,peekHeight + 35);
        btnGetClosest.requestLayout();
    }
}
