/*
 * Shows the first intro screen and sets the bundled play_bold font on its text. Each time the view
 * is created, it also asks for the camera permission if it has not been granted. The context
 * stored in onAttach supplies both the font assets and the permission check.
 */
package com.weldemex.dial0.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldemex.dial0.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentIntro1 extends Fragment{

    /**
     * Saved in onAttach, which runs before onCreateView, where it is used.
     */
    Context context;

    /**
     * Request code sent with the permission request so the host activity can recognise the result.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_intro_1, container, false);

        TextView tvIntro1 = (TextView) v.findViewById(R.id.tvIntro1);

        // check and request permissions
        checkAndRequestPermissions();

        // The font is read from the app's assets again each time the view is built.
        Typeface font1 = Typeface.createFromAsset(context.getAssets(), "fonts/play_bold.ttf");

        tvIntro1.setTypeface(font1);

        return v;
    }

    // check and request permissions
    private  boolean checkAndRequestPermissions() {
        // Only the camera is checked. If it is granted, nothing is requested and true is returned;
        // otherwise the activity is asked for it and false is returned.
        int camerapermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (camerapermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

}
