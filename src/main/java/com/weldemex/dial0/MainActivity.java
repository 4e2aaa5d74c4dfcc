package com.weldemex.dial0;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.weldemex.dial0.breceiver.AlarmServiceReceiver;
import com.weldemex.dial0.database.DatabaseAccess;
import com.weldemex.dial0.fragments.FragmentFavouriteList;
import com.weldemex.dial0.fragments.FragmentMyProductFavourite;
import com.weldemex.dial0.fragments.FragmentMyScanList;
import com.weldemex.dial0.fragments.FragmentMyViewers;
import com.weldemex.dial0.fragments.FragmentOrganizationInfo;
import com.weldemex.dial0.fragments.FragmentUserInfo;
import com.weldemex.dial0.interfaces.UpdateScanListFromService;
import com.weldemex.dial0.pojo.OrganizationPojo;
import com.weldemex.dial0.pojo.ScanPojo;
import com.weldemex.dial0.pojo.UserInfoPojo;
import com.weldemex.dial0.services.SendScanToServerService;
import com.white.easysp.EasySP;

/**
 * Home screen. The buttons at the bottom switch the content of frame_layout between the scan
 * list ("f_my_scan_list"), the viewers, the favourite organizations, the favourites by others
 * and the profile (user info in frame_layout, organization info in flOrganizationInfo); they
 * also open the offline "My products" and the QR scanner.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, UpdateScanListFromService {

    /**
     * Request code of QrScannedSuccessActivity, as in FragmentMyScanList.startForActivityResult.
     */
    private static final int REQUEST_SCAN_SUCCESS = 505;
    /**
     * Request code of FavouriteProductListActivity, which finishes with result 900 when the
     * organization has no favourite products left.
     */
    public static final int REQUEST_FAVOURITE_PRODUCTS = 900;

    BroadcastReceiver updateScanListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateScanList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnScans).setOnClickListener(this);
        findViewById(R.id.btnViewers).setOnClickListener(this);
        findViewById(R.id.btnFavourites).setOnClickListener(this);
        findViewById(R.id.btnFavouritesByOthers).setOnClickListener(this);
        findViewById(R.id.btnProfile).setOnClickListener(this);
        findViewById(R.id.btnMyProducts).setOnClickListener(this);
        findViewById(R.id.btnScanQr).setOnClickListener(this);
        // After a restart the fragment manager restores the shown fragments itself.
        if (savedInstanceState == null) {
            showFragment(new FragmentMyScanList(), "f_my_scan_list");
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(updateScanListReceiver, new IntentFilter("updateScanList"));
        scheduleScanUpload();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateScanListReceiver);
        super.onDestroy();
    }

    /**
     * Stored scans go up through AlarmServiceReceiver about every 15 minutes; it starts the
     * upload service only when online.
     */
    private void scheduleScanUpload() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, AlarmServiceReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnScans) {
            showFragment(new FragmentMyScanList(), "f_my_scan_list");
        } else if (id == R.id.btnViewers) {
            showFragment(new FragmentMyViewers(), "f_my_viewers");
        } else if (id == R.id.btnFavourites) {
            showFragment(new FragmentFavouriteList(), "f_favourite_list");
        } else if (id == R.id.btnFavouritesByOthers) {
            FragmentMyProductFavourite fragment = new FragmentMyProductFavourite();
            showFragment(fragment, "f_my_product_favourite");
            // The fragment loads nothing by itself.
            fragment.getData();
        } else if (id == R.id.btnProfile) {
            showProfile();
        } else if (id == R.id.btnMyProducts) {
            openMyProducts();
        } else if (id == R.id.btnScanQr) {
            new IntentIntegrator(this).initiateScan();
        }
    }

    /**
     * Drops whatever was stacked over the current screen and puts the fragment in frame_layout.
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame_layout, fragment, tag);
        Fragment organizationInfo = fm.findFragmentById(R.id.flOrganizationInfo);
        if (organizationInfo != null) {
            transaction.remove(organizationInfo);
        }
        transaction.commitNow();
        findViewById(R.id.flOrganizationInfo).setVisibility(View.GONE);
    }

    private void showProfile() {
        Bundle args = new Bundle();
        args.putString("userinfo", EasySP.init(this).getString("userInfo", ""));
        FragmentUserInfo fragmentUserInfo = new FragmentUserInfo();
        fragmentUserInfo.setArguments(args);
        FragmentOrganizationInfo fragmentOrganizationInfo = new FragmentOrganizationInfo();
        fragmentOrganizationInfo.setArguments(args);
        showFragment(fragmentUserInfo, "f_user_info");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flOrganizationInfo, fragmentOrganizationInfo, "f_organization_info")
                .commitNow();
        findViewById(R.id.flOrganizationInfo).setVisibility(View.VISIBLE);
    }

    /**
     * The own organization's products: downloaded first, then browsed offline.
     */
    private void openMyProducts() {
        UserInfoPojo userInfoPojo = new Gson().fromJson(EasySP.init(this).getString("userInfo", ""), UserInfoPojo.class);
        OrganizationPojo organizationPojo = userInfoPojo == null ? null : userInfoPojo.getOrganizationPojo();
        if (organizationPojo == null) {
            Toast.makeText(this, "Organization not found", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        // The downloaded data may be another user's organization's.
        if (EasySP.init(this).getBoolean("isDataDownload")
                && EasySP.init(this).getLong("dataDownloadOrgId", 0) == organizationPojo.getId()) {
            intent = new Intent(this, MyOrganizationDataActivity.class);
            intent.putExtra("lastSynced", EasySP.init(this).getString("lastSyncedDate", ""));
        } else {
            intent = new Intent(this, DataDownloadActivity.class);
        }
        intent.putExtra("orgName", organizationPojo.getDisplayName());
        intent.putExtra("orgId", organizationPojo.getId());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN_SUCCESS) {
            if (resultCode == RESULT_OK) {
                showFragment(new FragmentMyScanList(), "f_my_scan_list");
            }
            return;
        }
        if (requestCode == REQUEST_FAVOURITE_PRODUCTS) {
            if (resultCode == 900) {
                showFragment(new FragmentFavouriteList(), "f_favourite_list");
            }
            return;
        }
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A cancelled scan has no contents.
        if (result != null && result.getContents() != null) {
            saveScan(result.getContents());
        }
    }

    /**
     * Stores the scanned QR text ({"scannedId":12,"scannedName":"Acme","org":true}) in SCANS and
     * lets SendScanToServerService post it.
     */
    private void saveScan(String contents) {
        ScanPojo scanPojo = null;
        try {
            scanPojo = new Gson().fromJson(contents, ScanPojo.class);
        } catch (Exception e) {
        }
        if (scanPojo == null || scanPojo.getScannedId() <= 0) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("Invalid QR code");
            pDialog.setContentText("This QR code is not recognised.");
            pDialog.show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put("SCANNED_ID", scanPojo.getScannedId());
        values.put("SCANNED_NAME", scanPojo.getScannedName());
        values.put("IS_ORG", scanPojo.isOrg() ? 1 : 0);
        values.put("USER_ID", EasySP.init(this).getLong("userId", 0));
        values.put("USER_ORG_ID", EasySP.init(this).getLong("userOrgId", 0));
        DatabaseAccess db = DatabaseAccess.getInstance(this);
        db.open();
        db.insertMyScanOrgInfo(values);
        db.close();
        startService(new Intent(this, SendScanToServerService.class));
        startActivityForResult(new Intent(this, QrScannedSuccessActivity.class), REQUEST_SCAN_SUCCESS);
    }

    /**
     * Reloads the scan list when it is there, e.g. after SendScanToServerService sent
     * "updateScanList".
     */
    @Override
    public void updateScanList() {
        FragmentMyScanList fragmentMyScanList = (FragmentMyScanList) getSupportFragmentManager().findFragmentByTag("f_my_scan_list");
        if (fragmentMyScanList != null && fragmentMyScanList.isAdded()) {
            fragmentMyScanList.getData();
        }
    }
}
