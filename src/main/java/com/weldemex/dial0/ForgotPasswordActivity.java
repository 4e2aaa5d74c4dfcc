/*
 * Lets a user ask for a new password to be sent to their email. getControls applies two asset
 * fonts to the title, subtitle, input layout and buttons. It builds a Retrofit client for
 * Constants.BASE_ENDPOINT with a Gson converter and an RxJava 2 call adapter, then getData wires
 * the two buttons. On Submit, the trimmed text must be non-empty, pass the Apache Commons email
 * validator and the device must be online before getForgotPassword sends the request. The outcome
 * is shown in a dialog, and onDestroy disposes any request still pending.
 */
package com.weldemex.dial0;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.weldemex.dial0.api.ForgotPasswordApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsErrorCodes;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.pojo.ForgotPasswordPojo;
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

public class ForgotPasswordActivity extends AppCompatActivity {
    EditText txtForgotPasswordUsername;
    Button btnForgotPasswordSubmit, btnCancel;
    Typeface playRegular, playBold;
    TextView tvForgotPasswordTitle, tvForgotPasswordSubTitle;
    TextInputLayout textInputLayoutForgot;
    /**
     * Built once in getControls, before any click can reach getForgotPassword.
     */
    Retrofit retrofit;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot_password);

        getControls();
    }

    private void getControls() {
        playBold = Typeface.createFromAsset(getAssets(), "fonts/play_bold.ttf");
        playRegular = Typeface.createFromAsset(getAssets(), "fonts/play_regular.ttf");
        txtForgotPasswordUsername = findViewById(R.id.txtForgotPasswordUsername);
        btnForgotPasswordSubmit = findViewById(R.id.btnForgotPasswordSubmit);
        btnCancel = findViewById(R.id.btnCancel);
        tvForgotPasswordTitle = findViewById(R.id.tvForgotPasswordTitle);
        tvForgotPasswordSubTitle = findViewById(R.id.tvForgotPasswordSubTitle);
        textInputLayoutForgot = findViewById(R.id.textInputLayoutForgot);
        tvForgotPasswordTitle.setTypeface(playBold);
        tvForgotPasswordSubTitle.setTypeface(playRegular);
        textInputLayoutForgot.setTypeface(playRegular);
        btnForgotPasswordSubmit.setTypeface(playBold);
        btnCancel.setTypeface(playRegular);

        retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        // getData only attaches the button listeners; no request starts until Submit is tapped.
        getData();
    }

    private void getData() {
        btnForgotPasswordSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = txtForgotPasswordUsername.getText().toString().trim();
                // Example: input of only spaces trims to an empty string and gets the "Empty"
                // dialog, while "abc" is non-empty but fails the validator.
                if (email != null && email.length() > 0) {
                    if (EmailValidator.getInstance().isValid(email)) {
                        // When offline, no request is sent.
                        if (ConstantsMethods.isConnected(ForgotPasswordActivity.this)) {
                            getForgotPassword(email);
                        }
                    } else {
                        showError("Email Not Valid!", "Please Enter Valid Email Id");
                    }
                } else {
                    showError("Empty", "Email is Empty");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordActivity.this.finish();
            }
        });
    }

    private void getForgotPassword(String email) {
        // The progress dialog is closed in every outcome below: on success, in the error handler's
        // finally block and in the outer catch.
        ConstantsMethods.showProgessDialog(ForgotPasswordActivity.this, "Please Wait");
        try {
            ForgotPasswordApi forgotPasswordApi = retrofit.create(ForgotPasswordApi.class);
            Single<ForgotPasswordPojo> forgotPasswordPojoSingle = forgotPasswordApi.getNewPassword(email);

            // subscribeWith returns the observer itself, which is a Disposable, so it can be kept
            // for onDestroy. The call runs on a new thread and the reply is handled on the main
            // thread.
            disposables.add(forgotPasswordPojoSingle
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<ForgotPasswordPojo>() {
                        @Override
                        public void onSuccess(@NonNull final ForgotPasswordPojo forgotPasswordPojo) {
                            ConstantsMethods.cancleProgessDialog();
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(ForgotPasswordActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                            sweetAlertDialog.setTitleText("Congrats Password Changed");
                            sweetAlertDialog.setContentText("Your New Password Has Been Sent to Your Registered Email");
                            sweetAlertDialog.setCancelable(false);
                            sweetAlertDialog.setConfirmText("    OK    ");
                            // Confirming closes the screen; the dialog cannot be cancelled any
                            // other way.
                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    ForgotPasswordActivity.this.finish();
                                }
                            });
                            sweetAlertDialog.show();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Only an HTTP error carries a body; any other error fails the cast
                            // and gets the generic message, as does a body that cannot be read or
                            // parsed. A parsed body with status 500 or the EMAIL_NOT_VERIFIED code
                            // gets its own message; any other parsed body shows no dialog.
                            try {
                                HttpException httpException = (HttpException) e;
                                final String errorBodyString = httpException.response().errorBody().string();
                                ResponsePojo responsePojo = new Gson().fromJson(errorBodyString, ResponsePojo.class);
                                if (responsePojo != null) {
                                    if (responsePojo.getStatus() == 500) {
                                        showError("Intermal server error", "Something went wrong please try later.");
                                    } else if (responsePojo.getResponseCode() == ConstantsErrorCodes.EMAIL_NOT_VERIFIED) {
                                        showError("Email", "Email not Verified or Email Does not Exists!");
                                    }
                                }
                            } catch (Exception e1) {
                                showError("Error", "Something went wrong please try later.");
                            } finally {
                                ConstantsMethods.cancleProgessDialog();
                            }
                        }
                    }));
        } catch (Exception e) {
            ConstantsMethods.cancleProgessDialog();
            showError("Unknown Error!", "Unknown Error");
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes a pending request so its callbacks do not show dialogs for a destroyed
        // activity.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Unlike the success dialog, confirming only dismisses this one, leaving the form open for
     * another try.
     */
    private void showError(String title, String message) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(ForgotPasswordActivity.this, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.show();
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
    }
}
