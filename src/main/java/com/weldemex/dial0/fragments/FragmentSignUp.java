/*
 * Presents a sign-up form, checks its fields on the device and posts the accepted values as JSON
 * to a registration endpoint. onCreateView inflates the layout, and getControls binds the widgets
 * and loads fonts; through getData it also wires focus and text listeners, and each text listener
 * hides a field's error label as soon as that field is edited. A click on the sign-up button runs
 * validateUserDetails, which stops at the first failing check with an error dialog and otherwise
 * shows a progress dialog and calls registerUser. registerUser keeps its subscription in the
 * shared CompositeDisposable, which onDestroyView clears, and turns the server reply into a
 * success or error dialog. The Context saved in onAttach is used for fonts, dialogs and
 * connectivity checks, so view setup depends on attach having run first.
 */
package com.weldemex.dial0.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;
import com.weldemex.dial0.LoginNewActivity;
import com.weldemex.dial0.R;
import com.weldemex.dial0.api.SignUpApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsErrorCodes;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interfaces.CollapsingToolbarController;
import com.weldemex.dial0.pojo.ResponsePojo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.validator.routines.EmailValidator;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentSignUp extends Fragment implements View.OnClickListener {

    CountryCodePicker countryCodePicker;
    EditText txtFirstName, txtLastName, txtEmailId, txtPassword, txtConfirmPassword, txtMobileNumber;
    TextView tvBySigning, tvTermsandConditions, tvWeldemex, tvPrivacyPolicy, tvGuidelines;
    Typeface playBold, playRegular;
    Button btnSignup;
    /**
     * Set in onAttach, which runs before onCreateView, so getControls and every later dialog can
     * use it.
     */
    Context context;
    TextView tvFirstNameError, tvLastNameError, tvConfirmPasswordError, tvPasswordError, tvEmailIdError;
    /**
     * Holds the registration request's subscription so onDestroyView can dispose it and its result
     * is not delivered after the view is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        // getControls reads font assets through the context stored in onAttach, so this depends on
        // attach having already happened.
        getControls(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void getControls(View view) {

        txtFirstName = view.findViewById(R.id.txtFirstName);
        txtLastName = view.findViewById(R.id.txtLastName);
        txtEmailId = view.findViewById(R.id.txtEmailId);
        txtPassword = view.findViewById(R.id.txtPassword);
        txtConfirmPassword = view.findViewById(R.id.txtConfirmPassword);
        txtMobileNumber = view.findViewById(R.id.txtMobileNumber);
        countryCodePicker = view.findViewById(R.id.ccp);
        tvGuidelines = view.findViewById(R.id.tvGuidelines);
        tvFirstNameError = view.findViewById(R.id.tvFirstNameError);
        tvLastNameError = view.findViewById(R.id.tvLastNameError);
        tvEmailIdError = view.findViewById(R.id.tvEmailIdError);
        tvPasswordError = view.findViewById(R.id.tvPasswordError);
        tvConfirmPasswordError = view.findViewById(R.id.tvConfirmPasswordError);
        btnSignup = view.findViewById(R.id.btnSignup);
        // The button and the two links share this fragment as their listener, and onClick tells
        // them apart by view id.
        btnSignup.setOnClickListener(this);
        tvBySigning = view.findViewById(R.id.tvBySigning);
        tvTermsandConditions = view.findViewById(R.id.tvTermsandConditions);
        tvTermsandConditions.setOnClickListener(this);
        tvWeldemex = view.findViewById(R.id.tvWeldemex);
        tvPrivacyPolicy = view.findViewById(R.id.tvPrivacyPolicy);
        tvPrivacyPolicy.setOnClickListener(this);
        // Both fonts are read from the app's assets on every view creation; only playRegular is
        // applied below, to the guidelines, the sign-in note and the three link texts.
        playBold = Typeface.createFromAsset(context.getAssets(), "fonts/play_bold.ttf");
        playRegular = Typeface.createFromAsset(context.getAssets(), "fonts/play_regular.ttf");

        tvGuidelines.setTypeface(playRegular);
        tvBySigning.setTypeface(playRegular);
        tvTermsandConditions.setTypeface(playRegular);
        tvWeldemex.setTypeface(playRegular);
        tvPrivacyPolicy.setTypeface(playRegular);


        // Listeners are installed only after every field above is bound, because each listener
        // reads or changes other fields.
        getData();

    }

    public void getData() {
        // The host activity must implement CollapsingToolbarController; otherwise this cast throws
        // when the view is created.
        final CollapsingToolbarController collapsingToolbarController = (CollapsingToolbarController) getActivity();
        txtFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the first name field asks the host to scroll its toolbar; losing
                    // focus does nothing.
                    collapsingToolbarController.scrollToolbar();
                }
            }
        });
        // The password guidelines are visible only while the password field has focus and are
        // hidden again when it loses focus.
        txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvGuidelines.setVisibility(View.VISIBLE);
                } else {
                    tvGuidelines.setVisibility(View.GONE);

                }
            }
        });
        // Each of these five watchers hides its field's error label on any edit, so a label shown
        // by validateUserDetails stays only until that field changes. The mobile number field has
        // no watcher and no error label.
        txtLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvLastNameError.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        txtFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvFirstNameError.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        txtConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvConfirmPasswordError.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        txtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvPasswordError.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        txtEmailId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvEmailIdError.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through the switch and is ignored.
        switch (v.getId()) {
            case R.id.tvTermsandConditions:
                // Opens the terms page through an ACTION_VIEW intent, so whichever app handles the
                // link shows it outside this app.
                Uri uri = Uri.parse("http://app.example/terms.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.tvPrivacyPolicy:
                Uri uri1 = Uri.parse("http://app.example/privacy.html");
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
                startActivity(intent1);
                break;

            case R.id.btnSignup:
                // When isConnected returns false, the click goes no further in this method and no
                // validation runs.
                if (ConstantsMethods.isConnected(context)) {
                    validateUserDetails();
                }
                break;
        }
    }

    /**
     * Runs the required-field checks first. Only when every required field is filled does it run a
     * chain of checks that stops at the first failure with a cancelable dialog. The order is: no
     * spaces in the names; then, if a mobile number was entered, a valid phone number; then a
     * valid email, a password of 6 to 15 characters, and matching passwords. Without a mobile
     * number the phone check is skipped and the JSON leaves out contact.
     */
    private void validateUserDetails() {
        // Collects the names of empty required fields; only whether it is empty is used later, and
        // its text is never shown.
        String errorList = "";
        // Trimming makes a field that holds only spaces count as empty; spaces inside the text
        // remain and are caught by the name check further down.
        String strFirstName = txtFirstName.getText().toString().trim();

        String strLastName = txtLastName.getText().toString().trim();

        String strEmailId = txtEmailId.getText().toString().trim();

        // The password is trimmed too, so outer spaces are neither sent nor counted: "  abcdef "
        // becomes "abcdef", six characters.
        String strPassword = txtPassword.getText().toString().trim();

        String strConfirmPassword = txtConfirmPassword.getText().toString().trim();

        String strMobileNumber = txtMobileNumber.getText().toString().trim();

        String strCountryCode = countryCodePicker.getSelectedCountryCode();

        // Stays false when the number or the country code is empty; it is read only in the branch
        // where the mobile number is non-empty.
        boolean isValidPhoneNumber = false;

        // For example, country code "91" and number "9876543210" give "+919876543210", which is
        // checked and then replaces strMobileNumber, so the request carries the prefixed form. If
        // the number is filled but the country code is empty, strMobileNumber keeps the raw
        // digits, this flag stays false, and the invalid mobile number dialog appears later.
        if (strMobileNumber != null && strMobileNumber.length() > 0 && strCountryCode != null && strCountryCode.length() > 0) {
            String strFullMobileNumber = "+" + strCountryCode + strMobileNumber;
            isValidPhoneNumber = ConstantsMethods.checkPhoneLib(strFullMobileNumber);
            strMobileNumber = strFullMobileNumber;

        }

        // All five required checks run with no early exit, so every empty field shows its label at
        // once; the mobile number is optional and has no check here.
        if (strFirstName.length() == 0) {
            tvFirstNameError.setVisibility(View.VISIBLE);
            errorList = errorList + "FirstName\n";
        }

        if (strLastName.length() == 0) {
            tvLastNameError.setVisibility(View.VISIBLE);
            errorList = errorList + "LastName\n";
        }


        if (strEmailId.length() == 0) {
            tvEmailIdError.setVisibility(View.VISIBLE);
            errorList = errorList + "EmailId\n";
        }


        if (strPassword.length() == 0) {
            tvPasswordError.setVisibility(View.VISIBLE);
            errorList = errorList + "Password\n";
        }

        if (strConfirmPassword.length() == 0) {
            tvConfirmPasswordError.setVisibility(View.VISIBLE);
            errorList = errorList + "Confirm Password\n";
        }

        // If any required field was empty, the method ends here and only the red labels report it,
        // with no dialog.
        if (errorList.length() == 0) {
            //Validation#1
            if (strFirstName.contains(" ") || strLastName.contains(" ")) {
                // Any space left inside the first or last name after trimming, such as "Ann
                // Marie", blocks sign-up.
                SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                alert.setTitleText("No Spacs Allowed");
                alert.setContentText("White Spaces are not allowed in Firstname and Last Name");
                alert.setCancelable(true);
                alert.setConfirmText("    OK    ");
                alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
                alert.show();

            } else {
                // Validation#2
                boolean isEmailValid = EmailValidator.getInstance().isValid(strEmailId);
                // With a number entered, the phone check comes first: a valid number with a bad
                // email gets the email dialog, while a bad number gets the mobile dialog whatever
                // the email is.
                if (strMobileNumber.length() > 0) {//Mobile validation
                    if (isValidPhoneNumber) {
                        if (isEmailValid) {
                            // Both limits are inclusive and count the trimmed text: lengths 6 and
                            // 15 pass, 5 and 16 fail.
                            if (strPassword.length() >= 6 && strPassword.length() <= 15) {
                                // Compares the two trimmed strings, so "abcdef " and "abcdef"
                                // count as a match.
                                if (strPassword.equals(strConfirmPassword)) {
                                    // These keys form the request body that registerUser sends;
                                    // contact holds the number with its "+" and country code.
                                    JsonObject jsonObject = new JsonObject();
                                    jsonObject.addProperty("email", strEmailId);
                                    jsonObject.addProperty("contact", strMobileNumber);
                                    jsonObject.addProperty("password", strPassword);
                                    jsonObject.addProperty("matchingPassword", strConfirmPassword);
                                    jsonObject.addProperty("firstName", strFirstName);
                                    jsonObject.addProperty("lastName", strLastName);

                                    // Connectivity is checked again just before sending; if it
                                    // fails, no progress dialog appears and no request is made.
                                    if (ConstantsMethods.isConnected(context)) {
                                        // The progress dialog opened here is closed by
                                        // cancleProgessDialog in either onSuccess or onError.
                                        ConstantsMethods.showProgessDialog(context, "Registering...");
                                        registerUser(jsonObject);
                                    }

                                } else {
                                    SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                                    alert.setTitleText("Mismatch!");
                                    alert.setContentText("Password Does Not Match");
                                    alert.setCancelable(true);
                                    alert.setConfirmText("    OK    ");
                                    alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();

                                        }
                                    });
                                    alert.show();

                                }

                            } else {
                                SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                                alert.setTitleText("Invalid");
                                alert.setContentText("Password Should be Between Six and Fifteen Characters");
                                alert.setCancelable(true);
                                alert.setConfirmText("    OK    ");
                                alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();

                                    }
                                });
                                alert.show();

                            }


                        } else {
                            SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                            alert.setTitleText("Invalid!");
                            alert.setContentText("Please Enter Valid Email Id");
                            alert.setCancelable(true);
                            alert.setConfirmText("    OK    ");
                            alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();

                                }
                            });
                            alert.show();
                        }
                    } else {
                        SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                        alert.setTitleText("Invalid!");
                        alert.setContentText("Please Enter Valid Mobile Number");
                        alert.setCancelable(true);
                        alert.setConfirmText("    OK    ");
                        alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();

                            }
                        });
                        alert.show();
                    }
                } else if (strMobileNumber.length() == 0) {
                    if (isEmailValid) {
                        if (strPassword.length() >= 6 && strPassword.length() <= 15) {
                            if (strPassword.equals(strConfirmPassword)) {
                                // The same body as the branch above, without the contact key.
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("email", strEmailId);
                                jsonObject.addProperty("password", strPassword);
                                jsonObject.addProperty("matchingPassword", strConfirmPassword);
                                jsonObject.addProperty("firstName", strFirstName);
                                jsonObject.addProperty("lastName", strLastName);

                                if (ConstantsMethods.isConnected(context)) {
                                    ConstantsMethods.showProgessDialog(context, "Registering...");
                                    registerUser(jsonObject);
                                }

                            } else {
                                SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                                alert.setTitleText("Mismatch!");
                                alert.setContentText("Password Does Not Match");
                                alert.setCancelable(true);
                                alert.setConfirmText("    OK    ");
                                alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();

                                    }
                                });
                                alert.show();

                            }

                        } else {
                            SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                            alert.setTitleText("Invalid");
                            alert.setContentText("Password Should be Between Six and Fifteen Characters");
                            alert.setCancelable(true);
                            alert.setConfirmText("    OK    ");
                            alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();

                                }
                            });
                            alert.show();

                        }


                    } else {
                        SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                        alert.setTitleText("Invalid!");
                        alert.setContentText("Please Enter Valid Email Id");
                        alert.setCancelable(true);
                        alert.setConfirmText("    OK    ");
                        alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();

                            }
                        });
                        alert.show();

                    }


                }
            }


        }
    }

    /**
     * Builds a fresh Retrofit instance on every call, with a Gson converter for the JSON body and
     * reply and an RxJava2 adapter so SignUpApi can return a Single.
     */
    private void registerUser(JsonObject jsonObject) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        SignUpApi signUpApi = retrofit.create(SignUpApi.class);
        Single<ResponsePojo> single = signUpApi.registerUser(jsonObject);
        // subscribeOn starts a new thread for the request, and observeOn sends the result back to
        // the main thread because both callbacks update dialogs and views. subscribeWith returns
        // the observer, which is itself a Disposable, so it can be added to disposables.
        disposables.add(single.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<ResponsePojo>() {
            @Override
            public void onSuccess(@NonNull ResponsePojo responsePojo) {
                // Closes the progress dialog before showing the result.
                ConstantsMethods.cancleProgessDialog();
                SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                alert.setTitleText("Registration Successful");
                alert.setContentText("An Email For Confirmation Has Been Sent to your Registered Email Id\nPlease Verify");
                // Not cancelable, so the user must press OK, and that is what clears the form and
                // changes the page.
                alert.setCancelable(false);
                alert.setConfirmText("    OK    ");
                alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // Clearing the fields also fires their text watchers, which hide any error
                        // labels. The next line then moves the host's pager to page 0, which
                        // requires the host to be LoginNewActivity.
                        clearAllData();
                        ((LoginNewActivity) getActivity()).viewPager.setCurrentItem(0);
                    }
                });
                alert.show();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // If the error is not an HttpException, the cast throws. A missing or unreadable
                // error body also throws. Both cases fall into the catch and show the generic
                // message, as does a status and code pair not matched below.
                try {
                    String strResponse = ((HttpException) e).response().errorBody().string();
                    // Gson returns null for an empty body; then no dialog is shown, but the
                    // finally block still closes the progress dialog.
                    ResponsePojo responsePojo = new Gson().fromJson(strResponse, ResponsePojo.class);
                    if (responsePojo != null) {
                        // A 409 carrying the email-exists code is split by message text: a message
                        // containing "Contact" gets the mobile number dialog. A null message
                        // throws inside contains and lands in the catch with the generic message.
                        if (responsePojo.getStatus() == 409 && responsePojo.getResponseCode() == ConstantsErrorCodes.EMAIL_ALREADY_EXISTS) {
                            if (responsePojo.getMessage().contains("Contact")) {
                                showError("Mobile Number Already Exists!", "Please check your PhoneNumber.");

                            } else {
                                showError("Email Already Exists!", "Please check your email.");

                            }
                        } else if (responsePojo.getStatus() == 400 && responsePojo.getResponseCode() == ConstantsErrorCodes.VALIDATION_FAILED) {
                            showError("Validation Failed", "Please check your Email and Password");

                        } else if (responsePojo.getStatus() == 409 && responsePojo.getResponseCode() == ConstantsErrorCodes.CONTACT_ALREADY_EXISTS) {
                            showError("Phone Number Already Exists!", "Please check your PhoneNumber.");

                        } else if (responsePojo.getStatus() == 403) {
                            showError("Not access","Please try again or contact admin.");

                        } else if (responsePojo.getStatus() == 500) {
                            showError("Intermal server error", "Something went wrong please try later.");

                        } else {
                            showError("Error", "Something went wrong please try later.");
                        }
                    }
                } catch (Exception ex) {
                    showError("Error", "Something went wrong please try later.");

                }finally {
                    // Runs on every path, including the catch, so the progress dialog opened
                    // before registerUser is always closed once an error arrives.
                    ConstantsMethods.cancleProgessDialog();
                }
            }
        }));


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes the pending request but leaves the container usable, so a view created
        // later can add new subscriptions.
        disposables.clear();
    }

    /**
     * Empties the six text inputs; the country code picker keeps its selection.
     */
    private void clearAllData() {
        txtFirstName.setText("");
        txtLastName.setText("");
        txtEmailId.setText("");
        txtMobileNumber.setText("");
        txtPassword.setText("");
        txtConfirmPassword.setText("");

    }

    /**
     * Shows a non-cancelable error dialog that closes with an animation when its confirm button is
     * pressed. Only server errors use it; the on-device checks build their own cancelable dialogs.
     */
    private void showError(String title, String message) {
        SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        alert.setTitleText(title);
        alert.setContentText(message);
        alert.show();
        alert.setCancelable(false);
        alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
    }
}
