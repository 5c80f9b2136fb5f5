/*
 * Shows the passenger's stored profile and saved home and frequent addresses, and starts the
 * screens that change them. onViewCreated fills the views through initProfile. The edit menu item
 * starts ProfileEditActivity with the currently shown text, and tapping an address row starts
 * SearchLocationActivity. onActivityResult routes both results by request code: a successful edit
 * reloads everything through initProfile, while an address search updates only the matching row.
 * The view fields are filled by ProfileFragment$$ViewInjector and mPicasso by
 * ProfileFragment$$InjectAdapter.
 */
package com.mivitra.taxi.client.feature.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.RecentLocationDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

public class ProfileFragment extends PsgFragment {

    @InjectView(R.id.imAvatarProfile)
    RoundedImageView mAvatarProfile;
    @InjectView(R.id.tvPhoneProfile)
    EditText mEditTextPhone;
    @InjectView(R.id.tvEmailProfile)
    TextView mEditTextEmail;
    @InjectView(R.id.tvLastName)
    EditText mEditTextLastName;
    @InjectView(R.id.tvFirstName)
    EditText mEditTextFirstName;
    @InjectView(R.id.tvTipDefault)
    EditText mEditTextTip;
    @InjectView(R.id.tvFullName)
    TextView tvFullName;
    @InjectView(R.id.progressAvatar)
    View mProgressAvatar;
    @Inject
    Picasso mPicasso;

    @InjectView(R.id.imvEditHomeAddress)
    ImageView imvEditHomeAddress;
    @InjectView(R.id.tvHomeAddressProfile)
    TextView tvHomeAddressProfile;
    @InjectView(R.id.imvEditFrequentAddress)
    ImageView imvEditFrequentAddress;
    @InjectView(R.id.tvFrequentAddressProfile)
    TextView tvFrequentAddressProfile;

