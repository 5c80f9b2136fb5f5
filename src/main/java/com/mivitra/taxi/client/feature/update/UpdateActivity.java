/*
 * Shows an app-update prompt whose buttons depend on the integer "from" extra. With 0, the
 * default, the remind and no-thanks buttons are hidden and the forced-update text is shown,
 * leaving only update-now, which opens the app's store page. The remind and no-thanks buttons both
 * end in handleNoUpdate; no-thanks first records in DeviceDB that the update was dismissed. Where
 * the user goes next depends on the same type value.
 */
package com.mivitra.taxi.client.feature.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;

public class UpdateActivity extends PsgActivity {
    /**
     * Read from the "from" extra in onCreate; it stays 0 when the intent or the extra is missing.
     */
    public int type = 0;

    @InjectView(R.id.btn_remind)
    Button btnRemind;

    @InjectView(R.id.btn_no)
    Button btnNo;

    @InjectView(R.id.txtUpdate)
    TextView txtUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if (i != null) {
            type = i.getIntExtra("from", 0);
        }

        if (type == 0) {
            btnRemind.setVisibility(View.GONE);
            btnNo.setVisibility(View.GONE);
            txtUpdate.setText(R.string.inform_force_update);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.update_activity;
    }


    @OnClick(R.id.btn_update_now)
    void onUpdateClick() {
        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        // The market: scheme opens the store app; when no activity handles it, the
        // ActivityNotFoundException branch opens the store's web page for the same package
        // instead.
        try {
            Intent atMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            startActivity(atMarket);
        } catch (ActivityNotFoundException anfe) {
            Intent onlineMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(onlineMarket);
        }
    }

    private void shutdownApp() {
        finish();
        stopService(new Intent(this,
                QUPService.class));
        System.runFinalization();
        System.exit(0);
    }

    @OnClick(R.id.btn_remind)
    void onRemindClick() {
        handleNoUpdate();
    }

    @OnClick(R.id.btn_no)
    void onNoThanksClick() {
        DeviceDB.getInstance(this).setAppUpdateReminded();
        handleNoUpdate();
    }

    private void handleNoUpdate() {
        // Only types 1 and 2 leave this screen. For type 0 the buttons that call this are hidden,
        // and for any other value nothing happens, so the user stays here.
        if (type == 1) {
            Intent intent;
            UserInfo userInfo = UserInfoDB.getInstance(this).getPassengerInfo();
            String firstName = userInfo.getFirstName();
            String lastName = userInfo.getLastName();
            String email = userInfo.getEmail();
            String avatar = userInfo.getAvatar();
            int tip = userInfo.getTips();

            // A passenger who has not edited the profile is sent to ProfileEditActivity with the
            // stored name, email, avatar and tip. The tip is sent as text with a percent sign, so
            // 10 becomes "10%". Otherwise the main screen opens.
            if (!userInfo.isEditedProfile()) {
                intent = new Intent(this, ProfileEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", "FROM_SIGNIN");
                intent.putExtra("email", email);
                intent.putExtra("ln", lastName);
                intent.putExtra("fn", firstName);
                intent.putExtra("tip", tip + "%");
                intent.putExtra("fullN", firstName + " " + lastName);
                intent.putExtra("url", avatar);
                startActivity(intent);
            } else {
                startActivity(QUpMainActivity.class);
            }
            // Finishing after starting the next screen removes this prompt from the back stack.
            finish();
        } else if (type == 2) {
            startActivity(QUpMainActivity.class);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen; it does not run handleNoUpdate.
        finish();
    }
}
