/*
 * Keeps two dialogs in static fields so that every screen reaches the same instance.
 */
package com.weldemex.dial0.constants;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class ConstantsControls {

    public static SweetAlertDialog progressDialog;
    public static SweetAlertDialog sadNoInternet;
}
