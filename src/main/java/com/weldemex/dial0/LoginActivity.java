/*
 * Runs the second login step: it takes a first-step access token and user name from the launching
 * intent, collects a password or OTP, and exchanges it for a session token and refresh token. On
 * success the tokens are saved in EasySP, the user's profile is fetched and stored, isLogin is
 * set, and MainActivity starts in a fresh task. Each failure path clears the stored session keys
 * and shows a dialog. In OTP mode, resending replaces the accessToken field that later submissions
 * use. A local broadcast receiver can fill in and submit a code that arrives by message.
 */
package com.weldemex.dial0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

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

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    TextView textView, tvForgotPassword, tvResendOtp;
    RelativeLayout rlMain;
    Button btnLogin;
    EditText txtPassword, txtOtp;
    Typeface playBold, playRegular;
    TextInputLayout textInputLayout, textInputlayoutOtp;
    LinearLayout llDetectOtp;
    /**
     * Last code parsed by the broadcast receiver; empty until a matching message arrives.
     */
    String code = "";
    ImageView imgClose;
    /**
     * Read once from the intent; it decides which field is read, which request checkLogin sends,
     * and whether the receiver is registered.
     */
    boolean isLoginWithOtp = false;
    /**
     * accessToken starts as the intent's first-step token and is replaced when a resend succeeds;
     * checkLogin prefixes it with "Bearer ". userName is read here only to build the resend
     * request body.
     */
    String accessToken = "", userName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // Stops a touch outside the window from finishing the activity, so the screen closes only
        // through imgClose or the success and error dialogs.
        setFinishOnTouchOutside(false);
        getControls();
    }

    private void getControls() {
        userName = getIntent().getStringExtra("userName");
        accessToken = getIntent().getStringExtra("accessToken");
        isLoginWithOtp = getIntent().getBooleanExtra("isLoginWithOtp", false);
        getIntent().getBooleanExtra("isDigitOnly", false);
        playBold = Typeface.createFromAsset(getAssets(), "fonts/play_bold.ttf");
        playRegular = Typeface.createFromAsset(getAssets(), "fonts/play_regular.ttf");
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtOtp = (EditText) findViewById(R.id.txtOtp);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this);
        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        tvForgotPassword.setTypeface(playRegular);
        rlMain = (RelativeLayout) findViewById(R.id.rlMain);
        textView = (TextView) findViewById(R.id.textView);
        llDetectOtp = (LinearLayout) findViewById(R.id.llDetectOtp);
        tvResendOtp = (TextView) findViewById(R.id.tvResendOtp);
        tvResendOtp.setOnClickListener(this);
        tvResendOtp.setTypeface(playRegular);
        textView.setTypeface(playBold);
        btnLogin.setTypeface(playBold);
        btnLogin.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        textInputLayout = (TextInputLayout) findViewById(R.id.textInputLayout);
        textInputLayout.setTypeface(playRegular);
        textInputlayoutOtp = (TextInputLayout) findViewById(R.id.textInputlayoutOtp);
        textInputlayoutOtp.setTypeface(playRegular);
        // OTP mode swaps the password field for the OTP field; onResume listens for local "otp"
        // broadcasts so an incoming code can fill itself in.
        if (isLoginWithOtp) {
            llDetectOtp.setVisibility(View.VISIBLE);
            textInputLayout.setVisibility(View.GONE);
            textInputlayoutOtp.setVisibility(View.VISIBLE);
            tvForgotPassword.setVisibility(View.GONE);
            tvResendOtp.setVisibility(View.VISIBLE);
            textView.setText("Enter OTP to\nLOGIN");
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id: submit, forgot password, resend OTP, or close.
        if (view.getId() == R.id.btnLogin) {
            // The "detecting OTP" hint is hidden as soon as the user submits by hand.
            llDetectOtp.setVisibility(View.GONE);
            String password = "";
            if (isLoginWithOtp) {
                password = txtOtp.getText().toString().trim();
            } else {
                password = txtPassword.getText().toString().trim();
            }
            // The value is trimmed first, so input made only of spaces counts as empty and sends
            // nothing.
            if (password.length() == 0) {
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText("Empty Data");
                pDialog.setContentText("Please Enter Password/ OTP");
                pDialog.show();
            } else {
                // Nothing is sent when isConnected returns false. The progress dialog shown here
                // stays up until a callback in checkLogin or getUserInformation dismisses it.
                if (ConstantsMethods.isConnected(this)) {
                    ConstantsMethods.showProgessDialog(this, "Authentication...");
                    checkLogin(accessToken, password);
                }

            }
        } else if (view.getId() == R.id.tvForgotPassword) {
            if (ConstantsMethods.isConnected(this)) {
                startActivity(new Intent(this, ForgotPasswordActivity.class));
            }
        } else if (view.getId() == R.id.tvResendOtp) {
            if (ConstantsMethods.isConnected(this)) {
                // Resend body is {"username": userName}, the same name that came in with the
                // intent.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("username", userName);
                // Uses the shared ApplicationController.retrofit. The request runs on a new thread
                // and the callbacks run on the main thread, so they can update views and show
                // toasts.
                ApplicationController.retrofit.create(LoginApi.class).getStep1TokenWithTagOtp(jsonObject)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableSingleObserver<TokenPojo>() {
                            @Override
                            public void onSuccess(TokenPojo tokenPojo) {
                                // accessToken is replaced only when a token comes back; a null
                                // body or null token gives no toast and keeps the old token.
                                if (tokenPojo != null && tokenPojo.getAccessToken() != null) {
                                    Toast.makeText(LoginActivity.this, "An OTP has been sent to your Registered Phone or Email", Toast.LENGTH_SHORT).show();
                                    accessToken = tokenPojo.getAccessToken();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    // Only an HttpException has an error body to parse. Any other
                                    // error, such as a network failure, throws ClassCastException
                                    // here and is sorted out in the catch block.
                                    String str = ((HttpException) e).response().errorBody().string();
                                    Gson gson = new Gson();
                                    ResponsePojo pojo = gson.fromJson(str, ResponsePojo.class);
                                    if (pojo != null) {
                                        // Status and response code choose the message; a parsed
                                        // body with any other status shows no dialog.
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
                                    // Reached for non-HTTP errors or an unreadable body; lookup
                                    // and timeout failures get the connectivity message.
                                    if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
                                        showError("No Internet", "Please Check Your Internet Connection");
                                    } else {
                                        showError("Error", "Something went wrong please try later.");
                                    }
                                } finally {
                                    // Runs on every error path, whether parsing succeeded or not.
                                    ConstantsMethods.cancleProgessDialog();
                                }
                            }
                        });
            }
        } else if (view.getId() == R.id.imgClose) {
            finish();
        }
    }

    /**
     * Builds its own Retrofit on Constants.BASE_ENDPOINT with Gson and RxJava2 adapters, separate
     * from ApplicationController.retrofit. The first-step token goes in as the first argument. The
     * new session token comes back in TokenPojo.
     */
    private void checkLogin(final String accessToken, String password) {
        LoginApi loginApi = new Retrofit.Builder()
                .baseUrl(Constants.BASE_ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(LoginApi.class);
        Single<TokenPojo> tokenPojoSingle;
        JsonObject jsonObject = new JsonObject();
        // OTP mode sends {"otp": value} to getLoginWithOtp; password mode sends {"password":
        // value} to getLoginWithPassword.
        if (isLoginWithOtp) {
            jsonObject.addProperty("otp", password);
            tokenPojoSingle = loginApi.getLoginWithOtp("Bearer " + accessToken, jsonObject);
        } else {
            jsonObject.addProperty("password", password);
            tokenPojoSingle = loginApi.getLoginWithPassword("Bearer " + accessToken, jsonObject);
        }
        tokenPojoSingle.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<TokenPojo>() {
                    @Override
                    public void onSuccess(@NonNull TokenPojo tokenPojo) {
                        // Both tokens are saved with the "Bearer " prefix already applied; for
                        // example, a returned token abc is stored as "Bearer abc".
                        EasySP.init(LoginActivity.this).putString("token", "Bearer " + tokenPojo.getToken());
                        EasySP.init(LoginActivity.this).putString("refreshToken", "Bearer " + tokenPojo.getRefreshToken());
                        // Connectivity is checked again before the profile request. If it fails,
                        // the session just saved is cleared and confirming the dialog restarts the
                        // app from IntroActivity.
                        if (ConstantsMethods.isConnectedWithoutMessage(LoginActivity.this)) {
                            getUserInformation();
                        } else {
                            EasySP.init(LoginActivity.this).putBoolean("isLogin", false);
                            EasySP.init(LoginActivity.this).remove("token");
                            EasySP.init(LoginActivity.this).remove("refreshToken");
                            ConstantsMethods.cancleProgessDialog();
                            SweetAlertDialog pDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("No Internet");
                            pDialog.setContentText("Please check internet connection.");
                            pDialog.show();
                            pDialog.setCancelable(false);
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    restartApp();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        try {
                            // Parses the server's error body the same way the resend handler does;
                            // 401 is split further by response code.
                            String str = ((HttpException) e).response().errorBody().string();
                            Gson gson = new Gson();
                            ResponsePojo pojo = gson.fromJson(str, ResponsePojo.class);
                            if (pojo != null) {
                                if (pojo.getStatus() == 401) {
                                    if (pojo.getResponseCode() == ConstantsErrorCodes.INVALID_USERNAME_PASSWORD) {
                                        showError("Unauthorized", "Please check email and password.");
                                    } else if (pojo.getResponseCode() == ConstantsErrorCodes.EMAIL_NOT_VERIFIED) {
                                        showError("User not verified", "Please verify through email and try again.");
                                    } else if (pojo.getResponseCode() == ConstantsErrorCodes.TOKEN_EXPIRED) {
                                        // An expired first-step token cannot be retried on this
                                        // screen, so this dialog closes the activity when
                                        // confirmed.
                                        showErrorwithFinish("Session Expired!", "Please try again");
                                    } else {
                                        // Any other 401 response code falls back to the same
                                        // message as a wrong password.
                                        showError("Unauthorized", "Please check email and password.");
                                    }
                                } else if (pojo.getStatus() == 403) {
                                    showError("Not access", "Please try again or contact admin.");
                                } else if (pojo.getStatus() == 500) {
                                    showError("Internal server error", "Something went wrong please try later.");
                                }
                            }

                        } catch (Exception e1) {
                            // Non-HTTP errors and unreadable bodies all get one generic message;
                            // network errors are not told apart here.
                            showError("Error", "Something went wrong please try later.");
                        } finally {
                            // Every login failure clears isLogin and removes both token keys,
                            // whatever was shown to the user.
                            EasySP.init(LoginActivity.this).putBoolean("isLogin", false);
                            EasySP.init(LoginActivity.this).remove("token");
                            EasySP.init(LoginActivity.this).remove("refreshToken");
                            ConstantsMethods.cancleProgessDialog();
                        }
                    }
                });
    }

    /**
     * Called only from checkLogin's success path, after the tokens are saved; it finishes the
     * login by storing the user's profile.
     */
    private void getUserInformation() {
        ApplicationController.retrofit.create(UserApi.class)
                .getOrganizationInformation()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<UserInfoPojo>() {
                    @Override
                    public void onSuccess(@NonNull UserInfoPojo pojo) {
                        // The progress dialog is dismissed first, so it is gone before either
                        // result dialog appears.
                        ConstantsMethods.cancleProgessDialog();
                        if (pojo != null) {
                            Gson gson = new Gson();
                            // The whole profile is stored as JSON under "userInfo", with the ids
                            // also stored under their own keys.
                            String json = gson.toJson(pojo);
                            EasySP.init(LoginActivity.this).put("userInfo", json);
                            EasySP.init(LoginActivity.this).put("userId", pojo.getId());
                            // userOrgId is written only when an organization is present; otherwise
                            // any earlier value under that key is left in place.
                            if (pojo.getOrganizationPojo() != null) {
                                EasySP.init(LoginActivity.this).put("userOrgId", pojo.getOrganizationPojo().getId());
                            }
                            // This is the only place in the file that sets isLogin to true.
                            EasySP.init(LoginActivity.this).putBoolean("isLogin", true);
                            // The new session may again expire into the login screen.
                            ApplicationController.isShowLoginScreen = false;
                            final SweetAlertDialog pDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("Congratulations.")
                                    .setContentText("Login Successfully")
                                    .setConfirmText("   OK   ");
                            pDialog.show();
                            pDialog.setCancelable(false);
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The login screen finishes before MainActivity starts.
                                    finish();
                                    Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                                    // NEW_TASK together with CLEAR_TASK starts MainActivity in a
                                    // cleared task, so Back does not lead to this screen or what
                                    // came before it.
                                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(mainIntent);
                                    sDialog.dismissWithAnimation();
                                }
                            });
                        } else {
                            // A null profile blanks the keys with empty strings instead of
                            // removing them, unlike checkLogin's failure paths.
                            EasySP.init(LoginActivity.this).putBoolean("isLogin", false);
                            EasySP.init(LoginActivity.this).putString("token", "");
                            EasySP.init(LoginActivity.this).putString("userInfo", "");
                            EasySP.init(LoginActivity.this).putString("refreshToken", "");
                            ConstantsMethods.cancleProgessDialog();
                            SweetAlertDialog pDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("Invalid Credentials");
                            pDialog.setContentText("Authentication fail.");
                            pDialog.show();
                            pDialog.setCancelable(false);
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // showServerError reports the failure. The session keys are then blanked,
                        // so a token saved by checkLogin does not stay usable.
                        ConstantsMethods.showServerError(e, LoginActivity.this);
                        EasySP.init(LoginActivity.this).putBoolean("isLogin", false);
                        EasySP.init(LoginActivity.this).putString("token", "");
                        EasySP.init(LoginActivity.this).putString("refreshToken", "");
                        ConstantsMethods.cancleProgessDialog();
                    }
                });
    }

    /**
     * finishAffinity closes this activity and the ones below it in the task that share its
     * affinity, then IntroActivity starts the flow again.
     */
    private void restartApp() {
        finishAffinity();
        Intent i = new Intent(LoginActivity.this, IntroActivity.class);
        startActivity(i);
    }

    /**
     * Shows a non-cancelable error dialog whose only button dismisses it; the activity stays open
     * so the user can retry.
     */
    private void showError(String title, String dscription) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(title);
        pDialog.setContentText(dscription);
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
     * Same as showError, except that confirming also finishes the activity.
     */
    private void showErrorwithFinish(String title, String dscription) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(title);
        pDialog.setContentText(dscription);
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

    /**
     * Handles SMS text relayed as a local "otp" broadcast. The lowercased message must mention
     * both "weldemex" and "otp", and a found code is submitted without a tap.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The IntentFilter already limits delivery to "otp"; this check repeats it without
            // regard to case.
            if (intent.getAction().equalsIgnoreCase("otp")) {
                llDetectOtp.setVisibility(View.GONE);
                // The message extra must be present; it is lowercased so the keyword checks match
                // any capitalisation.
                String message = intent.getStringExtra("message").toLowerCase().trim();
                if (message.contains("weldemex") && message.contains("otp")) {
                    code = parseCode(message);
                    // The field is set even when no code was found. setSelection puts the cursor
                    // after the last digit.
                    txtOtp.setText(code);
                    txtOtp.setSelection(code.length());
                    // Only a non-empty code is submitted, with the same connectivity check and
                    // progress dialog as a manual submit.
                    if (code.length() > 0) {
                        if (ConstantsMethods.isConnected(LoginActivity.this)) {
                            ConstantsMethods.showProgessDialog(LoginActivity.this, "Authenticating...");
                            checkLogin(accessToken, code);
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns the last run of exactly six digits that stands alone, or "" if there is none. For
     * example, "weldemex otp 123456 ref 654321" gives "654321". In "12345678", no six-digit run
     * has a word boundary on both sides, so the result is "".
     */
    private String parseCode(String message) {
        Pattern p = Pattern.compile("\\b\\d{6}\\b");
        Matcher m = p.matcher(message);
        String code = "";
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }

    /**
     * In OTP mode the receiver listens while the screen is in front, so a code that arrives after
     * a pause is still read.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isLoginWithOtp) {
            // The filter action "otp" must match the action used by whatever sends the local
            // broadcast.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("otp"));
        }
    }

    /**
     * The receiver stops on every pause; onResume registers it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

}
