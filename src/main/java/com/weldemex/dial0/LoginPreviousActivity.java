/*
 * Shows the first login screen, where the user either types a phone number or email or starts a
 * Facebook or Google sign-in. A typed username is tried as a phone pattern, then as an email. It
 * is posted to a step-one token endpoint, or to its OTP variant when the checkbox is ticked, and a
 * returned access token is handed to LoginActivity with the username and flags. A social sign-in
 * yields a provider token, through the Facebook callback or onActivityResult, and
 * getTokenFromServer exchanges it. That method stores bearer tokens, then fetches user information
 * and finally opens MainActivity. The isGoogleLogin, isLoginWithOtp and isDigitOnly fields carry
 * state from the click handlers into these asynchronous callbacks.
 */
package com.weldemex.dial0;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weldemex.dial0.api.LoginApi;
import com.weldemex.dial0.api.UserApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsErrorCodes;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.ResponsePojo;
import com.weldemex.dial0.pojo.TokenPojo;
import com.weldemex.dial0.pojo.UserInfoPojo;
import com.white.easysp.EasySP;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.validator.routines.EmailValidator;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registers itself as the click listener of the layout's clickable views, so onClick dispatches on
 * the id of the clicked view.
 */
public class LoginPreviousActivity extends AppCompatActivity implements View.OnClickListener {
    Button btnNext;
    /**
     * Request code sent with the combined SMS permission request in checkAndRequestPermissions.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    CheckBox chkLoginWithOtp;
    Typeface playRegular, playBold;
    TextView tvSignIn, tvDontHaveAccount, tvSignUp, tvSessionExpiredmsg, tvFacebookText, tvGoogleText;
    EditText txtUserName;
    TextInputLayout textInputLayout;
    LoginButton loginButton;
    /**
     * Receives activity results forwarded from onActivityResult and routes Facebook ones to the
     * callback registered in getLoginDetails.
     */
    CallbackManager callbackManager;
    /**
     * Built in getData with the server client id, so the Google account it returns carries an ID
     * token for getTokenFromServer.
     */
    GoogleSignInClient mGoogleSignInClient;
    SignInButton btnSignInWithGoogle;
    LinearLayout txtSignInWithEmail, facebookLogin, googleLogin, llSignInWithEmail;
    /**
     * Picks the provider name that getTokenFromServer sends; see the comment there for which paths
     * set it.
     */
    boolean isGoogleLogin = false;
    /**
     * Copied from the OTP checkbox on each Next click; it chooses the step-one endpoint and is
     * forwarded to LoginActivity.
     */
    boolean isLoginWithOtp = false;
    /**
     * True when the username matched the phone pattern, false when it went through the email
     * check; forwarded to LoginActivity.
     */
    boolean isDigitOnly = false;
    /**
     * True only when the launching intent set the fromInterceptor extra; an absent extra leaves it
     * false and hides the session-expired message.
     */
    boolean isFromInterceptor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the SDK and callback manager exist before the layout,
        // which holds a Facebook LoginButton, is inflated.
        facebookSDKInitialize();
        setContentView(R.layout.activity_login_previous);
        Intent intent = getIntent();
        isFromInterceptor = intent.getBooleanExtra("fromInterceptor", false);
        // getControls reads isFromInterceptor to set the message visibility, so the extra must be
        // read before this call.
        getControls();
    }

    private void getControls() {
        // The screen is built whether or not the SMS permissions are already granted; the returned
        // boolean is not checked.
        checkAndRequestPermissions();
        playBold = Typeface.createFromAsset(getAssets(), "fonts/play_bold.ttf");
        playRegular = Typeface.createFromAsset(getAssets(), "fonts/play_regular.ttf");
        txtUserName = findViewById(R.id.txtUserName);
        chkLoginWithOtp = findViewById(R.id.chkLoginWithOtp);
        btnNext = findViewById(R.id.btnNext);
        tvSignUp = findViewById(R.id.tvSignUp);
        tvSessionExpiredmsg = findViewById(R.id.tvSessionExpiredmsg);
        tvDontHaveAccount = findViewById(R.id.tvDontHaveAccount);
        loginButton = findViewById(R.id.loginButton);
        btnSignInWithGoogle = findViewById(R.id.btnSignInWithGoogle);
        facebookLogin = findViewById(R.id.facebookLogin);
        facebookLogin.setOnClickListener(this);
        googleLogin = findViewById(R.id.googleLogin);
        googleLogin.setOnClickListener(this);
        llSignInWithEmail = findViewById(R.id.llSignInWithEmail);
        txtSignInWithEmail = findViewById(R.id.txtSignInWithEmail);
        txtSignInWithEmail.setOnClickListener(this);
        chkLoginWithOtp.setTypeface(playRegular);
        tvDontHaveAccount.setTypeface(playRegular);
        tvSignUp.setTypeface(playRegular);
        btnNext.setTypeface(playBold);
        textInputLayout = findViewById(R.id.textInputLayout);
        textInputLayout.setTypeface(playRegular);
        tvFacebookText = findViewById(R.id.tvFacebookText);
        tvFacebookText.setTypeface(playRegular);
        tvGoogleText = findViewById(R.id.tvGoogleText);
        tvSignIn = findViewById(R.id.tvSignIn);
        tvSignIn.setTypeface(playRegular);
        tvGoogleText.setTypeface(playRegular);
        btnNext.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        btnSignInWithGoogle.setOnClickListener(this);
        // The session-expired note appears only when this screen was opened with the
        // fromInterceptor extra.
        if (isFromInterceptor) {
            tvSessionExpiredmsg.setVisibility(View.VISIBLE);
        } else {
            tvSessionExpiredmsg.setVisibility(View.GONE);
        }
        // The Google client is built last, after all views and listeners are bound.
        getData();
    }

    private void getData() {
        // requestIdToken with the server client id makes the signed-in account carry an ID token,
        // which onActivityResult sends as the Google provider token; email and profile are
        // requested as well.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override
    public void onClick(View v) {
        // Every branch that acts first requires ConstantsMethods.isConnected to return true;
        // txtSignInWithEmail does nothing.
        if (v.getId() == R.id.tvSignUp) {
            if (ConstantsMethods.isConnected(this)) {
                Intent intent = new Intent(this, SignUpActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.btnNext) {
            if (ConstantsMethods.isConnected(this)) {
                String userName = txtUserName.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty and
                // shows the Empty Data warning.
                if (userName.length() == 0) {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.setTitleText("Empty Data");
                    sweetAlertDialog.setContentText("Please Enter Mobile or Email");
                    sweetAlertDialog.show();
                } else {
                    // The OTP flag is captured now because the asynchronous success handler in
                    // sendDataToServer forwards the field's value, not the checkbox state.
                    if (chkLoginWithOtp.isChecked()) {
                        isLoginWithOtp = true;
                    } else {
                        isLoginWithOtp = false;
                    }
                    if (Patterns.PHONE.matcher(userName).matches()) //if the user name is digits and valid numberic
                    {
                        isDigitOnly = true;
                        sendDataToServer(userName);
                    } else {
                        isDigitOnly = false;
                        // Input that is neither a phone pattern nor a valid email gets the Invalid
                        // dialog and no request is sent.
                        boolean isValid = EmailValidator.getInstance().isValid(userName);
                        if (isValid) {
                            sendDataToServer(userName);
                        } else {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                            sweetAlertDialog.setTitleText("Invalid !");
                            sweetAlertDialog.setContentText("Please Enter Valid Email Id or Phone Number");
                            sweetAlertDialog.show();
                        }
                    }
                }
            }
        } else if (v.getId() == R.id.facebookLogin) {
            if (ConstantsMethods.isConnected(this)) {
                // the result of this login is sent with the "facebook" provider
                isGoogleLogin = false;
                // Read permissions are set before performClick starts the Facebook login, so
                // public_profile and email are asked for.
                loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
                loginButton.performClick();
                // The callback is registered right after performClick; the Facebook result only
                // arrives later through onActivityResult, by which time the callback is in place.
                getLoginDetails(loginButton);
            }
        } else if (v.getId() == R.id.txtSignInWithEmail) {
            // no action for this view
        } else if (v.getId() == R.id.googleLogin) {
            if (ConstantsMethods.isConnected(this)) {
                // btnSignInWithGoogle also has this activity as its listener, but its id matches
                // no branch in onClick, so the sign-in screen is launched by googleSignIn.
                btnSignInWithGoogle.performClick();
                isGoogleLogin = true;
                googleSignIn();
            }
        }

    }

    private void googleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Request code 100 is the value onActivityResult matches to read the Google account from
        // the result.
        startActivityForResult(signInIntent, 100);
    }


    /**
     * Step one of username login posts a JSON body with the single field username. On success it
     * hands off to LoginActivity; the progress dialog opened here is closed in both the success
     * and error handlers.
     */
    private void sendDataToServer(String userName) {
        try {
            ConstantsMethods.showProgessDialog(this, "Authenticating...");
            JsonObject json = new JsonObject();
            json.addProperty("username", userName);
            // A Retrofit instance is built for this call from BASE_ENDPOINT with Gson conversion
            // and an RxJava2 adapter, separately from ApplicationController.retrofit, which
            // getUserInformation uses.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_ENDPOINT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            LoginApi client = builder.build().create(LoginApi.class);
            Single<TokenPojo> observableToken;
            if (isLoginWithOtp) {
                observableToken = client.getStep1TokenWithTagOtp(json);
            } else {
                observableToken = client.getStep1Token(json);
            }
            // The request runs on a new thread and its result is delivered on the main thread,
            // where dialogs and startActivity can be used.
            observableToken.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<TokenPojo>() {
                        @Override
                        public void onSuccess(TokenPojo token) {
                            // Only a response carrying an access token opens LoginActivity with
                            // the username, OTP flag and phone flag; any other gets the generic
                            // error.
                            ConstantsMethods.cancleProgessDialog();
                            if (token != null && token.getAccessToken() != null) {
                                Intent intent = new Intent(LoginPreviousActivity.this, LoginActivity.class);
                                intent.putExtra("accessToken", token.getAccessToken());
                                intent.putExtra("isLoginWithOtp", isLoginWithOtp);
                                intent.putExtra("isDigitOnly", isDigitOnly);
                                intent.putExtra("userName", userName);
                                startActivity(intent);
                            } else {
                                showError("Error", "Something went wrong please try later.");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // Only an HttpException carries an error body; any other throwable
                                // fails this cast and falls to the generic error in the catch. A
                                // parsed status other than 401, 403 or 500 shows no dialog.
                                final String serverError = ((HttpException) e).response().errorBody().string();
                                final Gson gson = new Gson();
                                final ResponsePojo pojo = gson.fromJson(serverError, ResponsePojo.class);
                                if (pojo != null) {
                                    // The server's responseCode distinguishes 401 causes: 10 is
                                    // reported as bad credentials, 17 as an unverified user and
                                    // any other as a failed authentication.
                                    if (pojo.getStatus() == 401 && pojo.getResponseCode() == ConstantsErrorCodes.INVALID_USERNAME_PASSWORD) {
                                        showError("Unauthorized", "Please check email and password.");
                                    } else if (pojo.getStatus() == 401 && pojo.getResponseCode() == ConstantsErrorCodes.EMAIL_NOT_VERIFIED) {
                                        showError("User not verified", "Please verify through email and try again.");
                                    } else if (pojo.getStatus() == 401) {
                                        showError("Authentication Failed", "Please check your email/phone number and try again.");
                                    } else if (pojo.getStatus() == 403) {
                                        showError("Not access", "Please try again or contact admin.");
                                    } else if (pojo.getStatus() == 500) {
                                        showError("Internal server error", "Something went wrong please try later.");
                                    }
                                }

                            } catch (Exception e1) {
                                showError("Error", "Something went wrong please try later.");

                            } finally {
                                // The finally closes the progress dialog on every error path,
                                // including a failed cast or unparsable body.
                                ConstantsMethods.cancleProgessDialog();
                            }
                        }
                    });
        } catch (Exception exception) {
            // Covers exceptions thrown while building or subscribing to the request, before any
            // response exists.
            showError("Error", "Something Went Wrong Please try again");
        }
    }

    /**
     * Shared error dialog; it is not cancellable, so the user must press confirm, which only
     * dismisses it.
     */
    private void showError(String problem, String error) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(problem);
        sweetAlertDialog.setContentText(error);
        sweetAlertDialog.show();
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }
        });
    }

    //********** check the all permissions *********
    private boolean checkAndRequestPermissions() {
        //receive sms permission
        int receiveSms = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        //read sms permission
        int readSms = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);

        // Only permissions not yet granted are requested. For example, with RECEIVE_SMS granted
        // and READ_SMS not, the list holds just READ_SMS and one prompt asks for it.
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (receiveSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
        if (readSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // Returns false when a request was made and true when both permissions were already
            // granted.
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * FACEBOOK LOGIN Authentication Starts Here
     */

    private void facebookSDKInitialize() {
        // The callback manager created here is the one getLoginDetails registers on and
        // onActivityResult feeds.
        FacebookSdk.sdkInitialize(LoginPreviousActivity.this);
        callbackManager = CallbackManager.Factory.create();
    }

    //in this method we perform click event of fb button and get the credentials from fb
    private void getLoginDetails(LoginButton loginButton) {
        //this loginButton is used to get details from Facebook
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Connectivity is checked again because the result arrives after the Facebook
                // screen closes; the progress dialog opened here is closed by getTokenFromServer's
                // handlers.
                if (ConstantsMethods.isConnected(LoginPreviousActivity.this)) {
                    ConstantsMethods.showProgessDialog(LoginPreviousActivity.this, "Please Wait...");
                    // Only a non-empty Facebook access token string is passed on to the server
                    // exchange.
                    if (loginResult.getAccessToken().getToken() != null && loginResult.getAccessToken().getToken().length() > 0) {
                        getTokenFromServer(loginResult.getAccessToken().getToken());
                    }
                }

            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login is reported with the same error dialog as a failure.
                showError("Error", "Something Went Wrong");
            }


            @Override
            public void onError(FacebookException exception) {
                showError("Unable To Login", "Please Try After Sometime");
            }
        });
    }

    /**
     * Exchanges a provider token for the app's own tokens by posting provider and accessToken,
     * then stores both returned tokens and loads user information. Each failure path here clears
     * the stored tokens and sets isLogin false.
     */
    private void getTokenFromServer(String token) {
        if (token != null && token.length() > 0) {
            JsonObject jsonObject = new JsonObject();
            // isGoogleLogin selects the provider sent to the server: true sends "google", false
            // sends "facebook". The Facebook click sets it false and the Google click and
            // onActivityResult set it true, so it must hold the right value by the time this runs.
            if (isGoogleLogin) {
                jsonObject.addProperty("provider", "google");
            } else {
                jsonObject.addProperty("provider", "facebook");
            }
            jsonObject.addProperty("accessToken", token);
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_ENDPOINT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            LoginApi client = builder.build().create(LoginApi.class);
            Single<TokenPojo> callToken = client.getLoginWithFacebookOrGoogle(jsonObject);
            callToken.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<TokenPojo>() {
                        @Override
                        public void onSuccess(TokenPojo token) {
                            // Both tokens get a Bearer prefix before storage, so a returned token
                            // abc is saved as Bearer abc; getUserInformation is called only after
                            // both are stored.
                            EasySP.init(LoginPreviousActivity.this).putString("token", "Bearer " + token.getToken());
                            EasySP.init(LoginPreviousActivity.this).putString("refreshToken", "Bearer " + token.getRefreshToken());
                            // If connectivity dropped while waiting, the tokens just stored are
                            // removed, and confirming the dialog restarts the app at
                            // IntroActivity.
                            if (ConstantsMethods.isConnectedWithoutMessage(LoginPreviousActivity.this)) {
                                getUserInformation();
                            } else {
                                EasySP.init(LoginPreviousActivity.this).putBoolean("isLogin", false);
                                EasySP.init(LoginPreviousActivity.this).remove("token");
                                EasySP.init(LoginPreviousActivity.this).remove("refreshToken");
                                ConstantsMethods.cancleProgessDialog();
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginPreviousActivity.this, SweetAlertDialog.ERROR_TYPE);
                                sweetAlertDialog.setTitleText("No Internet");
                                sweetAlertDialog.setContentText("Please check internet connection.");
                                sweetAlertDialog.show();
                                sweetAlertDialog.setCancelable(false);
                                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        restartApp();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // Same cast and parse as in sendDataToServer; here 404 also gets a
                                // dialog, and a status outside 401, 403, 404 and 500 shows none.
                                final String serverError = ((HttpException) e).response().errorBody().string();
                                final Gson gson = new Gson();
                                final ResponsePojo pojo = gson.fromJson(serverError, ResponsePojo.class);
                                if (pojo != null) {
                                    if (pojo.getStatus() == 401) {
                                        showError("Something Went Wrong", "Please Try Again");
                                    } else if (pojo.getStatus() == 403) {
                                        showError("Not access", "Please try again or contact admin.");
                                    } else if (pojo.getStatus() == 404) {
                                        showError("Something Went Wrong", "Please try again.");
                                    } else if (pojo.getStatus() == 500) {
                                        showError("Internal server error", "Something went wrong please try later.");
                                    }
                                }

                            } catch (Exception e1) {
                                showError("Error", "Something went wrong please try later.");

                            } finally {
                                // The finally clears login state on every error, whether or not a
                                // dialog was shown.
                                EasySP.init(LoginPreviousActivity.this).putBoolean("isLogin", false);
                                EasySP.init(LoginPreviousActivity.this).remove("token");
                                EasySP.init(LoginPreviousActivity.this).remove("refreshToken");
                                ConstantsMethods.cancleProgessDialog();
                            }
                        }
                    });
        }
    }


    /**
     * finishAffinity closes this activity and those below it in the task before IntroActivity
     * starts.
     */
    private void restartApp() {
        finishAffinity();
        Intent intent = new Intent(this, IntroActivity.class);
        startActivity(intent);
    }

    /**
     * Fetches the signed-in user's details through ApplicationController.retrofit. On success it
     * stores them with the user and organization ids, sets isLogin true and leads to MainActivity
     * on confirm.
     */
    private void getUserInformation() {
        ApplicationController.retrofit.create(UserApi.class).getOrganizationInformation()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<UserInfoPojo>() {
                    @Override
                    public void onSuccess(@NonNull UserInfoPojo userInfoPojo) {
                        ConstantsMethods.cancleProgessDialog();
                        if (userInfoPojo != null) {
                            Gson gson = new Gson();
                            String json = gson.toJson(userInfoPojo);
                            // The whole object is stored as a Gson JSON string under userInfo,
                            // with the id stored separately under userId.
                            EasySP.init(LoginPreviousActivity.this).put("userInfo", json);
                            EasySP.init(LoginPreviousActivity.this).put("userId", userInfoPojo.getId());
                            // userOrgId is only written when the response includes an
                            // organization.
                            if (userInfoPojo.getOrganizationPojo() != null) {
                                EasySP.init(LoginPreviousActivity.this).put("userOrgId", userInfoPojo.getOrganizationPojo().getId());
                            }
                            EasySP.init(LoginPreviousActivity.this).putBoolean("isLogin", true);
                            // The new session may again expire into the login screen.
                            ApplicationController.isShowLoginScreen = false;
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginPreviousActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("Congratulations.")
                                    .setContentText("Login Successfully")
                                    .setConfirmText("   OK   ");
                            sweetAlertDialog.show();
                            sweetAlertDialog.setCancelable(false);
                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // MainActivity is started and this screen finished only when
                                    // the user confirms the success dialog.
                                    Intent intent = new Intent(LoginPreviousActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                    sDialog.dismissWithAnimation();
                                }
                            });

                        } else {
                            // A null body resets the stored values to empty strings rather than
                            // removing the keys, and confirming the dialog closes this screen.
                            EasySP.init(LoginPreviousActivity.this).putBoolean("isLogin", false);
                            EasySP.init(LoginPreviousActivity.this).putString("token", "");
                            EasySP.init(LoginPreviousActivity.this).putString("userInfo", "");
                            EasySP.init(LoginPreviousActivity.this).putString("refreshToken", "");
                            ConstantsMethods.cancleProgessDialog();
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LoginPreviousActivity.this, SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText("Invalid Credentials");
                            sweetAlertDialog.setContentText("Authentication fail.");
                            sweetAlertDialog.show();
                            sweetAlertDialog.setCancelable(false);
                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    finish();
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The server error is shown through ConstantsMethods.showServerError, then
                        // isLogin, token and refreshToken are reset; userInfo is left as it was.
                        ConstantsMethods.showServerError(e, LoginPreviousActivity.this);
                        EasySP.init(LoginPreviousActivity.this).putBoolean("isLogin", false);
                        EasySP.init(LoginPreviousActivity.this).putString("token", "");
                        EasySP.init(LoginPreviousActivity.this).putString("refreshToken", "");
                        ConstantsMethods.cancleProgessDialog();
                    }
                });
    }

    /**
     * Same dialog as showError, but confirming also finishes this activity.
     */
    private void showErrorwithFinish(String problem, String error) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(problem);
        sweetAlertDialog.setContentText(error);
        sweetAlertDialog.show();
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                finish();
            }
        });
    }


    //@param( requestCode = 100 is requesCode for the GOOGLE LOGIN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first, which hands a Facebook login
        // to the callback from getLoginDetails. That happens before isGoogleLogin is set true
        // below, while the Facebook click has left it false.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The flag is set true for every request code, so a later getTokenFromServer call sends
        // google until the next Facebook click sets it false.
        isGoogleLogin = true;
        if (requestCode == 100) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when the Google sign-in failed or was cancelled,
                // and that case shows the error dialog.
                GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);
                if (ConstantsMethods.isConnected(LoginPreviousActivity.this)) {
                    ConstantsMethods.showProgessDialog(LoginPreviousActivity.this, "Please Wait...");
                    // Only a non-empty ID token is sent on; the account has one because getData
                    // requested it.
                    if (googleSignInAccount.getIdToken() != null && googleSignInAccount.getIdToken().length() > 0) {
                        getTokenFromServer(googleSignInAccount.getIdToken());
                    }
                }
            } catch (ApiException e) {
                showError("Something Went Wrong", " Please Try Again");
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logging out of Facebook on each resume clears the current Facebook session, so every
        // Facebook click starts a fresh login.
        LoginManager.getInstance().logOut();
        // App event activation here is paired with deactivation in onPause.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
}
