package com.weldemex.dial0;

import android.app.Dialog;
import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.weldemex.dial0.api.UserApi;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.UserInfoPojo;
import com.weldemex.dial0.stubserver.StubServer;
import com.white.easysp.EasySP;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the job tests: the stand-in server, a logged-in user, waiting for background calls. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The app's HTTP client at the last reset: what an earlier test left running is waited for before the next reset. */
    private static OkHttpClient lastClient;

    /** The stand-in server of this JVM, with its store back at the seed. */
    public static StubServer server() {
        // A call of the last test that met the new store would find its token forgotten and end this test's session.
        for (long end = System.currentTimeMillis() + 5000; lastClient != null
                && lastClient.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end; ) {
            LockSupport.parkNanos(20_000_000L);
        }
        StubServer.start();
        StubServer server = StubServer.reset();
        lastClient = (OkHttpClient) ApplicationController.retrofit.callFactory();
        return server;
    }

    /** Runs the main looper until the condition holds: Retrofit answers arrive on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; last dialog: " + dialogText());
            }
            Thread.sleep(20);
        }
    }

    /** Stores what a login of the seed user stores: the tokens, then the user's info as the server gives it. */
    public static UserInfoPojo logIn(long userId) {
        String[] tokens = StubServer.start().tokensFor(userId);
        EasySP sp = EasySP.init(RuntimeEnvironment.getApplication());
        sp.putString("token", "Bearer " + tokens[0]);
        sp.putString("refreshToken", "Bearer " + tokens[1]);
        UserInfoPojo user = ApplicationController.retrofit.create(UserApi.class).getOrganizationInformation().blockingGet();
        sp.putString("userInfo", new Gson().toJson(user));
        sp.put("userId", user.getId());
        sp.put("userOrgId", user.getOrganizationPojo().getId());
        sp.putBoolean("isLogin", true);
        return user;
    }

    public interface Steps {
        void run() throws Exception;
    }

    /** What reached the main thread's uncaught-exception handler (a crash on a device) while the steps ran. */
    public static List<Throwable> crashes(Steps steps) throws Exception {
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        main.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            steps.run();
        } finally {
            main.setUncaughtExceptionHandler(before);
        }
        return crashes;
    }

    /** A server on this machine answering each request (by its path and query) with this JSON, or 500 for null. */
    public static HttpServer serve(Function<String, String> reply) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = reply.apply(exchange.getRequestURI().toString());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The app's API answered by this server until the next test's application. */
    public static HttpServer serveApi(Function<String, String> reply) throws IOException {
        HttpServer server = serve(reply);
        ApplicationController.retrofit = ApplicationController.retrofit.newBuilder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/").build();
        return server;
    }

    /** Title and text of the SweetAlertDialog on top, or "" when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof SweetAlertDialog) || !dialog.isShowing()) {
            return "";
        }
        SweetAlertDialog alert = (SweetAlertDialog) dialog;
        return alert.getTitleText() + " " + alert.getContentText();
    }
}
