/*
 * Takes a mobile number or email address, checks its form and posts it to the server for a
 * first-step access token, then opens LoginActivity with that token and the user's choices.
 * getControls requests the SMS and camera permissions, binds the views and shows the
 * session-expired message when the host intent asks for it. It also ties the username field's
 * focus to the host's toolbar. A click on the button validates the input and calls
 * sendDataToServer, which picks the plain or OTP endpoint and turns server errors into dialogs.
 * The pending request is held in a CompositeDisposable that is cleared with the view.
 */
package com.weldemex.dial0.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weldemex.dial0.LoginActivity;
import com.weldemex.dial0.R;
import com.weldemex.dial0.api.LoginApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsErrorCodes;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interfaces.CollapsingToolbarController;
import com.weldemex.dial0.pojo.ResponsePojo;
import com.weldemex.dial0.pojo.TokenPojo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.validator.routines.EmailValidator;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentLogin extends Fragment implements View.OnClickListener{

    /**
     * Holds the mobile number or email; its focus also drives the host's collapsing toolbar.
     */
    EditText txtUserName;
    TextInputLayout textInputLayoutPassword;
    Button btnNext;
    CheckBox chkLoginWithOtp;
    Context context;
    /**
     * Read from the checkbox on each click; it chooses the endpoint and is also passed to
     * LoginActivity.
     */
    boolean isLoginWithOtp = false;
    /**
     * True when the input matched the phone pattern rather than the email check; passed on to
     * LoginActivity.
     */
    boolean isDigitOnly = false;
    /**
     * Set in getControls from the host's "fromInterceptor" extra, to show the session-expired
     * message.
     */
    boolean isFromInterceptor = false;
    RelativeLayout rlLoginLayout;
    TextView tvSessionExpiredmsg;

    //request code for multiple permission
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Holds the login request's subscription until onDestroyView clears it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // get view
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // get controls
        getControls(view);


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved here because onAttach runs before onCreateView, which uses it for permission
        // checks and dialogs.
        this.context = context;
    }

    // getControls
    private void getControls(View view) {



        // check and request permissions
        checkAndRequestPermissions();

        // get control
        txtUserName = (EditText) view.findViewById(R.id.txtUserName);
        textInputLayoutPassword = (TextInputLayout) view.findViewById(R.id.textInputLayoutPassword);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        chkLoginWithOtp = (CheckBox) view.findViewById(R.id.chkLoginWithOtp);
        rlLoginLayout = (RelativeLayout) view.findViewById(R.id.rlLoginLayout);

        // set listener
        btnNext.setOnClickListener(this);
        // get control
        tvSessionExpiredmsg = (TextView) view.findViewById(R.id.tvSessionExpiredmsg);
        // A missing extra reads as false, so the message stays hidden unless the starting intent
        // set the extra.
        isFromInterceptor = getActivity().getIntent().getBooleanExtra("fromInterceptor", false);

        if (isFromInterceptor == true)
        {
            // show message
            tvSessionExpiredmsg.setVisibility(View.VISIBLE);
        }else {
            // hide message
            tvSessionExpiredmsg.setVisibility(View.GONE);
        }

        // Called last, after txtUserName has been bound, because it attaches a listener to that
        // field.
        getData();
    }


    /**
     * The host activity must implement CollapsingToolbarController, or the cast throws
     * ClassCastException when the view is created. When the username field gains focus the toolbar
     * is scrolled, and when it loses focus the toolbar is returned to normal.
     */
    public void getData(){

        //get parent activity
        final CollapsingToolbarController toolbarController = (CollapsingToolbarController) getActivity();


        txtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    toolbarController.scrollToolbar();
                }else  {

                    toolbarController.returnToNormal();
                }
            }

        });

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id)
        {
            // Without a connection, nothing is sent. Otherwise the trimmed input is checked in
            // order: empty input gives a warning, a phone-number match is sent at once, and
            // anything else is sent only if it is a valid email address.
            case R.id.btnNext:

                // check network connection
                if (ConstantsMethods.isConnected(context))
                {
                    // get string from txtUserName
                    String userName = txtUserName.getText().toString().trim();

                    // check it's not empty
                    if (userName.length() == 0)
                    {
                        // Built directly rather than through showError, so it uses the warning
                        // type.
                        SweetAlertDialog alertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                        alertDialog.setTitleText("Empty Data");
                        alertDialog.setContentText("Please Enter Mobile or Email");
                        alertDialog.show();
                    }else {

                        // check for login with otp is checked
                        if (chkLoginWithOtp.isChecked())
                        {
                            // Set before the input checks so that sendDataToServer sees the
                            // checkbox state at this click.
                            isLoginWithOtp = true;
                        }else
                        {
                            isLoginWithOtp = false;
                        }

                        // check for phone number
                        if (Patterns.PHONE.matcher(userName).matches())
                        {
                            // set digit only true
                            isDigitOnly = true;
                            sendDataToServer(userName);

                        }else {

                            isDigitOnly = false;
                            // Apache Commons' EmailValidator decides here what counts as a valid
                            // address.
                            boolean isValid = EmailValidator.getInstance().isValid(userName);

                            if (isValid)
                            {
                                sendDataToServer(userName);
                            }else {

                                SweetAlertDialog alertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                                alertDialog.setTitleText("Invalid !");
                                alertDialog.setContentText("Please Enter Valid Email Id or Phone Number");
                                alertDialog.show();
                            }
                        }

                    }
                }


                break;
        }
    }

    /**
     * userName is final so that the success callback can pass it to LoginActivity.
     */
    private void sendDataToServer(final String userName) {

        try
        {
            // show progress dialog
            ConstantsMethods.showProgessDialog(context, "Authenticating...");

            // create json object
            JsonObject jsonObject = new JsonObject();
            // The request body is a JSON object with the single property "username".
            jsonObject.addProperty("username", userName);

            // create retrofit object
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_ENDPOINT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();


            // create retrofit apis
            LoginApi loginApi = retrofit.create(LoginApi.class);

            // This request goes through its own Retrofit instance, built with the base endpoint,
            // Gson conversion and the RxJava2 adapter, not through ApplicationController.retrofit.
            Single<TokenPojo> observable = null;
            // The OTP checkbox decides which step-one endpoint is called; both return a Single of
            // TokenPojo.
            if (isLoginWithOtp)
            {
                observable =  loginApi.getStep1TokenWithTagOtp(jsonObject);
            }else {
                observable =  loginApi.getStep1Token(jsonObject);
            }


            // The request runs on a new thread, and its callbacks come back on the main thread,
            // where the dialog is closed and the activity is started.
            disposables.add(observable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<TokenPojo>() {
                        @Override
                        public void onSuccess(TokenPojo tokenPojo) {

                            if (tokenPojo != null)
                            {
                                // Only a non-null access token leads on; an answer without one
                                // ends the wait with the generic error.
                                if (tokenPojo.getAccessToken() != null)
                                {
                                    // cancle progress dialog
                                    ConstantsMethods.cancleProgessDialog();

                                    // open login activity
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    // The token, both flags and the entered name are passed as
                                    // extras to LoginActivity.
                                    intent.putExtra("accessToken", tokenPojo.getAccessToken());
                                    intent.putExtra("isLoginWithOtp", isLoginWithOtp);
                                    intent.putExtra("isDigitOnly", isDigitOnly);
                                    intent.putExtra("userName", userName);
                                    startActivity(intent);

                                }else {
                                    ConstantsMethods.cancleProgessDialog();
                                    showError("Error", "Something went wrong please try later.");
                                }

                            }

                        }

                        @Override
                        public void onError(Throwable e) {

                            // The finally block closes the progress dialog on every path,
                            // including the generic error.
                            try
                            {
                                // A failure that is not an HttpException, or an error body that
                                // cannot be read or parsed, ends in the catch and shows the
                                // generic error.
                                HttpException exception = (HttpException) e;
                                // The error body is read as text so Gson can map it to
                                // ResponsePojo.
                                String string = exception.response().errorBody().string();
                                ResponsePojo pojo = new Gson().fromJson(string, ResponsePojo.class);

                                if (pojo != null)
                                {
                                    // The choice depends on both the HTTP status and the server's
                                    // response code; a 401 with another code is an authentication
                                    // failure. Statuses not listed show no dialog.
                                    if (pojo.getStatus() == 401 && pojo.getResponseCode() == ConstantsErrorCodes.INVALID_USERNAME_PASSWORD)
                                    {
                                        showError("Unauthorized", "Please check email and password.");
                                    }else if (pojo.getStatus() == 401 && pojo.getResponseCode() == ConstantsErrorCodes.EMAIL_NOT_VERIFIED)
                                    {
                                        // Example: status 401 with response code
                                        // EMAIL_NOT_VERIFIED fails the first test on its code and
                                        // reaches this branch.
                                        showError("User not verified", "Please verify through email and try again.");
                                    }
                                    else if (pojo.getStatus() == 401)
                                    {
                                        showError("Authentication Failed", "Please check your email/phone number and try again.");
                                    }
                                    else if (pojo.getStatus() == 403)
                                    {
                                        showError("Not access", "Please try again or contact admin.");
                                    }
                                    else if (pojo.getStatus() == 500)
                                    {
                                        showError("Internal server error", "Something went wrong please try later.");
                                    }
                                }
                            }catch (Exception ex){
                                showError("Error", "Something went wrong please try later.");
                            } finally {
                                // cancle dialog
                                ConstantsMethods.cancleProgessDialog();
                            }

                        }
                    }));

        }catch (Exception e){

            // Reached if building the client or the request throws before anything is sent.
            showError("Error", "Something Went Wrong Please try again");


        }



    }


    /**
     * Shows an error alert that stays until its confirm button is pressed, because
     * setCancelable(false) turns off back-press and outside-touch dismissal.
     */
    private void showError(String title, String message) {
        SweetAlertDialog alertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        alertDialog.setTitleText(title);
        alertDialog.setContentText(message);
        alertDialog.show();
        alertDialog.setCancelable(false);
        alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                sweetAlertDialog.dismissWithAnimation();

            }
        });
    }


    // check and request permissions
    private  boolean checkAndRequestPermissions() {
        // Each of RECEIVE_SMS, READ_SMS and CAMERA that is not granted goes into one list, and the
        // list is requested in a single call. For example, with only the camera granted, the
        // request carries the two SMS permissions. Returns true only when all three were already
        // granted.
        int receiveSmsPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECEIVE_SMS);
        int readSmsPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_SMS);
        int camerapermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (receiveSmsPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
        if (readSmsPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (camerapermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The result is delivered to the host activity under REQUEST_ID_MULTIPLE_PERMISSIONS.
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here drops a login reply that arrives after the view is gone, so its callback
        // shows no dialog and does not start LoginActivity.
        disposables.clear();
    }
}
