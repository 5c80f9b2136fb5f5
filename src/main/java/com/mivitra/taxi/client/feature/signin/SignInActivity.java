/*
 * Runs a two-step phone sign-in: the user picks a country and types a number, a register request
 * goes out over the socket, a code reply switches to a code panel, and the fourth typed digit
 * sends a second register request carrying the code. Three layouts (l1 phone, l2 code, l4 country
 * list) are toggled by the show methods, and currentView records the visible one for menu, restore
 * and timer logic. The shared country field comes from the stored record, the background loader's
 * region guess, or a list tap. onSocketResponse saves the number on success and routes onward, or
 * reports the failure.
 */
package com.mivitra.taxi.client.feature.signin;

import android.Manifest.permission;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.Country;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.feature.about.TermOfUseActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.taxi.library.map.QUpMap;
import com.mivitra.taxi.library.util.DeviceUtils;
import com.mivitra.taxi.library.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles signing in by phone number and verifying the number with a code.
 */
public class SignInActivity extends PsgActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    /**
     * Filled by SignInActivity$$InjectAdapter.injectMembers; each panel switch changes its title
     * and up arrow.
     */
    @Inject
    ActionBar mActionBar;
    /**
     * Intent extra key read in onCreate; the values "changePhoneNumber" and "inActive" each show a
     * matching message on launch, other values show nothing.
     */
    public static final String CODE = "msg";

    /**
     * Extra key put on the intents to UpdateActivity (int 1) and ProfileEditActivity (FROM_SIGNIN)
     * after a successful register.
     */
    public static final String FROM = "from";
    public static final String FROM_SIGNIN = "FROM_SIGNIN";

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; the restore path
     * rebuilds a code request from the saved number and country ISO.
     */
    private static final String LAST_ENTERED_PHONE_STRING = "mLastEnteredPhone";
    private static final String LAST_ENTERED_COUNTRY_PCODE_STRING = "mLastPCountry";
    private final String CURRENT_VIEW_STRING = "currentView";
    private final String REG_ID = "regId";
    /**
     * Single thread that only runs the delayed up-arrow enable scheduled in showVerifyCodeView.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Views shown on the sign in screen
     */
    private static final int ENTERED_PHONE_VIEW = 0;
    /**
     * Values of currentView, each tied to one visible layout: 0 to l1, 2 to l2, 3 to l4.
     */
    private static final int VERIFY_CODE_VIEW = 2;
    private static final int LIST_COUNTRY_VIEW = 3;
    /**
     * Request code matched in onActivityResult for the Play Services recovery result.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 4;
    /**
     * Request code for the permission prompt in onCreate, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_READ_PHONE_STATE = 102;

    /**
     * Used to map country codes to country data
     */
    protected SparseArray<ArrayList<Country>> mCountriesMap = new SparseArray<>();

    /**
     * used to look up the calling code for a region
     */
    protected PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();

    /**
     * Backs listCountryView; refilled by the loader's onPostExecute with all countries and by
     * onQueryTextChange with the filtered ones.
     */
    protected CountryAdapter mAdapter;

    @InjectView(R.id.tvCountryFlag)
    protected TextView tvCountryFlag;

    @InjectView(R.id.tvCountryCode)
    protected TextView tvCountryCode;

    //phone edit text in the first screen of the sign up process
    @InjectView(R.id.phone)
    protected EditText mPhoneEdit;
    //edit text used to enter the 4-digit code
    @InjectView(R.id.edtVerifyCode)
    protected EditText mCodeVerify;
    /**
     * Full country list in file order; assigned on the loader's background thread and read by
     * onQueryTextChange, and null until the loader has run.
     */
    ArrayList<Country> data;
    //allows selection of country
    @InjectView(R.id.listCountryView)
    protected ListView listCountryView;
    //selected country
    Country country;

    /**
     * Terms checkbox; send stops with a message while it is unchecked.
     */
    @InjectView(R.id.cb_tou)
    CheckBox cbTerm;

    /**
     * which view is currently displayed
     */
    private int currentView = ENTERED_PHONE_VIEW;

    /**
     * Kept from onCreateOptionsMenu so the show methods can hide or show the search item; null
     * until the menu is built, which is why they check it.
     */
    Menu menu;

    /**
     * Token sent as deviceToken; filled on the first confirmed send by getDeviceToken and carried
     * across recreation under the REG_ID bundle key.
     */
    private String regId;

    /**
     * Attached to mPhoneEdit in onCreate; initCountryCode and the loader pass it the country code
     * string whenever the country changes.
     */
    CustomPhoneNumberFormattingTextWatcher watcher;

    /**
     * parses a phone number to get its region code
     *
     * @param phoneNumber phone number to parse
     * @return the region code
     */
    private String parseNumber(String phoneNumber) {
        // Null input gives null without calling the parser.
        if (phoneNumber == null) {
            return null;
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber localPhoneNumber;
        String regionCode = null;
        try {
            // With a null default region only numbers in international form with a leading plus
            // parse; anything else throws NumberParseException and the method returns null.
            localPhoneNumber = phoneUtil.parse(phoneNumber, null);
            regionCode = phoneUtil.getRegionCodeForNumber(localPhoneNumber);
        } catch (NumberParseException ignored) {
        }

        return regionCode;
    }

    /**
     * get the region code from the device's line number, network or locale
     *
     * @param context context to perform getSystemService() call
     * @return two character region code
     */
    private String getCountryRegionFromPhone(Context context) {
        TelephonyManager telephonyManager = null;
        String regionCode = null;
        // TelephonyManager is only fetched when READ_PHONE_STATE is granted; without it both
        // phone-based steps are skipped and the locale decides.
        int rs = context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
        if (rs == PackageManager.PERMISSION_GRANTED) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (telephonyManager != null) {
            String phoneNumber = telephonyManager.getLine1Number();
            // skip numbers made only of zeros
            if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.matches("^0*$")) {
                regionCode = parseNumber(phoneNumber);
            }
        }
        // Fallback order: region of the parsed line number, then the network country ISO, then the
        // locale's country.
        if (regionCode == null) {
            if (telephonyManager != null) {
                regionCode = telephonyManager.getNetworkCountryIso();
            }
            if (regionCode == null) {
                Locale cLocale = context.getResources().getConfiguration().locale;
                regionCode = cLocale.getCountry();
            }
        }
        // Normalised to upper case, e.g. "vn" becomes "VN", before the loader looks up its calling
        // code.
        return regionCode != null ? regionCode.toUpperCase() : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Record written by onSocketResponse after a successful sign-in: index 0 is the phone
        // number, index 1 the country as Gson JSON.
        String[] phoneCountry = DeviceDB.getInstance(this).getPhoneNumberAndCountry();
        watcher = new CustomPhoneNumberFormattingTextWatcher();
        if ((phoneCountry != null) && (phoneCountry[0] != null)) {
            mPhoneEdit.setText(phoneCountry[0]);
            mPhoneEdit.setSelection(phoneCountry[0].length());
            Country c;
            try {
                // Rebuilds the country through the comma-separated line constructor from name, ISO
                // and calling code plus its list index; if that throws, the plain deserialised
                // object is used as is.
                c = new Gson().fromJson(phoneCountry[1], Country.class);
                country = new Country(c.getName() + "," + c.getCountryISO() + "," + c.getCountryCode(), c.getNum());
            } catch (Exception e) {
                e.printStackTrace();
                country = new Gson().fromJson(phoneCountry[1], Country.class);
            }
            // Shows the stored country's code and flag and hands the code to the watcher before
            // the loader runs, so the loader then keeps this country.
            initCountryCode();
        }

        mAdapter = new CountryAdapter(this);
        listCountryView.setOnItemClickListener(mOnItemSelectedListener);
        listCountryView.setAdapter(mAdapter);
        mPhoneEdit.addTextChangedListener(watcher);

        // The send action label makes the keyboard's action key call onEditorActionPhone, which
        // behaves like the send button.
        mPhoneEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mPhoneEdit.setImeActionLabel(getString(R.string.continues), EditorInfo.IME_ACTION_SEND);
        mPhoneEdit.setSelection(mPhoneEdit.getText().length());
        setFilter();
        showKeyboard(mPhoneEdit);

        // The prompt's answer arrives in onRequestPermissionsResult, which reloads the countries
        // when it is granted and no number is stored.
        if (ActivityCompat.checkSelfPermission(this, permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ permission.READ_PHONE_STATE }, REQUEST_READ_PHONE_STATE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Loads countries off the main thread; on API 11 and later THREAD_POOL_EXECUTOR lets
            // it run in parallel instead of on the serial AsyncTask queue.
            new AsyncPhoneInitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new AsyncPhoneInitTask(this).execute();
        }

        showEnterPhoneView();
        mToolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ("release".equalsIgnoreCase("release")) {
                    showDialogEnterPassCode();
                } else {
                    showDialogChangeServer();
                }
                return false;
            }
        });

        // The launch reason from callers is shown once before any input.
        Intent intent = getIntent();
        if (intent != null) {
            String code = intent.getStringExtra(CODE);
            if (!TextUtils.isEmpty(code)) {
                switch (code) {
                    case "changePhoneNumber":
                        Messages.showMessage(this, R.string.change_phone_number);
                        break;
                    case "inActive":
                        Messages.showMessage(this, R.string.user_inactivated);
                        break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_READ_PHONE_STATE:
                // Only when granted and no number is stored: country is cleared so the reloaded
                // task derives it again, now possibly from the readable line number.
                if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String[] phoneCountry = DeviceDB.getInstance(this).getPhoneNumberAndCountry();
                    if ((phoneCountry == null) || (phoneCountry[0] == null)) {
                        country = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new AsyncPhoneInitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new AsyncPhoneInitTask(this).execute();
                        }
                    }
                }
                break;
        }
    }

    /**
     * setup filter for edit text when enter phone number
     */
    private void setFilter() {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    Log.e("pmqaz", "source:" + source + "start:" + start + "end:" + end + "dest:" + dest + "dstart:" + dstart + "dstart:" + dend);
                    // For US, once the field already holds more than 9 digits after removing
                    // spaces and dashes, a single typed character is dropped; e.g. "555 123-4567"
                    // has 10 digits, so an eleventh keystroke returns an empty string.
                    if (country.getCountryISO().equalsIgnoreCase("US") && dest.toString().replace(" ", "").replace("-", "").trim().length() > 9 && end == 1) {
                        return "";
                    }
                    // Text inserted at position 0 passes unchecked, so a leading plus can be
                    // typed, while any non-digit after it rejects the whole insertion; returning
                    // null keeps the input as typed.
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        if (dstart > 0) {
                            if (!Character.isDigit(c)) {
                                return "";
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        mPhoneEdit.setFilters(new InputFilter[]{ filter });
    }

    /**
     * Show the selected country's code and flag
     */
    private void initCountryCode() {
        // Does nothing while country is null; callers set the field first.
        if (country != null) {
            tvCountryCode.setText(country.getCountryCodeStr());
            tvCountryFlag.setBackgroundResource(country.getResId(getResources()));
            watcher.setCountryCode(country.getCountryCodeStr());
        }
    }

    @OnClick(R.id.tvTermOfUseSignup)
    void onClickTermOfUse() {
        // Opens the page only when the link resource is non-empty; extra value 1 asks for terms
        // here, 2 for privacy in onClickPrivacy.
        if (!TextUtils.isEmpty(getString(R.string.link_term))) {
            Intent intent = new Intent(this, TermOfUseActivity.class);
            intent.putExtra("fromAction", 1);
            startActivity(intent);
        }
    }

    @OnClick(R.id.tvPrivacy)
    void onClickPrivacy() {
        if (!TextUtils.isEmpty(getString(R.string.link_privacy))) {
            Intent intent = new Intent(this, TermOfUseActivity.class);
            intent.putExtra("fromAction", 2);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.signin_activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While phone panel l1 is hidden, any menu item acts as back: leaving the code panel first
        // sends a disconnect, then the phone panel returns.
        if (!findById(R.id.l1).isShown()) {
            if (currentView == VERIFY_CODE_VIEW) {
                disconnect();
            }
            showEnterPhoneView();
        } else {
            if ("release".equalsIgnoreCase("release")) {
                showDialogEnterPassCode();
            } else {
                showDialogChangeServer();
            }
        }
        return false;
    }

    private void disconnect() {
        // Sends a disconnect event through the base class socket; used whenever the code flow is
        // left or the server rejects the request.
        RequestEvent event = new RequestEvent(RequestEvent.ACTION_DISCONNECT, RequestEvent.DISCONNECT, null);
        callSocket(event);
    }

    private void showDialogEnterPassCode() {
        final AlertDialog.Builder dialogBuilder = Messages.getBuilder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_passcode, null, false);
        dialogBuilder.setView(view);
        final EditText edtPassCode = (EditText) view.findViewById(R.id.edtPassCode);
        AlertDialog.Builder builder1 = Messages.getBuilder(this);
        // Buttons start with null listeners and the positive one is rewired in onShow, since
        // getButton returns null until the dialog is shown.
        builder1.setView(view).setPositiveButton(R.string.yes, null).setNegativeButton(R.string.no, null);
        final AlertDialog mAlertDialog = builder1.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String passCode = edtPassCode.getText().toString();
                        // A matching numeric code opens the server dialog, anything else shows a
                        // wrong-pass toast; the dialog closes either way.
                        if (!TextUtils.isEmpty(passCode) && Integer.parseInt(passCode) == 7620) {
                            showDialogChangeServer();
                        } else {
                            Messages.showToast(SignInActivity.this, getString(R.string.wrong_pass), false);
                        }
                        dialog.cancel();
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    private void showDialogChangeServer() {
        final AlertDialog.Builder dialogBuilder = Messages.getBuilder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_change_server, null, false);
        dialogBuilder.setView(view);
        final EditText edtServer = (EditText) view.findViewById(R.id.edtServer);
        final EditText edtPort = (EditText) view.findViewById(R.id.edtPort);
        final EditText edtFleetId = (EditText) view.findViewById(R.id.edtFleetId);
        final EditText edtServerLocation = (EditText) view.findViewById(R.id.edtServerLocation);
        final EditText edtPortLocation = (EditText) view.findViewById(R.id.edtPortLocation);
        // load server and fleetId from testing db
        String[] data = DeviceDB.getInstance(this).getTestingInfo();
        setTextServer(edtServer, edtPort, edtFleetId, data[0], data[1]);
        setTextServerLocation(edtServerLocation, edtPortLocation, data[2]);
        RadioGroup rgServer = (RadioGroup) view.findViewById(R.id.rgServerLocation);
        // A preset radio button fills the server and location fields with its pair and keeps the
        // typed fleet id; any other id falls back to the currently stored addresses.
        rgServer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String newServer;
                String newServerLocation;
                String fleetId = edtFleetId.getText().toString();
                switch (checkedId) {
                    case R.id.server214Location:
                        newServer = "http://192.168.2.85:1337";
                        newServerLocation = "http://192.168.2.52:1333";
                        break;
                    case R.id.btnServerAsap:
                        newServer = "https://dispatch-vn.service.example:443";
                        newServerLocation = "https://maps-vn.service.example:443";
                        break;
                    case R.id.btnServerAvis:
                        newServer = "https://dispatch-partner.service.example:443";
                        newServerLocation = "https://maps-partner.service.example:443";
                        break;
                    case R.id.btnServerQUpv2Location:
                        newServer = "https://dispatch.service.example:443";
                        newServerLocation = "https://maps.service.example:443";
                        break;
                    case R.id.btnServerBetaLocation:
                        newServer = "https://dispatch.beta.service.example:443";
                        newServerLocation = "https://maps.beta.service.example:443";
                        break;
                    case R.id.btnServerLabLocation:
                        newServer = "https://dispatcher.lab.service.example:443";
                        newServerLocation = "https://maps.lab.service.example:443";
                        break;
                    default:
                        newServer = DeviceDB.getInstance(SignInActivity.this).getServer();
                        newServerLocation = DeviceDB.getInstance(SignInActivity.this).getServerLocation();
                        break;
                }
                setTextServer(edtServer, edtPort, edtFleetId, newServer, fleetId);
                setTextServerLocation(edtServerLocation, edtPortLocation, newServerLocation);
            }
        });

        AlertDialog.Builder builder1 = Messages.getBuilder(this);
        builder1.setView(view).setPositiveButton(R.string.yes, null).setNegativeButton(R.string.no, null);
        final AlertDialog mAlertDialog = builder1.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String server = edtServer.getText().toString();
                        String port = edtPort.getText().toString();
                        String fleetId = edtFleetId.getText().toString();
                        String serverLocation = edtServerLocation.getText().toString();
                        String portLocation = edtPortLocation.getText().toString();
                        // Server, port and fleet id are each required, one toast per missing
                        // field, and the dialog stays open until all three are filled.
                        if (TextUtils.isEmpty(server)) {
                            Toast.makeText(SignInActivity.this, "Please input server !!!", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(port)) {
                            Toast.makeText(SignInActivity.this, "Please input port !!!", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(fleetId)) {
                            Toast.makeText(SignInActivity.this, "Please input fleetId !!!", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.cancel();
                            // Joins host and port back into "host:port", the reverse of the split
                            // done by setTextServer and setTextServerLocation.
                            String newServer = server + ":" + port;
                            String newServerLocation = serverLocation + ":" + portLocation;
                            // save to testing db
                            DeviceDB.getInstance(SignInActivity.this).addTestingInfo(newServer, fleetId, newServerLocation);

                        }

                    }
                });
            }
        });
        mAlertDialog.show();
    }

    private void setTextServer(EditText edtServer, EditText edtPort, EditText edtFleetId, String server, String fleetId) {
        int sIndex = server.lastIndexOf(":");
        if (server.contains("//") && (sIndex == 4)) {
            edtServer.setText(server);
        } else if (sIndex > 0){
            edtServer.setText(server.substring(0, sIndex));
            edtPort.setText(server.substring(sIndex + 1, server.length()));
        } else {
            edtServer.setText(server);
        }
        edtFleetId.setText(fleetId);
        // Cursor to the end so typing continues after the host.
        edtServer.setSelection(edtServer.length());
    }

    private void setTextServerLocation(EditText edtServer, EditText edtPort, String serverLocation) {
        // Same split as setTextServer, for the location address, with no fleet id field.
        int sIndex = serverLocation.lastIndexOf(":");
        if (serverLocation.contains("//") && (sIndex == 4)) {
            edtServer.setText(serverLocation);
        } else if (sIndex > 0){
            edtServer.setText(serverLocation.substring(0, sIndex));
            edtPort.setText(serverLocation.substring(sIndex + 1, serverLocation.length()));
        } else {
            edtServer.setText(serverLocation);
        }
        edtServer.setSelection(edtServer.length());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_search, menu);
        MenuItem menuItem = menu.findItem(R.id.actionSearch);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // The search view feeds onQueryTextChange; its item stays hidden until showCountryView
        // makes it visible.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconified(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        // Kept for the show methods, which toggle the search item per panel.
        this.menu = menu;
        menu.findItem(R.id.actionSearch).setVisible(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * handles the keyboard's send action on the phone field
     */
    @OnEditorAction(R.id.phone)
    boolean onEditorActionPhone(int action) {
        // Only the send action is consumed; returning false lets other actions take their default
        // handling.
        if (action == EditorInfo.IME_ACTION_SEND) {
            send();
            return true;
        }
        return false;
    }

    /**
     * submits the verification code once four digits are entered
     *
     * @param text contents of the verification code
     */
    @OnTextChanged(R.id.edtVerifyCode)
    void onTextChangeVerifyCode(CharSequence text) {
        // Runs on every edit; only a length of exactly 4 submits, so the clearing done in
        // showVerifyCodeView (length 0) sends nothing.
        if (!TextUtils.isEmpty(text) && text.length() == 4) {
            Messages.showProgress(this);
            hideKeyboard(mCodeVerify);
            verifyPhoneNumber();
        }
    }

    private void verifyPhoneNumber() {
        try {
            JSONObject obj = new JSONObject();
            JSONObject phone = new JSONObject();
            // country must be set by now; the number is sent exactly as shown in the field.
            phone.put("country", country.getCountryISO());
            phone.put("number", mPhoneEdit.getText().toString());

            obj.put("phone", phone);
            obj.put("fleetId", DeviceDB.getInstance(this).getFleetId());
            obj.put("deviceToken", regId);

            obj.put("appType", "passenger");
            obj.put("platform", "android");
            // rv is the same literal that onSocketResponse compares with the server's currentRev.
            obj.put("rv", BuildConfig.VERSION_NAME);
            obj.put("appName", "sample_p");
            obj.put("ime", DeviceUtils.getDeviceId(this));
            RequestEvent event;
            // On the code panel the request carries verifyCode in mode 5; from the phone panel
            // mode 3 asks for a code. The reply returns through onSocketResponse.
            if (currentView == VERIFY_CODE_VIEW) { // send the entered code to verify the phone number
                obj.put("verifyCode", mCodeVerify.getText().toString());
                event = new RequestEvent(obj, "register", this);
                event.setMode(RequestEvent.REGISTRATION);
            } else {
                event = new RequestEvent(obj, "register", this);
                event.setMode(RequestEvent.CONNECT);
            }
            callSocket(event);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btn_send)
    void onClickSend() {
        send();
    }

    @OnClick({ R.id.tvCountryCode, R.id.tvCountryFlag })
    void onClickCountry() {
        showCountryView();
        hideKeyboard(mPhoneEdit);
    }

    /**
     * checks the entered phone number and the terms checkbox,
     * then asks for confirmation before requesting a verification code
     */
    protected void send() {
        try {
            hideKeyboard(mPhoneEdit);
            mPhoneEdit.setError(null);
            String number = mPhoneEdit.getText().toString();
            // first make sure the phone number has actually been entered
            if ((TextUtils.isEmpty(number)) || (number.equals("+"))) {
                Messages.showToast(this, R.string.fill_phone, false);
                return;
            }
            if (!cbTerm.isChecked()) {
                mPhoneEdit.requestFocus();
                Messages.showMessage(this, R.string.check_tou);
                return;
            }
            // The confirmation shows "(code)number"; on yes a missing token is fetched first by
            // getDeviceToken, which shows progress and sends itself, so both branches end in
            // verifyPhoneNumber.
            Messages.showMessageConfirm(this, String.format(getString(R.string.confirm_phone_number), "(" + tvCountryCode.getText().toString() + ")" + mPhoneEdit.getText().toString()), R.string.no, R.string.yes, new Messages.Listener() {
                @Override
                public void onClick() {
                    if (TextUtils.isEmpty(regId)) {
                        getDeviceToken();
                    } else {
                        Messages.showProgress(SignInActivity.this);
                        verifyPhoneNumber();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.llCheckbox)
    void onCheckBoxClick() {
        cbTerm.setChecked(!cbTerm.isChecked());
    }

    private void getDeviceToken() {
        Messages.showProgress(this);
        // The Firebase token is only asked for when the Play Services check passes; an empty
        // result falls back to the device id.
        if (QUpMap.checkPlayServices(this)) {
            regId = FirebaseInstanceId.getInstance().getToken();
        }
        if (TextUtils.isEmpty(regId)) {
            regId = DeviceUtils.getDeviceId(this);
        }
        verifyPhoneNumber();
    }

    /**
     * handles the server's response to the register request
     *
     * @param action what action happened we are referencing by tag
     * @param object data object that is going to be converted to json for details
     */
    @Override
    public void onSocketResponse(String action, Object object) {
        try {
            // Closes the progress or message the sending path opened before acting on returnCode.
            Messages.closeMessage();
            JSONObject data = (JSONObject) object;

            int returnCode = data.getInt("returnCode");

            switch (returnCode) {
                // 1 means signed in: number and country are saved for prefill, then UpdateActivity
                // opens if isOlderVersion(currentRev, VERSION_NAME) holds and no reminder was
                // recorded, else ProfileEditActivity with the stored fields for an unedited profile,
                // else the main screen; this screen always finishes.
                case 1:
                    // save the phone number and country for the next sign in
                    Gson gson = new Gson();
                    DeviceDB.getInstance(this).addPhoneNumberAndCountry(mPhoneEdit.getText().toString(), gson.toJson(country));
                    if (NumberUtils.isOlderVersion(data.getString("currentRev"), BuildConfig.VERSION_NAME) && !DeviceDB.getInstance(this).isUpdateAppReminded()) {
                        Intent intent = new Intent(SignInActivity.this, UpdateActivity.class);
                        intent.putExtra(FROM, 1);
                        startActivity(intent);
                    } else {
                        UserInfoDB userInfoDB = UserInfoDB.getInstance(this);
                        UserInfo userInfo = userInfoDB.getPassengerInfo();
                        if (userInfo != null && !userInfo.isEditedProfile()) {
                            String fName = userInfo.getFirstName();
                            String lName = userInfo.getLastName();
                            String email = userInfo.getEmail();
                            String avatar = userInfo.getAvatar();
                            int tips = userInfo.getTips();
                            Intent intent = new Intent(this, ProfileEditActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(SignInActivity.FROM, SignInActivity.FROM_SIGNIN);
                            intent.putExtra("email", email);
                            intent.putExtra("ln", lName);
                            intent.putExtra("fn", fName);
                            intent.putExtra("tip", tips + "%");
                            intent.putExtra("fullN", fName + " " + lName);
                            intent.putExtra("url", avatar);
                            startActivity(intent);
                        } else {
                            startActivity(QUpMainActivity.class);
                        }
                    }
                    finish();
                    break;
                // 2 means a code was sent: switch to the code panel and arm the delayed up arrow.
                case 2:
                    Log.d(TAG, "onSocketResponse " + action + " - " + object.toString());
                    showVerifyCodeView(false);
                    break;
                // 3 means a wrong code; the up arrow is enabled at once so the user can go back to
                // the number.
                case 3:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActionBar.setDisplayHomeAsUpEnabled(true);
                            Messages.showToast(SignInActivity.this, R.string.incorrect_verify_code, false);
                        }
                    });
                    break;
                // Codes 5, 0, 6 and 8 disconnect and show a fixed message, 7 forces the update
                // screen, 10 shows the server's own msg text.
                case 5:
                    disconnect();
                    Messages.showToast(this, R.string.incorrect_phone_number, true);
                    break;
                case 0:
                    disconnect();
                    Messages.showToast(this, R.string.server_unavailable, false);
                    break;
                case 6:
                    disconnect();
                    Messages.showToast(this, R.string.server_maintenance, false);
                    break;
                case 7:
                    disconnect();
                    startActivity(UpdateActivity.class);
                    finish();
                    break;
                case 8:
                    disconnect();
                    Messages.showToast(this, R.string.error_account_inactive, false);
                    break;
                // -1 means no connection; retry resends with the current panel state, so the same
                // mode is used again.
                case -1:
                    Messages.showMessageConfirm(this, R.string.error_connection, R.string.cancel, R.string.try_again, new Messages.Listener() {
                        @Override
                        public void onClick() {
                            Messages.showProgress(SignInActivity.this);
                            verifyPhoneNumber();
                        }
                    });
                    break;
                case 10:
                    disconnect();
                    String msg = data.getString("msg");
                    Messages.showToast(this, msg, false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen; moving between panels goes through the up arrow in
        // onOptionsItemSelected.
        finish();
    }

    /**
     * saves the current view, entered phone number, country and device token
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // store the current view and data entered
        savedInstanceState.putInt(CURRENT_VIEW_STRING, currentView);
        // Number and country ISO are only read back when restoring onto the code panel.
        savedInstanceState.putString(LAST_ENTERED_PHONE_STRING, mPhoneEdit.getText().toString());
        savedInstanceState.putString(LAST_ENTERED_COUNTRY_PCODE_STRING, country == null ? null : country.getCountryISO());
        savedInstanceState.putString(REG_ID, regId);
        Log.d(TAG, "onSaveInstanceState" + currentView + " - " + regId);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * restore view we were on if necessary
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentView = savedInstanceState.getInt(CURRENT_VIEW_STRING);
        regId = savedInstanceState.getString(REG_ID);
        Log.d(TAG, "onRestoreInstanceState" + currentView + " - "+ regId);
        switch (currentView) {
            case VERIFY_CODE_VIEW:
                // request a verification code again for the saved phone number
                Log.d(TAG, "onRestoreInstanceState VERIFY_CODE_VIEW");
                // The code panel is shown with the up arrow enabled at once (no timer), then a
                // mode-3 request with the saved number and country is sent, built the same way as
                // verifyPhoneNumber's first step.
                showVerifyCodeView(true);
                try {
                    JSONObject obj = new JSONObject();
                    JSONObject phone = new JSONObject();
                    phone.put("country", savedInstanceState.getString(LAST_ENTERED_COUNTRY_PCODE_STRING));
                    phone.put("number", savedInstanceState.getString(LAST_ENTERED_PHONE_STRING));
                    obj.put("phone", phone);
                    obj.put("fleetId", DeviceDB.getInstance(this).getFleetId());
                    obj.put("deviceToken", regId);
                    obj.put("appType", "passenger");
                    obj.put("platform", "android");
                    obj.put("rv", BuildConfig.VERSION_NAME);
                    obj.put("appName", "sample_p");
                    obj.put("ime", DeviceUtils.getDeviceId(this));
                    RequestEvent event = new RequestEvent(obj, "register", this);
                    event.setMode(RequestEvent.CONNECT);
                    callSocket(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ENTERED_PHONE_VIEW:
                Log.d(TAG, "onRestoreInstanceState ENTERED_PHONE_VIEW");
                showEnterPhoneView();
                break;
            case LIST_COUNTRY_VIEW:
                Log.d(TAG, "onRestoreInstanceState LIST_COUNTRY_VIEW");
                showCountryView();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scheduler.shutdownNow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard so it isn't left open over another screen.
        hideKeyboard(mPhoneEdit);
    }

    /**
     * show the enter phone view
     */
    private void showEnterPhoneView() {
        // Clearing the query removes any search filter left on the country list.
        if (menu != null) {
            SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.actionSearch));
            mSearchView.setQuery("", false);
            menu.findItem(R.id.actionSearch).setVisible(false);
        }
        mActionBar.setTitle(getString(R.string.app_name));
        mActionBar.setDisplayHomeAsUpEnabled(false);
        // currentView changes before the layouts, so onOptionsItemSelected and the timer see the
        // new panel.
        currentView = ENTERED_PHONE_VIEW;
        findById(R.id.l4).setVisibility(View.GONE);
        findById(R.id.l2).setVisibility(View.GONE);
        findById(R.id.l1).setVisibility(View.VISIBLE);
        showKeyboard(mPhoneEdit);
    }

    private void showCountryView() {
        if (menu != null) {
            menu.findItem(R.id.actionSearch).setVisible(true);
        }
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getString(R.string.your_country));
        currentView = LIST_COUNTRY_VIEW;

        // Reloads only while the map is empty, e.g. when the list opens before the first load
        // finished or after a failed read.
        if ((mCountriesMap == null) || (mCountriesMap.size() <= 0)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new AsyncPhoneInitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new AsyncPhoneInitTask(this).execute();
            }
        }
        findById(R.id.l1).setVisibility(View.GONE);
        findById(R.id.l2).setVisibility(View.GONE);
        findById(R.id.l4).setVisibility(View.VISIBLE);
    }

    /**
     * shows input verification on the successful sending of the phone number
     */
    private void showVerifyCodeView(boolean isFromRestore) {
        Log.d(TAG, "showVerifyCodeView");
        // After a restore the up arrow shows now; after a fresh send it shows 30 seconds later,
        // and only if the code panel is still visible then.
        if (isFromRestore) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // The scheduler thread can't touch views, so the check is posted to the UI
                    // thread through the code layout.
                    findById(R.id.l2).post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentView == VERIFY_CODE_VIEW) {
                                mActionBar.setDisplayHomeAsUpEnabled(true);
                            }
                        }
                    });
                }
            }, 30, TimeUnit.SECONDS);
        }
        currentView = VERIFY_CODE_VIEW;
        // Socket callbacks may arrive off the UI thread, so all view changes are posted with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findById(R.id.l1).setVisibility(View.GONE);
                findById(R.id.l4).setVisibility(View.GONE);
                findById(R.id.l2).setVisibility(View.VISIBLE);
                mActionBar.setTitle("(" + tvCountryCode.getText().toString() + ")" + mPhoneEdit.getText().toString());
                // Clearing fires onTextChangeVerifyCode with empty text, which doesn't submit.
                mCodeVerify.getText().clear();
                showKeyboard2(mCodeVerify);
                if ("samplefleet".endsWith("paxplus")) {
                    if (DeviceDB.getInstance(SignInActivity.this).getFleetId().toLowerCase().startsWith("demo")) {
                        findById(R.id.tvUse3210).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String searchText) {
        try {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Case-insensitive substring match on the country name over the full list,
                    // e.g. "viet" keeps any name containing "VIET" when upper-cased.
                    ArrayList<Country> countries = new ArrayList<>();
                    for (Country c : data)
                        if (c.getName().toUpperCase().contains(searchText.toUpperCase())) {
                            countries.add(c);
                        }
                    mAdapter.clear();
                    mAdapter.addAll(countries);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // returning from Google Play Services recovery
            case REQUEST_CODE_RECOVER_PLAY_SERVICES:
                // A cancelled Play Services recovery only shows a toast; other request codes go to
                // the base class.
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, R.string.google_play_required, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    protected void hideKeyboard(View v) {
        // Needs the view's window token, so the view must be attached.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Latest keyboard task posted by showKeyboard; each call replaces it.
     */
    private Runnable mShowImeRunnable;

    /**
     * A tapped row becomes the current country, its code and flag are shown, and the phone panel
     * returns; rows are Country objects from mAdapter.
     */
    protected AdapterView.OnItemClickListener mOnItemSelectedListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            country = (Country) listCountryView.getItemAtPosition(position);
            initCountryCode();
            showEnterPhoneView();
        }
    };

    protected void showKeyboard(View view) {
        mShowImeRunnable = new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mPhoneEdit, 0);
                }
            }
        };

        // Focus is taken at once, while showing the keyboard is posted to run after the view's
        // pending layout.
        view.requestFocus();
        view.post(mShowImeRunnable);
    }

    private Runnable mShowImeRunnable2;
    /**
     * Same as showKeyboard, for the verification code field.
     */
    protected void showKeyboard2(View view) {
        mShowImeRunnable2 = new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mCodeVerify, 0);
                }
            }
        };

        view.requestFocus();
        view.post(mShowImeRunnable2);
    }


    /**
     * Loads the countries from the assets and picks a default country when none is selected
     */
    protected class AsyncPhoneInitTask extends AsyncTask<Void, Void, ArrayList<Country>> {

        private Context mContext;
        /**
         * True when country was already set before loading; onPostExecute then leaves the code and
         * flag as they are.
         */
        private boolean isHaveCountryCode;

        AsyncPhoneInitTask(Context context) {
            mContext = context;
        }

        /**
         * List row to select; stays -1 when no country from the loaded list was chosen.
         */
        private int mSpinnerPosition = -1;

        @Override
        protected ArrayList<Country> doInBackground(Void... params) {
            // Replaces the shared list on every run; 233 only sizes the backing array.
            data = new ArrayList<>(233);
            /**
             * iterates through the lines in countries.dat and builds the country map
             */
            BufferedReader r = null;
            try {

                // Each line of countries.dat becomes one Country; num is its zero-based line
                // index, later used as the list position.
                r = new BufferedReader(new InputStreamReader(mContext.getApplicationContext().getAssets().open("countries.dat"), "UTF-8"));
                int num = 0;
                String line = r.readLine();
                while (line != null) {
                    Country c = new Country(line, num);
                    data.add(c);
                    // Countries sharing a calling code are grouped under it, e.g. every region
                    // that uses code 1 lands in one list.
                    ArrayList<Country> list = mCountriesMap.get(c.getCountryCode());
                    if (list == null) {
                        list = new ArrayList<>();
                        mCountriesMap.put(c.getCountryCode(), list);
                    }
                    // add the new country
                    list.add(c);
                    num++;
                    line = r.readLine();
                }
            } catch (IOException ignored) {
            } finally {
                try {
                    if (r != null) {
                        r.close();
                    }
                } catch (IOException ignored) {
                }
            }
            // pick a default country from the device region when none is set
            isHaveCountryCode = true;
            // Only without a country: region string to calling code to the priority-0 country of
            // that group; a code missing from the map uses a default built from resources.
            if (country == null) {
                isHaveCountryCode = false;
                String countryRegion = getCountryRegionFromPhone(mContext);
                int code = mPhoneNumberUtil.getCountryCodeForRegion(countryRegion);
                ArrayList<Country> list = mCountriesMap.get(code);
                if (list != null) {
                    for (Country c : list) {
                        if (c.getPriority() == 0) {
                            country = c;
                            mSpinnerPosition = c.getNum();
                            break;
                        }
                    }
                } else {
                    country = new Country(getString(R.string.country_line), getResources().getInteger(R.integer.country_num));
                }
            } else {
                // A preset country is only located in the list, not replaced.
                mSpinnerPosition = country.getNum();
            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<Country> data) {
            // Runs on the UI thread, so the adapter and header views can be changed here.
            try {
                mAdapter.clear();
                mAdapter.addAll(data);
                // select the current country in the list
                listCountryView.setSelection(mSpinnerPosition);
                // -1 shows the generic flag and the plus-one label; otherwise only a country
                // picked by this load is shown, since a preset one was already shown by onCreate
                // or a list tap.
                if (mSpinnerPosition == -1) {
                    tvCountryFlag.setBackgroundResource(R.drawable.flag);
                    tvCountryCode.setText(R.string.plus_one);
                    watcher.setCountryCode(country.getCountryCodeStr());
                } else if (!isHaveCountryCode) {
                    initCountryCode();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
