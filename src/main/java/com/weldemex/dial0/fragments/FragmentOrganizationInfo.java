/*
 * Shows one organization's details from a JSON string passed in the fragment arguments.
 * onCreateView inflates the layout and hands it to getControls, which binds the ten labels and
 * then calls getData. getData parses the string with Gson into a UserInfoPojo and writes each
 * organization and location value to its label. A value that is present and non-empty is shown,
 * with some passed through WordUtils.capitalize first; otherwise the label gets
 * Constants.IF_EMPTY. getData must run only after the labels are bound, because it writes to them
 * directly.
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

public class FragmentOrganizationInfo extends Fragment {

    Context context;
    /**
     * Ten labels bound by getControls from fragment_organization_info. They stay null until
     * onCreateView has run, so nothing may write to them earlier.
     */
    TextView tvOrgName, tvDescription, tvWebsite, tvContactNumber, tvEmailId, tvAddress, tvCountry, tvRegion, tvCity, tvPostalCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_organization_info, container, false);
        // Binding and filling both happen here, so the returned view already carries the
        // organization data when the fragment shows it.
        getControls(view);
        return view;
    }


    //method use to get id's from viewGroup
    private void getControls(View view) {
        tvOrgName = (TextView) view.findViewById(R.id.tvOrgName);
        tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        tvWebsite = (TextView) view.findViewById(R.id.tvWebsite);
        tvContactNumber = (TextView) view.findViewById(R.id.tvContactNumber);
        tvEmailId = (TextView) view.findViewById(R.id.tvEmailId);
        tvCountry = (TextView) view.findViewById(R.id.tvCountry);
        tvRegion = (TextView) view.findViewById(R.id.tvRegion);
        tvCity = (TextView) view.findViewById(R.id.tvCity);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvPostalCode = (TextView) view.findViewById(R.id.tvPostalCode);
        // Called only after every findViewById above, so each label getData writes to is already
        // set.
        getData();

    }

    //get data from bundle by using getArguments() and bind that to controls
    private void getData() {
        // The caller packs the whole user record as JSON under the "userinfo" key.
        String userinfo = getArguments().getString("userinfo");
        // With a null or empty string nothing is parsed, and every label keeps whatever text the
        // layout gives it.
        if (userinfo != null && userinfo.length() > 0) {
            Gson gson = new Gson();
            UserInfoPojo userInfoPojo = gson.fromJson(userinfo, UserInfoPojo.class);
            // When parsing yields null, no label is changed either.
            if (userInfoPojo != null) {
                if (userInfoPojo.getOrganizationPojo() != null) {
                    // Every field follows the same rule: a non-null, non-empty value is shown, and
                    // anything else becomes IF_EMPTY. A blank string from the record therefore
                    // never leaves a label empty.
                    if (userInfoPojo.getOrganizationPojo().getDisplayName() != null && userInfoPojo.getOrganizationPojo().getDisplayName().length() > 0) {
                        // capitalize upper-cases the first letter of each whitespace-separated
                        // word and leaves the other letters as they are, e.g. "acme steel works"
                        // becomes "Acme Steel Works" and "ACME" stays "ACME".
                        tvOrgName.setText(WordUtils.capitalize(userInfoPojo.getOrganizationPojo().getDisplayName()));
                    } else {
                        tvOrgName.setText(Constants.IF_EMPTY);
                    }
                    if (userInfoPojo.getOrganizationPojo().getDescription() != null && userInfoPojo.getOrganizationPojo().getDescription().length() > 0) {
                        tvDescription.setText(WordUtils.capitalize(userInfoPojo.getOrganizationPojo().getDescription()));
                    } else {
                        tvDescription.setText(Constants.IF_EMPTY);
                    }
                    if (userInfoPojo.getOrganizationPojo().getWebsite() != null && userInfoPojo.getOrganizationPojo().getWebsite().length() > 0) {
                        // Website, email and contact number are shown exactly as stored, without
                        // capitalization.
                        tvWebsite.setText(userInfoPojo.getOrganizationPojo().getWebsite());
                    } else {
                        tvWebsite.setText(Constants.IF_EMPTY);
                    }
                    if (userInfoPojo.getOrganizationPojo().getEmail() != null && userInfoPojo.getOrganizationPojo().getEmail().length() > 0) {
                        tvEmailId.setText(userInfoPojo.getOrganizationPojo().getEmail());
                    } else {
                        tvEmailId.setText(Constants.IF_EMPTY);
                    }
                    if (userInfoPojo.getOrganizationPojo().getContact() != null && userInfoPojo.getOrganizationPojo().getContact().length() > 0) {
                        tvContactNumber.setText(userInfoPojo.getOrganizationPojo().getContact());
                    } else {
                        tvContactNumber.setText(Constants.IF_EMPTY);
                    }
                    //get child value first check is not null
                    if (userInfoPojo.getOrganizationPojo().getLocationPojo() != null) {
                        // Address, country, region and city are capitalized like the organization
                        // name; the postal code further down is shown unchanged.
                        if (userInfoPojo.getOrganizationPojo().getLocationPojo().getAddress() != null && userInfoPojo.getOrganizationPojo().getLocationPojo().getAddress().length() > 0) {
                            tvAddress.setText(WordUtils.capitalize(userInfoPojo.getOrganizationPojo().getLocationPojo().getAddress()));
                        } else {
                            tvAddress.setText(Constants.IF_EMPTY);
                        }
                        if (userInfoPojo.getOrganizationPojo().getLocationPojo().getCountry() != null && userInfoPojo.getOrganizationPojo().getLocationPojo().getCountry().length() > 0) {
                            tvCountry.setText(WordUtils.capitalize(userInfoPojo.getOrganizationPojo().getLocationPojo().getCountry()));
                        } else {
                            tvCountry.setText(Constants.IF_EMPTY);
                        }
                        if (userInfoPojo.getOrganizationPojo().getLocationPojo().getRegion() != null && userInfoPojo.getOrganizationPojo().getLocationPojo().getRegion().length() > 0) {
                            tvRegion.setText(WordUtils.capitalize(userInfoPojo.getOrganizationPojo().getLocationPojo().getRegion()));
                        } else {
                            tvRegion.setText(Constants.IF_EMPTY);
                        }
                        if (userInfoPojo.getOrganizationPojo().getLocationPojo().getCity() != null && userInfoPojo.getOrganizationPojo().getLocationPojo().getCity().length() > 0) {
                            tvCity.setText(WordUtils.capitalize(userInfoPojo.getOrganizationPojo().getLocationPojo().getCity()));
                        } else {
                            tvCity.setText(Constants.IF_EMPTY);
                        }
                        if (userInfoPojo.getOrganizationPojo().getLocationPojo().getPostalCode() != null && userInfoPojo.getOrganizationPojo().getLocationPojo().getPostalCode().length() > 0) {
                            tvPostalCode.setText(userInfoPojo.getOrganizationPojo().getLocationPojo().getPostalCode());
                        } else {
                            tvPostalCode.setText(Constants.IF_EMPTY);
                        }
                    } else {
                        // With no location object at all, the five location labels get IF_EMPTY,
                        // the same result as five empty values.
                        tvAddress.setText(Constants.IF_EMPTY);
                        tvCountry.setText(Constants.IF_EMPTY);
                        tvRegion.setText(Constants.IF_EMPTY);
                        tvCity.setText(Constants.IF_EMPTY);
                        tvPostalCode.setText(Constants.IF_EMPTY);
                    }
                } else {
                    // With no organization object, all ten labels get IF_EMPTY. This includes the
                    // location labels, because their data hangs under the organization.
                    tvOrgName.setText(Constants.IF_EMPTY);
                    tvDescription.setText(Constants.IF_EMPTY);
                    tvWebsite.setText(Constants.IF_EMPTY);
                    tvEmailId.setText(Constants.IF_EMPTY);
                    tvContactNumber.setText(Constants.IF_EMPTY);
                    tvAddress.setText(Constants.IF_EMPTY);
                    tvCountry.setText(Constants.IF_EMPTY);
                    tvRegion.setText(Constants.IF_EMPTY);
                    tvCity.setText(Constants.IF_EMPTY);
                    tvPostalCode.setText(Constants.IF_EMPTY);
                }
            }
        }
    }
}
