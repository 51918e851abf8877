/*
 * Shows support contact details. The texts from the layout are replaced with the cached app info
 * only when the info_from_api resource flag and the stored NETWORK_APP_INFO flag are both true;
 * otherwise the layout's own texts stay. Back and the toolbar's up button both leave through
 * onBackPressed with a slide-right transition.
 */
package ru.dravotro.share;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import ru.dravotro.share.api.AppInfoAns;
import ru.dravotro.share.utils.SharedHelper;

public class ContactsActivity extends SwipeBackActivity {

    private AppInfoAns info;

    @BindView(R.id.tEmailSupport)
    TextView tEmailSupport;
    @BindView(R.id.tPhoneSupport)
    TextView tPhoneSupport;
    @BindView(R.id.tSiteHelp)
    TextView tSiteHelp;
    @BindView(R.id.tRequisites)
    TextView tRequisites;
    @BindView(R.id.tAdress)
    TextView tAdress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // The @BindView fields are filled here and are null before this call, so binding must come
        // before any use of them below.
        ButterKnife.bind(this);
        setupActionBar();
        // Both conditions must hold. The resource flag is fixed at build time, while the stored
        // flag is read from SharedHelper at runtime.
        if (getResources().getBoolean(R.bool.info_from_api) && SharedHelper.INSTANCE.getBool(SharedHelper.NETWORK_APP_INFO)){
            info = SharedHelper.INSTANCE.getAppInfo();
            tAdress.setText(info.address);
            tEmailSupport.setText(info.supportEmail);
            tEmailSupport.setTextColor(Color.BLACK);
            tPhoneSupport.setText(info.phone);
            tSiteHelp.setText(info.urlhelp);
            tRequisites.setText(info.requisites);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and the transition set here replaces the
        // default exit animation.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed so that it gets the same slide transition.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
