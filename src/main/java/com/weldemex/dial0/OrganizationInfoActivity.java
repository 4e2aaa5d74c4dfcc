/*
 * Shows the contact and location details of one organization. onCreate titles the toolbar with the
 * capitalized "orgName" extra, reads "orgId" and binds the text views. If the device is online, it
 * then opens a progress dialog and requests the details. On success, setOrgDetails fills every
 * field, using Constants.IF_EMPTY for missing or blank values. On failure, the HTTP error body is
 * parsed and four statuses show a dialog whose confirm closes the screen. The request's
 * subscription is disposed in onDestroy.
 */
package com.weldemex.dial0;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.weldemex.dial0.api.OrganizationApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.OrganizationInfoPojo;
import com.weldemex.dial0.pojo.ResponsePojo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.text.WordUtils;

import retrofit2.HttpException;

public class OrganizationInfoActivity extends AppCompatActivity {

    TextView tvOrgName, tvDescription, tvWebsite, tvContactNumber, tvEmailId, tvCountry, tvRegion, tvCity, tvPostalCode, tvAddress;
    /**
     * Taken from the "orgId" extra with a default of 0; the details request is sent even for 0.
     */
    long orgId;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        String orgName = getIntent().getStringExtra("orgName");
        // WordUtils.capitalize uppercases the first letter of each whitespace-separated word and
        // leaves the other letters alone: "blue steel works" becomes "Blue Steel Works". It
        // returns null for a null extra.
        toolbar.setTitle(WordUtils.capitalize(orgName));
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        orgId = getIntent().getLongExtra("orgId", 0);
        getControls();
    }

    private void getControls() {
        tvOrgName = (TextView) findViewById(R.id.tvOrgName);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvWebsite = (TextView) findViewById(R.id.tvWebsite);
        tvContactNumber = (TextView) findViewById(R.id.tvContactNumber);
        tvEmailId = (TextView) findViewById(R.id.tvEmailId);
        tvCountry = (TextView) findViewById(R.id.tvCountry);
        tvRegion = (TextView) findViewById(R.id.tvRegion);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvPostalCode = (TextView) findViewById(R.id.tvPostalCode);

        getData();
    }

    private void getData() {
        // When offline, nothing is requested and every field keeps its layout text.
        if (ConstantsMethods.isConnected(OrganizationInfoActivity.this)) {
            ConstantsMethods.showProgessDialog(OrganizationInfoActivity.this, "Loading...");
            getOrgInfoFromServer();
        }
    }

    private void getOrgInfoFromServer() {
        disposables.add(ApplicationController.retrofit.create(OrganizationApi.class).getOrgDetails(orgId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<OrganizationInfoPojo>() {
                    @Override
                    public void onSuccess(OrganizationInfoPojo organizationInfoPojo) {
                        ConstantsMethods.cancleProgessDialog();
                        // A null result still goes through setOrgDetails, which then sets every
                        // field to Constants.IF_EMPTY.
                        setOrgDetails(organizationInfoPojo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // A failure that is not an HTTP error makes this cast throw, and the
                            // generic closing dialog is shown instead.
                            ResponseBody body = ((HttpException) e).response().errorBody();
                            String error = body.string();
                            Gson gson = new Gson();
                            ResponsePojo responsePojo = gson.fromJson(error, ResponsePojo.class);
                            // Statuses other than 404, 403, 500 and 400, such as 401, show
                            // nothing; the finally block still closes the progress dialog.
                            if (responsePojo != null) {
                                if (responsePojo.getStatus() == 404) {
                                    showErrorwithFinish("Not Found", "No Organization Found");
                                } else if (responsePojo.getStatus() == 403) {
                                    showErrorwithFinish("No access", "Please try again or contact admin.");
                                } else if (responsePojo.getStatus() == 500) {
                                    showErrorwithFinish("Internal server error", "Something went wrong please try later.");
                                } else if (responsePojo.getStatus() == 400) {
                                    showErrorwithFinish("Bad Request", "Something went wrong please try later.");
                                }
                            }

                        } catch (Exception ex) {
                            showErrorwithFinish("Error", "Something went wrong please try later.");
                        } finally {
                            ConstantsMethods.cancleProgessDialog();
                        }
                    }
                }));
    }

    /**
     * Writes each of the ten fields once. Names and place fields are capitalized; description,
     * website, postal code and the joined lists are shown as received.
     */
    private void setOrgDetails(OrganizationInfoPojo obj) {
        if (obj != null) {
            if (obj.getDisplayName() != null && obj.getDisplayName().length() > 0) {
                tvOrgName.setText(WordUtils.capitalize(obj.getDisplayName()));
            } else {
                tvOrgName.setText(Constants.IF_EMPTY);
            }


            if (obj.getDescription() != null && obj.getDescription().length() > 0) {
                tvDescription.setText(obj.getDescription());
            } else {
                tvDescription.setText(Constants.IF_EMPTY);
            }


            if (obj.getWebsite() != null && obj.getWebsite().length() > 0) {
                tvWebsite.setText(obj.getWebsite());
            } else {
                tvWebsite.setText(Constants.IF_EMPTY);
            }


            // Joins the non-empty email values with a blank line between them, and trim drops the
            // trailing separator: values "a@x", "" and "b@x" give "a@x\n\nb@x". If every value is
            // empty, the field becomes an empty string, not Constants.IF_EMPTY.
            if (obj.getAlEmails() != null && obj.getAlEmails().size() > 0) {
                String strMail = "";
                for (int mailPos = 0; mailPos < obj.getAlEmails().size(); mailPos++) {
                    if (obj.getAlEmails().get(mailPos).getValue() != null && obj.getAlEmails().get(mailPos).getValue().toString().length() > 0) {
                        strMail += obj.getAlEmails().get(mailPos).getValue().toString() + "\n\n";
                    }
                }
                tvEmailId.setText(strMail.trim());
            } else {
                tvEmailId.setText(Constants.IF_EMPTY);
            }


            // Built the same way as the email list, with the same empty-string result when all
            // values are blank.
            if (obj.getAlContacts() != null && obj.getAlContacts().size() > 0) {
                String strContacts = "";
                for (int contactPos = 0; contactPos < obj.getAlContacts().size(); contactPos++) {
                    if (obj.getAlContacts().get(contactPos).getValue() != null && obj.getAlContacts().get(contactPos).getValue().toString().length() > 0) {
                        strContacts += obj.getAlContacts().get(contactPos).getValue().toString() + "\n\n";
                    }
                }
                tvContactNumber.setText(strContacts.trim());
            } else {
                tvContactNumber.setText(Constants.IF_EMPTY);
            }


            // Without a location object, all five location fields fall back to Constants.IF_EMPTY.
            if (obj.getLocationPojo() != null) {
                if (obj.getLocationPojo().getAddress() != null && obj.getLocationPojo().getAddress().length() > 0) {
                    tvAddress.setText(WordUtils.capitalize(obj.getLocationPojo().getAddress()));
                } else {
                    tvAddress.setText(Constants.IF_EMPTY);
                }


                if (obj.getLocationPojo().getCountry() != null && obj.getLocationPojo().getCountry().length() > 0) {
                    tvCountry.setText(WordUtils.capitalize(obj.getLocationPojo().getCountry()));
                } else {
                    tvCountry.setText(Constants.IF_EMPTY);
                }


                if (obj.getLocationPojo().getRegion() != null && obj.getLocationPojo().getRegion().length() > 0) {
                    tvRegion.setText(WordUtils.capitalize(obj.getLocationPojo().getRegion()));
                } else {
                    tvRegion.setText(Constants.IF_EMPTY);
                }


                if (obj.getLocationPojo().getCity() != null && obj.getLocationPojo().getCity().length() > 0) {
                    tvCity.setText(WordUtils.capitalize(obj.getLocationPojo().getCity()));
                } else {
                    tvCity.setText(Constants.IF_EMPTY);
                }


                if (obj.getLocationPojo().getPostalCode() != null && obj.getLocationPojo().getPostalCode().length() > 0) {
                    // Shown as received, without capitalization, unlike the other location fields.
                    tvPostalCode.setText(obj.getLocationPojo().getPostalCode());
                } else {
                    tvPostalCode.setText(Constants.IF_EMPTY);
                }

            } else {
                tvAddress.setText(Constants.IF_EMPTY);
                tvCountry.setText(Constants.IF_EMPTY);
                tvRegion.setText(Constants.IF_EMPTY);
                tvCity.setText(Constants.IF_EMPTY);
                tvPostalCode.setText(Constants.IF_EMPTY);
            }

        } else {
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

    private void showError(String title, String msg) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(title);
        pDialog.setContentText(msg);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
    }

    /**
     * Shows a modal error that cannot be dismissed by back or an outside tap; confirming it closes
     * the dialog and ends the activity.
     */
    private void showErrorwithFinish(String title, String msg) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(title);
        pDialog.setContentText(msg);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Disposes an unfinished request so that its callback cannot update the views after the
        // activity is destroyed.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