    /**
     * Request code for the edit screen. The address searches use SEARCH_LOCATION_FOR_SAVE (3), so
     * this value must stay different from it or the result switch will mix the two up.
     */
    public static final int ACTION_EDIT = 1;

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) 
    {
        super.onViewCreated(view, savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked for the fragment, and the edit
        // action never appears.
        setHasOptionsMenu(true);
        this.setTitle(R.string.menu_profile);
        // to get profile info and show it in the profile view
        initProfile();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.profile_activity;
    }

    /**
     * Reads the passenger from UserInfoDB and the two addresses from RecentLocationDB and writes
     * them into the views. It runs again after a successful edit, which is why each branch sets
     * visibility explicitly in both directions. If no passenger is stored, the user fields keep
     * whatever text they already held.
     */
    private void initProfile() {
        UserInfo userInfo = UserInfoDB.getInstance(getActivity()).getPassengerInfo();
        if (userInfo != null) {
            // First name "A" and last name "B" give "A B"; a null part prints as "null" through
            // %s.
            tvFullName.setText(String.format("%s %s", userInfo.getFirstName(), userInfo.getLastName()));
            mEditTextPhone.setText(userInfo.getPhoneFormat().getFull());
            mEditTextEmail.setText(userInfo.getEmail());
            mEditTextLastName.setText(userInfo.getLastName());
            mEditTextFirstName.setText(userInfo.getFirstName());
            if (FleetInfoDB.getInstance(getActivity()).isTipActive()) {
                // The %% writes a literal percent sign, so a tip of 10 shows as "10%", and that
                // text is passed on to the edit screen unchanged.
                mEditTextTip.setText(String.format("%s%%", String.valueOf(userInfo.getTips())));
            } else {
                // The tip row is looked up in the activity's views rather than in this fragment's
                // view, and it is hidden when the fleet has tips switched off.
                getActivity().findViewById(R.id.llTipDefault).setVisibility(View.GONE);
            }
            // The spinner is shown before loading starts and hidden in both Picasso callbacks, or
            // immediately when there is no avatar, so each path ends with it hidden.
            mProgressAvatar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                Callback callback = new Callback() {
                    @Override
                    public void onSuccess() {
                        mProgressAvatar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        mProgressAvatar.setVisibility(View.GONE);
                    }
                };
                // The stored avatar value is a path appended to the image base URL kept in
                // DeviceDB.
                final String url = DeviceDB.getInstance(getActivity()).getImageUrl()
                        + userInfo.getAvatar();
                // NO_CACHE bypasses Picasso's disk cache, so a replaced avatar at the same path is
                // fetched again. noFade drops the fade-in animation.
                mPicasso.load(url).noFade().networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(mAvatarProfile, callback);
            } else {
                mProgressAvatar.setVisibility(View.GONE);
            }
        }

        BookingLocation model = RecentLocationDB.getInstance(getActivity()).getHome();
        // When no home address is stored, only the edit icon is hidden and the address text is
        // left as it was. The frequent address below follows the same rule.
        if (model != null) {
            tvHomeAddressProfile.setText(model.getAddress());
            imvEditHomeAddress.setVisibility(View.VISIBLE);
        } else {
            imvEditHomeAddress.setVisibility(View.GONE);
        }

        BookingLocation modelFrequent = RecentLocationDB.getInstance(getActivity()).getFrequent();
        if (modelFrequent != null) {
            tvFrequentAddressProfile.setText(modelFrequent.getAddress());
            imvEditFrequentAddress.setVisibility(View.VISIBLE);
        } else {
            imvEditFrequentAddress.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.llAddressHome)
    void onHomeAddressClick() {
        // Both address rows share one request code. onActivityResult tells them apart by the
        // searchType extra of the returned intent, not by the code.
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        intent.putExtra("searchType", SearchLocationActivity.SearchType.home);
        startActivityForResult(intent, SearchLocationActivity.SEARCH_LOCATION_FOR_SAVE);
    }

    @OnClick(R.id.llAddressFrequent)
    void onFrequentAddressClick() {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        intent.putExtra("searchType", SearchLocationActivity.SearchType.frequent);
        startActivityForResult(intent, SearchLocationActivity.SEARCH_LOCATION_FOR_SAVE);
    }

    /**
     * Create menu Action bar for Edit
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) 
    {
        inflater.inflate(R.menu.action_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) 
    {
        // Only actionEdit is consumed; any other id returns false so the host activity can handle
        // it.
        boolean consume = true;
        switch (item.getItemId()) 
        {
        case R.id.actionEdit:
            onEditClick();
            break;
        default:
            consume = false;
            break;
        }
        return consume;
    }

    private void onEditClick() 
    {
        // Sends the text currently shown rather than the stored UserInfo, except for the avatar,
        // which is read from UserInfoDB. The receiving screen has to read these same bundle keys.
        Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "ProfileActivity");
        bundle.putString("email", mEditTextEmail.getText().toString());
        bundle.putString("ln", mEditTextLastName.getText().toString());
        bundle.putString("fn", mEditTextFirstName.getText().toString());
        bundle.putString("tip", mEditTextTip.getText().toString());
        bundle.putString("fullN", tvFullName.getText().toString());
        bundle.putString("url", UserInfoDB.getInstance(getActivity()).getAvatar());
        intent.putExtras(bundle);
        startActivityForResult(intent, ACTION_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception raised while handling the result is printed and swallowed, and the views
        // stay as they were at that point.
        try {
            // Forces the soft keyboard hidden when returning from either screen, whatever the
            // result.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case ACTION_EDIT:
                        Messages.showToast(getActivity(),
                                getString(R.string.change_profile_ok),
                                false);
                        // Reloading from the local stores shows the new values only if they are
                        // already saved in UserInfoDB by now.
                        initProfile();
                        break;
                    case SearchLocationActivity.SEARCH_LOCATION_FOR_SAVE:
                        SearchLocationActivity.SearchType searchType = (SearchLocationActivity.SearchType) data.getSerializableExtra("searchType");
                        String searchAddress = data.getStringExtra("searchAddress");
                        if (searchType == SearchLocationActivity.SearchType.home) {
                            // A null address clears the home row and hides its edit icon; any
                            // returned address is shown and the icon becomes visible. The frequent
                            // branch does the same.
                            if (searchAddress == null) {
                                tvHomeAddressProfile.setText("");
                                imvEditHomeAddress.setVisibility(View.GONE);
                            } else {
                                tvHomeAddressProfile.setText(searchAddress);
                                imvEditHomeAddress.setVisibility(View.VISIBLE);
                            }
                        } else if (searchType == SearchLocationActivity.SearchType.frequent){
                            if (searchAddress == null) {
                                tvFrequentAddressProfile.setText("");
                                imvEditFrequentAddress.setVisibility(View.GONE);
                            } else {
                                tvFrequentAddressProfile.setText(searchAddress);
                                imvEditFrequentAddress.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
            } else {
                // On a non-OK result, a returned search intent clears the row it names. A null
                // intent leaves both rows untouched.
                if (data != null && requestCode == SearchLocationActivity.SEARCH_LOCATION_FOR_SAVE) {
                    SearchLocationActivity.SearchType searchType = (SearchLocationActivity.SearchType) data.getSerializableExtra("searchType");
                    if (searchType == SearchLocationActivity.SearchType.home) {
                        tvHomeAddressProfile.setText("");
                        imvEditHomeAddress.setVisibility(View.GONE);
                    } else if (searchType == SearchLocationActivity.SearchType.frequent) {
                        tvFrequentAddressProfile.setText("");
                        imvEditFrequentAddress.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
