/*
 * Shows a user's profile, parsed from a JSON string passed in the fragment arguments under the key
 * "userinfo". onAttach stores the context, onCreateView inflates the layout, and getControls binds
 * the nine text views and then calls getData, which parses the JSON with Gson into UserInfoPojo
 * and fills each view. Names and location parts are capitalized word by word; email, contact
 * number and postal code are shown as given. Any null or empty value, or a missing location
 * object, shows Constants.IF_EMPTY instead.
 */
package com.weldemex.dial0.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weldemex.dial0.R;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.pojo.UserInfoPojo;

import org.apache.commons.lang3.text.WordUtils;

public class FragmentUserInfo extends Fragment {
    Context context;
    TextView tvFirstName, tvLastName, tvEmailId, tvContactNumber, tvAddress, tvCountry, tvRegion, tvCity, tvPostalCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        getControls(view);
        return view;
    }

    /**
     * getData is called only after all nine views are bound, because it writes to each of them.
     */
    private void getControls(View view) {
        tvFirstName = view.findViewById(R.id.tvFirstName);
        tvLastName = view.findViewById(R.id.tvLastName);
        tvContactNumber = view.findViewById(R.id.tvContactNumber);
        tvEmailId = view.findViewById(R.id.tvEmailId);
        tvCountry = view.findViewById(R.id.tvCountry);
        tvRegion = view.findViewById(R.id.tvRegion);
        tvCity = view.findViewById(R.id.tvCity);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvPostalCode = view.findViewById(R.id.tvPostalCode);
        getData();


    }

    private void getData() {
        // The fragment must be created with an arguments Bundle. If "userinfo" is missing or
        // empty, getData returns without setting any view, so the layout's own text stays.
        String userResponse = getArguments().getString("userinfo");
        if (userResponse != null && userResponse.length() > 0) {
            Gson gson = new Gson();
            UserInfoPojo userInfoPojo = gson.fromJson(userResponse, UserInfoPojo.class);

            if (userInfoPojo.getFirstName() != null && userInfoPojo.getFirstName().length() > 0) {
                // WordUtils.capitalize upper-cases the first letter of each space-separated word
                // and leaves the other letters alone: "new york" becomes "New York", and
                // "mcDonald" becomes "McDonald".
                tvFirstName.setText(WordUtils.capitalize(userInfoPojo.getFirstName()));
            } else
                tvFirstName.setText(Constants.IF_EMPTY);


            if (userInfoPojo.getLastName() != null && userInfoPojo.getLastName().length() > 0) {
                tvLastName.setText(WordUtils.capitalize(userInfoPojo.getLastName()));
            } else
                tvLastName.setText(Constants.IF_EMPTY);


            if (userInfoPojo.getEmail() != null && userInfoPojo.getEmail().length() > 0) {
                tvEmailId.setText(userInfoPojo.getEmail());
            } else
                tvEmailId.setText(Constants.IF_EMPTY);


            if (userInfoPojo.getContact() != null && userInfoPojo.getContact().length() > 0) {
                tvContactNumber.setText(userInfoPojo.getContact());
            } else tvContactNumber.setText(Constants.IF_EMPTY);

            // Without a location object, all five location views show the placeholder, as they do
            // for any single empty location field below.
            if (userInfoPojo.getLocationPojo() != null) {
                if (userInfoPojo.getLocationPojo().getAddress() != null && userInfoPojo.getLocationPojo().getAddress().length() > 0) {
                    tvAddress.setText(WordUtils.capitalize(userInfoPojo.getLocationPojo().getAddress()));
                } else tvAddress.setText(Constants.IF_EMPTY);

                if (userInfoPojo.getLocationPojo().getCountry() != null && userInfoPojo.getLocationPojo().getCountry().length() > 0) {
                    tvCountry.setText(WordUtils.capitalize(userInfoPojo.getLocationPojo().getCountry()));
                } else tvCountry.setText(Constants.IF_EMPTY);


                if (userInfoPojo.getLocationPojo().getRegion() != null && userInfoPojo.getLocationPojo().getRegion().length() > 0) {
                    tvRegion.setText(WordUtils.capitalize(userInfoPojo.getLocationPojo().getRegion()));
                } else tvRegion.setText(Constants.IF_EMPTY);


                if (userInfoPojo.getLocationPojo().getCity() != null && userInfoPojo.getLocationPojo().getCity().length() > 0) {
                    tvCity.setText(WordUtils.capitalize(userInfoPojo.getLocationPojo().getCity()));
                } else
                    tvCity.setText(Constants.IF_EMPTY);


                if (userInfoPojo.getLocationPojo().getPostalCode() != null && userInfoPojo.getLocationPojo().getPostalCode().length() > 0) {
                    // The postal code is shown exactly as received, with no capitalization.
                    tvPostalCode.setText(userInfoPojo.getLocationPojo().getPostalCode());
                } else tvPostalCode.setText(Constants.IF_EMPTY);
            } else {
                tvAddress.setText(Constants.IF_EMPTY);
                tvCountry.setText(Constants.IF_EMPTY);
                tvRegion.setText(Constants.IF_EMPTY);
                tvCity.setText(Constants.IF_EMPTY);
                tvPostalCode.setText(Constants.IF_EMPTY);

            }
        }
    }
}
