package com.weldemex.dial0.constants;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.weldemex.dial0.pojo.ResponsePojo;
import com.weldemex.dial0.ui.UiThreadRunner;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.HttpException;

/**
 * Helpers shared by the screens: connectivity checks, the shared progress dialog, server error
 * messages, phone number validation and date formatting.
 */
public class ConstantsMethods {

    /**
     * Format of the server's "created" and "updated" timestamps, e.g.
     * "2026-12-17T10:15:30.000+0000".
     */
    private final static String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private final static String DISPLAY_DATE_FORMAT = "dd MMM yyyy, hh:mm a";

    /**
     * Answers whether a network is connected. When there is none, the no-internet dialog is
     * shown; it is kept in ConstantsControls.sadNoInternet so repeated checks do not stack a
     * second one over a showing one.
     */
    public static boolean isConnected(final Context context) {
        if (isConnectedWithoutMessage(context)) {
            return true;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ConstantsControls.sadNoInternet != null && ConstantsControls.sadNoInternet.isShowing()) {
                        return;
                    }
                    ConstantsControls.sadNoInternet = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("No Internet")
                            .setContentText("Please check internet connection.")
                            .setConfirmText("   OK   ")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            });
                    ConstantsControls.sadNoInternet.show();
                } catch (Exception e) {
                    // A context that cannot hold a window (e.g. a finished activity) shows nothing.
                }
            }
        });
        return false;
    }

    /**
     * Answers whether a network is connected, without showing anything; safe on any thread.
     */
    public static boolean isConnectedWithoutMessage(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows a progress dialog that only cancleProgessDialog closes.
     */
    public static void showProgessDialog(Context context, String msg) {
        showProgress(context, msg, false);
    }

    /**
     * Shows a progress dialog that the user can also close with back or an outside touch.
     */
    public static void showProgessDialogWithCancelable(Context context, String msg) {
        showProgress(context, msg, true);
    }

    /**
     * Closes the shared progress dialog. Does nothing when none was shown or it is already
     * closed; callable from any thread.
     */
    public static void cancleProgessDialog() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ConstantsControls.progressDialog != null && ConstantsControls.progressDialog.isShowing()) {
                        ConstantsControls.progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // The dialog's window went with its activity.
                }
            }
        });
    }

    /**
     * Shows the message for a failed call: for an HTTP error, the one that matches the status and
     * response code of its body; for a lost connection, the no-internet message.
     */
    public static void showServerError(Throwable e, Context context) {
        String title = "Error";
        String message = "Something went wrong please try later.";
        if (e instanceof HttpException) {
            try {
                String serverError = ((HttpException) e).response().errorBody().string();
                ResponsePojo pojo = new Gson().fromJson(serverError, ResponsePojo.class);
                if (pojo != null) {
                    if (pojo.getStatus() == 401) {
                        if (pojo.getResponseCode() == ConstantsErrorCodes.EMAIL_NOT_VERIFIED) {
                            title = "User not verified";
                            message = "Please verify through email and try again.";
                        } else if (pojo.getResponseCode() == ConstantsErrorCodes.TOKEN_EXPIRED) {
                            title = "Session Expired!";
                            message = "Please try again";
                        } else {
                            // Bad credentials (code 10) and any other 401.
                            title = "Unauthorized";
                            message = "Please check email and password.";
                        }
                    } else if (pojo.getStatus() == 403) {
                        title = "Not access";
                        message = "Please try again or contact admin.";
                    } else if (pojo.getStatus() == 404) {
                        title = "Something Went Wrong";
                        message = "Please try again.";
                    } else if (pojo.getStatus() == 400) {
                        title = "Bad Request";
                        message = "Something went wrong please try later.";
                    } else if (pojo.getStatus() == 500) {
                        title = "Internal server error";
                        message = "Something went wrong please try later.";
                    }
                }
            } catch (Exception e1) {
                // An unreadable body keeps the generic message.
            }
        } else if (e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof ConnectException) {
            title = "No Internet";
            message = "Please Check Your Internet Connection";
        }
        showError(context, title, message);
    }

    /**
     * Checks a full international number such as "+919876543210" against the numbering plan of
     * its country code.
     */
    public static boolean checkPhoneLib(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.trim().length() == 0) {
            return false;
        }
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            // No default region: the number must carry its own "+<country code>".
            Phonenumber.PhoneNumber number = phoneNumberUtil.parse(phoneNumber.trim(), null);
            return phoneNumberUtil.isValidNumber(number);
        } catch (NumberParseException e) {
            return false;
        }
    }

    /**
     * Turns a server timestamp into a date and time in the device's zone, e.g.
     * "2026-12-17T10:15:30.000+0000" into "17 Dec 2026, 10:15 AM" on a UTC device. Text that is
     * not such a timestamp is returned unchanged.
     */
    public static String convertStringToDateStringFull(String created) {
        if (created == null) {
            return null;
        }
        try {
            SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH);
            Date date = serverFormat.parse(created.trim());
            SimpleDateFormat displayFormat = new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault());
            return displayFormat.format(date);
        } catch (ParseException e) {
            return created;
        }
    }

    private static void showProgress(final Context context, final String msg, final boolean cancelable) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A dialog still showing in the slot would otherwise lose its only reference
                    // and never be closed.
                    if (ConstantsControls.progressDialog != null && ConstantsControls.progressDialog.isShowing()) {
                        ConstantsControls.progressDialog.dismiss();
                    }
                    ConstantsControls.progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                    ConstantsControls.progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    ConstantsControls.progressDialog.setTitleText(msg);
                    ConstantsControls.progressDialog.setCancelable(cancelable);
                    ConstantsControls.progressDialog.show();
                } catch (Exception e) {
                    // A context that cannot hold a window (e.g. a finished activity) shows nothing.
                }
            }
        });
    }

    private static void showError(final Context context, final String title, final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText(title);
                    sweetAlertDialog.setContentText(message);
                    sweetAlertDialog.show();
                    sweetAlertDialog.setCancelable(false);
                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    });
                } catch (Exception e) {
                    // A context that cannot hold a window (e.g. a finished activity) shows nothing.
                }
            }
        });
    }

    /**
     * Runs at once on the main thread, so a dialog shown there is up when the call returns;
     * from any other thread the work is posted to it.
     */
    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            UiThreadRunner.runOnUI(runnable);
        }
    }
}
