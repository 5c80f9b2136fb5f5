/*
 * Screen where the user types a fleet code, which the server verifies before sign-in. onCreate
 * fills the input from DeviceDB and focuses it with the keyboard open. OnContinueClick rejects
 * empty input, shows a progress message, hides the keyboard and sends the code to verifyFleetCode.
 * Both callbacks close the progress message. A "200" return code saves the code and replaces this
 * screen with SignInActivity; any other outcome shows a toast and keeps the user here.
 */
package com.mivitra.taxi.client.feature.signin;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.model.FleetResponse;
import com.mivitra.taxi.client.core.network.QUpWebServiceApi;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.library.network.QUpRestAdapter;

import java.util.HashMap;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FleetCodeActivity extends PsgActivity {

    @Inject
    ActionBar mActionBar;
    @InjectView(R.id.edtFleetCode) EditText edtFleetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mActionBar and edtFleetCode are used right after this call, so they must already be
        // injected by the time it returns.
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(getString(R.string.fleet_code));
        mActionBar.setDisplayHomeAsUpEnabled(false);

        // Element 1 of the testing-info array is the prefill, so that array needs at least two
        // entries.
        edtFleetCode.setText(DeviceDB.getInstance(FleetCodeActivity.this).getTestingInfo()[1]);
        // Places the cursor after the prefilled text, so typing appends to it.
        edtFleetCode.setSelection(edtFleetCode.length());
        showKeyboard(edtFleetCode);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fleet_code_activity;
    }

    @OnClick(R.id.btnContinueFleet)
    void OnContinueClick(){
        // Only an empty string is rejected; a code of spaces still goes to the server.
        if(TextUtils.isEmpty(edtFleetCode.getText().toString())){
            Messages.showToast(FleetCodeActivity.this, R.string.input_fleet_code_error, false);
        }else{
            Messages.showProgress(FleetCodeActivity.this);
            hideKeyboard(edtFleetCode);

            QUpRestAdapter restAdapter = new QUpRestAdapter();
            // A "fleet.endpoint" system property overrides the built-in default endpoint.
            restAdapter.setEndpoint(System.getProperty("fleet.endpoint", "https://dispatch.fleet-service.example:443"));
            QUpWebServiceApi webServiceApi = restAdapter.build().create(QUpWebServiceApi.class);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("fleetId", edtFleetCode.getText().toString());
            webServiceApi.verifyFleetCode(hashMap, new retrofit.Callback<FleetResponse>() {
                @Override
                public void success(FleetResponse fleetResponse, Response response) {
                    Messages.closeMessage();
                    // Only the exact string "200" counts as accepted; any other return code is
                    // treated as an invalid code.
                    if(fleetResponse.getReturnCode().equals("200")){//OK
                        DeviceDB.getInstance(FleetCodeActivity.this).addFleetCode(edtFleetCode.getText().toString());
                        startActivity(SignInActivity.class);
                        // Finishing removes this screen, so going back from sign-in does not
                        // return here.
                        finish();
                    }else{// Fail
                        Messages.showToast(FleetCodeActivity.this, R.string.error_input_fleet_code_invalid, false);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Messages.closeMessage();
                    // Unverified, the code is not taken: the user stays here to try again.
                    Messages.showToast(FleetCodeActivity.this, R.string.no_connection_try_again, false);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of leaving back handling to the superclass.
        finish();
    }

    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    protected void showKeyboard(View view) {
        // Focus is requested first so the keyboard attaches to this field. Posting delays the show
        // call until the view's queued work has run.
        view.requestFocus();
        view.post(mShowImeRunnable);
    }

    /**
     * The runnable always targets edtFleetCode, whatever view was passed to showKeyboard.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null manager is skipped, and the keyboard simply stays hidden.
            if (imm != null) {
                imm.showSoftInput(edtFleetCode, 0);
            }
        }
    };
}
