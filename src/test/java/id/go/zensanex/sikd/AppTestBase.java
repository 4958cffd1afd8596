package id.go.zensanex.sikd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import id.go.zensanex.sikd.activity.LoginAct;
import id.go.zensanex.sikd.activity.ProcessAct;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.SikdServer;

/**
 * Starts the server stand-in once, with fresh seed data before each test, and drives the app the
 * way a user does: log in through LoginAct and follow the screens that each one starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static SikdServer server;
    /** An address on the stand-in's port: errorPages() answers it as it answers every call. */
    protected static final String ANY_URL = "http://127.0.0.1:" + SikdServer.PORT + "/api/any/";
    private static boolean offline;
    private static HttpServer errorPages;

    @Before
    public void freshServer() throws Exception {
        if (server == null) {
            server = new SikdServer();
            server.start(SikdServer.PORT);
        }
        online();
        server.reset();
    }

    /** Stops what answers on the stand-in's port: a request then gets no answer, as with no network. */
    protected static void offline() {
        if (errorPages != null) {
            errorPages.stop(0);
            errorPages = null;
        } else if (!offline) {
            server.stop();
        }
        offline = true;
    }

    /** The stand-in answers again, with the data that it had. */
    protected static void online() throws IOException {
        if (offline) {
            offline();
            server.start(SikdServer.PORT);
            offline = false;
        }
    }

    /** In the stand-in's place, a server that answers every call with 500 and an HTML page. */
    protected static void errorPages() throws IOException {
        offline();
        errorPages = HttpServer.create(new InetSocketAddress("127.0.0.1", SikdServer.PORT), 0);
        errorPages.createContext("/", ex -> {
            byte[] page = "<html><body>Internal Server Error</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        errorPages.start();
    }

    /** Waits for an error toast, which must have closed the progress dialog. */
    protected static void errorShown() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertFalse(dialogShowing());
        ShadowToast.reset();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("skid", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until cond holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the screen that from starts, and takes its intent. */
    protected static Intent started(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the screen that from starts, as the program opens it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = started(from);
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static LoginAct loginForm() {
        return Robolectric.buildActivity(LoginAct.class).setup().get();
    }

    protected static void submitLogin(LoginAct login, String username, String password) {
        ((EditText) login.findViewById(R.id.edtUsername)).setText(username);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs a sample user in and opens the list screen that the program lands on. */
    protected static <T extends Activity> T loginAs(String username, Class<T> list) {
        prefs().edit().clear().commit();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before this login are not followed
        }
        LoginAct login = loginForm();
        submitLogin(login, username, "rahasia");
        return follow(follow(login, ProcessAct.class), list);
    }

    protected static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.recyclerView);
    }

    /** The row at position, laid out as it shows. */
    protected static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Ticks the target rows of a list of roles whose Singkatan are given. */
    protected static void tick(RecyclerView list, String... singkatan) {
        for (String name : singkatan) {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View row = row(list, i);
                if (((TextView) row.findViewById(R.id.cbText)).getText().toString().equals(name)) {
                    row.findViewById(R.id.cbSelect).performClick();
                }
            }
        }
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** The server's record in list whose field has value. */
    protected static JsonObject record(String list, String field, String value) {
        for (JsonObject o : server.all(list)) {
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    protected static void sign(SignaturePad pad) {
        pad.layout(0, 0, 400, 200);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 5; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 30, 20 + i * 20, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 180, 120, 0));
    }
}
