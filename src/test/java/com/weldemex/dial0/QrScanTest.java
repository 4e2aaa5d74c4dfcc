/*
 * Drives MainActivity under Robolectric through the QR scan flow: a scanned JSON text is parsed
 * into an offline row, an upload service posts the stored rows and empties the table, and the
 * on-screen list and the server's list then show the new names. setUp resets the stub server, logs
 * in user 1 and waits for three listed rows, so each test starts from three server scans and an
 * empty offline table. The helpers run in the order scan, storedScans, runUpload: a scan stores a
 * row and starts the service, which only runs once runUpload is handed its intent. Alarm and
 * connectivity shadows cover scans made offline, and the last test checks the profile's dashes.
 */
package com.weldemex.dial0;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.weldemex.dial0.api.UserScanApi;
import com.weldemex.dial0.breceiver.AlarmServiceReceiver;
import com.weldemex.dial0.database.DatabaseAccess;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.ScanPojo;
import com.weldemex.dial0.pojo.UserScanPojo;
import com.weldemex.dial0.services.SendScanToServerService;
import com.white.easysp.EasySP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the QR scan from MainActivity, the upload of stored scans, the profile. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // The singleton keeps the helper of an earlier test's context.
        Field instance = DatabaseAccess.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TestSupport.logIn(1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The seed gives user 1 three scans, so three rows means the list's first load has
        // finished; later counts such as five are those three plus new uploads.
        TestSupport.waitFor(() -> names().size() == 3);
    }

    /** Hands the QR text to MainActivity as the zxing scanner does after a tap on "Scan QR". */
    private void scan(String text) {
        main.findViewById(R.id.btnScanQr).performClick();
        // The click must start the zxing SCAN intent; receiveResult then returns RESULT_OK with
        // the text under Intents.Scan.RESULT, as the scanner would, and MainActivity parses it.
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, text));
    }

    /**
     * Serializes a ScanPojo with Gson, so the text is exactly what the scan parsing reads back;
     * qr(4, name, false), for example, gives JSON for scanned id 4 with org false.
     */
    private static String qr(int id, String name, boolean org) {
        ScanPojo p = new ScanPojo();
        p.setScannedId(id);
        p.setScannedName(name);
        p.setOrg(org);
        return new Gson().toJson(p);
    }

    private List<ScanPojo> storedScans() {
        // open() is called on every read because after setUp clears the singleton the instance may
        // be new; the ids 1 and 1 select user 1's rows in organization 1.
        DatabaseAccess db = DatabaseAccess.getInstance(app);
        db.open();
        return db.getOfflineScanListByUserIdAndUserOrgId(1, 1);
    }

    /** Names in the scan list on screen. */
    private List<String> names() {
        RecyclerView rv = main.findViewById(R.id.rvMyScanList);
        List<String> out = new ArrayList<>();
        // An empty list while the RecyclerView or its adapter is missing lets waitFor simply poll
        // again instead of failing.
        if (rv == null || rv.getAdapter() == null) return out;
        // Robolectric gives the list no real layout pass, so it is measured and laid out at 1080
        // by 4000 pixels to bind rows as children; only rows fitting that height are counted.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // Each row shows its name in tvOrganization, for persons as well as organizations, as the
        // first test's person name shows.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvOrganization)).getText().toString());
        return out;
    }

    /** The scans of the logged-in user that the server holds, newest first. */
    private static List<String> serverScans() {
        List<String> out = new ArrayList<>();
        // Goes through the app's own Retrofit instance, so the request is sent like the app's
        // calls; names are read from the embedded userScans list.
        for (UserScanPojo p : ApplicationController.retrofit.create(UserScanApi.class).getUserScanList("detail", 50, 0)
                .blockingFirst().getEmbedded().getUserScans()) out.add(p.getName());
        return out;
    }

    /** Runs the upload service with the intent it was started with, until it sends "updateScanList". */
    private void runUpload(Intent started) throws Exception {
        assertEquals(SendScanToServerService.class.getName(), started.getComponent().getClassName());
        final AtomicInteger done = new AtomicInteger();
        // Registered before the service starts, so a broadcast sent during startCommand is not
        // missed; the counter only has to turn positive.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.incrementAndGet();
            }
        }, new IntentFilter("updateScanList"));
        // Robolectric does not run started services by itself; building the service from the
        // captured intent and calling startCommand performs the upload.
        Robolectric.buildService(SendScanToServerService.class, started).create().startCommand(0, 1);
        // The wait is on the broadcast, not the table, because the service also sends
        // updateScanList when it uploads nothing, as the offline test relies on.
        TestSupport.waitFor(() -> done.get() > 0);
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network to WIFI, with both the detailed and the coarse state connected
        // or both disconnected, so any connectivity check in the app sees the same answer.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void scansOfAnOrganizationAndAPersonAreStoredPostedAndListed() throws Exception {
        scan(qr(1, "Acme Welding Supplies", true));
        // The success screen is started right after the first scan; its intent is kept to build
        // that screen at the end.
        Intent success = shadowOf(main).getNextStartedActivity();
        assertEquals(QrScannedSuccessActivity.class.getName(), success.getComponent().getClassName());
        // Only the first scan's service intent is taken: one run of the service later uploads both
        // stored rows.
        Intent upload = shadowOf(app).getNextStartedService();
        scan(qr(4, "Tom Baker", false));
        // Before any upload both scans wait in the offline table in scan order: index 0 is the
        // organization with id 1, index 1 the person with id 4.
        List<ScanPojo> stored = storedScans();
        assertEquals(2, stored.size());
        assertEquals(1, stored.get(0).getScannedId());
        assertTrue(stored.get(0).isOrg());
        assertEquals("Tom Baker", stored.get(1).getScannedName());
        assertFalse(stored.get(1).isOrg());

        runUpload(upload);
        // The broadcast reloads the list, which grows from the seed's three rows to five.
        TestSupport.waitFor(() -> names().size() == 5);
        assertTrue(names().containsAll(Arrays.asList("Acme Welding Supplies", "Tom Baker")));
        assertTrue(serverScans().containsAll(Arrays.asList("Acme Welding Supplies", "Tom Baker")));
        // Rows the server accepted are deleted from the offline table.
        assertEquals(0, storedScans().size());

        // Built from the captured intent; its Continue button must set RESULT_OK and finish the
        // screen.
        QrScannedSuccessActivity done = Robolectric.buildActivity(QrScannedSuccessActivity.class, success).setup().get();
        done.findViewById(R.id.btnContinue).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        assertTrue(done.isFinishing());
    }

    @Test
    public void textThatIsNotAScanShowsAnErrorAndStoresNothing() throws Exception {
        // A text that does not parse as a scan gives an error dialog, stores no row and starts
        // neither the success screen nor the upload service.
        scan("https://example.com/not-a-scan");
        assertTrue(TestSupport.dialogText(), TestSupport.dialogText().startsWith("Invalid QR code"));
        assertEquals(0, storedScans().size());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void scansTheServerRefusesLeaveNoRow() throws Exception {
        // Borealis Tools (2) is already among Anna's scans (409); there is no organization 99 (404).
        scan(qr(2, "Borealis Tools", true));
        scan(qr(99, "Nobody", true));
        // The server is only asked during the upload, so both refused scans are first stored
        // locally.
        assertEquals(2, storedScans().size());
        runUpload(shadowOf(app).getNextStartedService());
        // Refused rows are deleted just like accepted ones, and the server still holds only the
        // seed's three scans.
        assertEquals(0, storedScans().size());
        assertEquals(3, serverScans().size());
    }

    /** Delivers the scheduled alarm's broadcast to the receiver it names (the manifest's receivers are not registered under test). */
    private void fireAlarm(ShadowAlarmManager alarms) throws Exception {
        // The alarm's PendingIntent keeps its Intent; the receiver class it names is created by
        // reflection and called directly with the application as context.
        Intent intent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(app, intent);
    }

    @Test
    public void aScanMadeOfflineStaysUntilTheAlarmFindsTheDeviceOnline() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Building MainActivity already scheduled this alarm for AlarmServiceReceiver; an interval
        // above zero shows it repeats.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmServiceReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(alarm.interval > 0);

        setOnline(false);
        scan(qr(1, "Acme Welding Supplies", true));
        // Offline, the upload run still ends with its broadcast, but the row stays in the table.
        runUpload(shadowOf(app).getNextStartedService());
        assertEquals(1, storedScans().size());
        fireAlarm(alarms);
        // While the device is offline, the alarm starts no upload service.
        assertNull(shadowOf(app).getNextStartedService());

        setOnline(true);
        // Once online, the same alarm starts the upload service, and its run empties the table.
        fireAlarm(alarms);
        runUpload(shadowOf(app).getNextStartedService());
        assertEquals(0, storedScans().size());
        assertTrue(serverScans().contains("Acme Welding Supplies"));
    }

    @Test
    public void profileShowsTheUserAndOrganizationWithDashesForMissingValues() throws Exception {
        EasySP sp = EasySP.init(app);
        // The stored userInfo is edited in place, dropping the contact and the organization's
        // website, so the profile must show dashes for both.
        JsonObject user = new Gson().fromJson(sp.getString("userInfo", ""), JsonObject.class);
        user.remove("contact");
        user.getAsJsonObject("organization").remove("website");
        sp.putString("userInfo", user.toString());

        main.findViewById(R.id.btnProfile).performClick();
        // Both parts contain a tvEmailId, so each text is looked up under its own part; a lookup
        // from the activity root would return whichever comes first.
        View userPart = main.findViewById(R.id.frame_layout), orgPart = main.findViewById(R.id.flOrganizationInfo);
        assertEquals(View.VISIBLE, orgPart.getVisibility());
        assertEquals("Anna", text(userPart, R.id.tvFirstName));
        assertEquals("Keller", text(userPart, R.id.tvLastName));
        assertEquals("anna.keller@acme-welding.ch", text(userPart, R.id.tvEmailId));
        assertEquals("-", text(userPart, R.id.tvContactNumber));
        assertEquals("Acme Welding Supplies", text(orgPart, R.id.tvOrgName));
        assertEquals("-", text(orgPart, R.id.tvWebsite));
        assertEquals("info@acme-welding.ch", text(orgPart, R.id.tvEmailId));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
