/*
 * Uploads scans saved offline and then stops itself. Each start command spawns a worker thread
 * that reads the offline scans stored for the saved userId and userOrgId. It posts each one
 * through the shared ApplicationController.retrofit while the device is connected, and deletes the
 * local row on a 201, 404 or 409 answer. Afterwards it broadcasts "updateScanList" through
 * LocalBroadcastManager when there was anything to send, and calls stopSelf whatever the outcome.
 */
package com.weldemex.dial0.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.weldemex.dial0.api.UserScanApi;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.database.DatabaseAccess;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.ScanPojo;
import com.weldemex.dial0.ui.UiThreadRunner;
import com.white.easysp.EasySP;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class SendScanToServerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start spawns a new thread, so starts close together run separate passes over the
        // same stored scans.
        sendScan();
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read, so a null intent on restart changes nothing.
        return START_STICKY;
    }

    private void sendScan(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                long userId = EasySP.init(getApplicationContext()).getLong("userId", 0);
                long userOrgId = EasySP.init(getApplicationContext()).getLong("userOrgId", 0);


                DatabaseAccess databaseAccess  = DatabaseAccess.getInstance(getApplicationContext());
                // The database is opened only for the read and closed before any network call.
                databaseAccess.open();
                List<ScanPojo> scanData = databaseAccess.getOfflineScanListByUserIdAndUserOrgId(userId,userOrgId);
                databaseAccess.close();

                // An empty list skips both the loop and the broadcast.
                if (scanData.size() > 0){

                    for (int i=0;i<scanData.size();i++){
                        ScanPojo scanPojo = scanData.get(i);

                        // Connectivity is checked per scan, so losing the network mid-loop skips
                        // the remaining scans and leaves them stored for the next run.
                        if (ConstantsMethods.isConnectedWithoutMessage(getApplicationContext())){
                            try {
                                // The static field is set in ApplicationController.onCreate; if it
                                // is still null, the resulting NullPointerException is caught and
                                // logged below like any failed upload.
                                UserScanApi userScanApi = ApplicationController.retrofit.create(UserScanApi.class);
                                if (scanPojo.isOrg()){

                                    // Organization scans send an empty JSON object, with the
                                    // scanned id passed as its own argument.
                                    JsonObject jsonObject = new JsonObject();

                                 Response<ResponseBody> postUserScan = userScanApi.postUserScanOrganization(scanPojo.getScannedId(),jsonObject).execute();

                                 if (postUserScan.code()==201){
                                     DatabaseAccess access = DatabaseAccess.getInstance(getApplicationContext());
                                     access.open();
                                     access.deleteScanByInternalId(scanPojo.getId());
                                     databaseAccess.close();
                                 }else if (postUserScan.code()==403){
                                        // 403 and 400 keep the row, so the scan is tried again on
                                        // the next run.
                                        showToast("Access denied");
                                    }else if (postUserScan.code()==400){
                                        showToast("bad request");

                                    } else if (postUserScan.code()==409){
                                         // 409 and 404 also delete the row, so the scan is dropped
                                         // without a retry; any other code keeps it.
                                         DatabaseAccess access = DatabaseAccess.getInstance(getApplicationContext());
                                         access.open();
                                         access.deleteScanByInternalId(scanPojo.getId());
                                         databaseAccess.close();
                                     } else if (postUserScan.code()==404){
                                         DatabaseAccess access = DatabaseAccess.getInstance(getApplicationContext());
                                         access.open();
                                         access.deleteScanByInternalId(scanPojo.getId());
                                         databaseAccess.close();
                                     }
                                } else {

                                    JsonObject jsonObject = new JsonObject();
                                    // Integer.valueOf throws for a non-numeric id such as "12a";
                                    // the inner catch logs it, the row stays and the loop moves
                                    // on.
                                    jsonObject.addProperty("userId", Integer.valueOf(scanPojo.getScannedId()));

                                    Response<ResponseBody> postUserScan = userScanApi.postUserScanUser(jsonObject).execute();
                                    //code for success
                                    if (postUserScan.code()==201){
                                        //remove from database
                                        DatabaseAccess access = DatabaseAccess.getInstance(getApplicationContext());
                                        access.open();
                                        access.deleteScanByInternalId(scanPojo.getId());
                                        databaseAccess.close();
                                    }else if (postUserScan.code()==403){
                                        showToast("Access denied");
                                    }else if (postUserScan.code()==400){
                                        showToast("bad request");

                                    } else if (postUserScan.code()==409){
                                        DatabaseAccess access = DatabaseAccess.getInstance(getApplicationContext());
                                        access.open();
                                        access.deleteScanByInternalId(scanPojo.getId());
                                        databaseAccess.close();
                                    } else if (postUserScan.code()==404){
                                        DatabaseAccess access = DatabaseAccess.getInstance(getApplicationContext());
                                        access.open();
                                        access.deleteScanByInternalId(scanPojo.getId());
                                        databaseAccess.close();
                                    }

                                }

                            }catch (Exception e){
                                // Failures are handled per scan: the loop continues with the next
                                // one.
                                Log.e("post scan error: ",e.toString());
                            }
                        }

                    }

                    // Sent after any non-empty pass, even if every upload failed or the device was
                    // offline.
                    Intent in = new Intent("updateScanList");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);

                }

                }catch (Exception e){
                    // Catches failures outside the per-scan block, such as the database read.
                    Log.d("err",e.toString());
                }
                // Runs after both success and failure, stopping the service once this pass ends.
                stopSelf();
            }
        });
        t.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only ever started.
        return null;
    }

    public Fragment getFragmentByTag(String tag) {
        return null;
    }

    // The upload runs on a worker thread, where a Toast can't be shown: post it to the main thread.
    private void showToast(final String message){
        UiThreadRunner.runOnUI(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
