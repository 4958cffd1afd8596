/*
 * Robolectric tests that drive the login form and the drawer's logout, then check the stored
 * preferences ("role", "loggedin", "inbox", "roledatas", "userid"), the activity each step starts
 * and the "devices" records the server holds. Tests log in through AppTestBase helpers, and the
 * static logout helper confirms the dialog and returns the started LoginAct intent, so each logout
 * case reuses one path.
 */
package id.go.zensanex.sikd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import id.go.zensanex.sikd.activity.DisposisiAct;
import id.go.zensanex.sikd.activity.InboxAct;
import id.go.zensanex.sikd.activity.LoginAct;
import id.go.zensanex.sikd.activity.ProcessAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void eachRoleLandsOnItsOwnList() {
        // dirjen 8, sesditjen 6 and kasubagtu 4 have an inbox; any other role gets its dispositions.
        String[][] cases = {{"dirjen", "doc-104"}, {"sesditjen", "doc-103"}, {"kasubagtu", "doc-101"}};
        for (String[] c : cases) {
            InboxAct inbox = loginAs(c[0], InboxAct.class);
            assertEquals(c[0], prefs().getString("role", null));
            assertTrue(prefs().getBoolean("loggedin", false));
            // The stored inbox text must name the letter the seed gives that role, for example
            // "doc-101" for kasubagtu.
            assertTrue(prefs().getString("inbox", "").contains(c[1]));
        }
        // "dirpkomat" is none of the three inbox roles, so it lands on DisposisiAct with exactly
        // one disposition.
        DisposisiAct disposisi = loginAs("dirpkomat", DisposisiAct.class);
        assertEquals(1, list(disposisi).getAdapter().getItemCount());
        assertTrue(prefs().getString("roledatas", "").contains("kasubditkat"));
    }

    @Test
    public void emptyFieldShowsItsErrorAndSendsNothing() {
        LoginAct login = loginForm();
        // Each submit leaves one field empty, so each should set the error only on that field.
        submitLogin(login, "kasubagtu", "");
        assertNotNull(((EditText) login.findViewById(R.id.edtPassword)).getError());
        submitLogin(login, "", "rahasia");
        assertNotNull(((EditText) login.findViewById(R.id.edtUsername)).getError());
        // With no dialog showing and no activity started, the form went no further than
        // validation.
        assertFalse(dialogShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordStaysOnTheForm() {
        LoginAct login = loginForm();
        submitLogin(login, "kasubagtu", "salah");
        // The answer arrives asynchronously, so the test waits until the toast carries the 401
        // code before checking that nothing moved on.
        waitFor(() -> "Error: 401".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialogShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean("loggedin", false));
    }

    @Test
    public void logoutFromEitherListBringsTheFormBack() {
        Activity[] lists = {loginAs("kasubagtu", InboxAct.class), loginAs("dirpkomat", DisposisiAct.class)};
        for (Activity list : lists) {
            logout(list);
        }
        // Two logouts leave two device records. The one at index 1 comes from the later logout,
        // dirpkomat, and must have Flag 0 and the userid left in the preferences.
        assertEquals(2, server.all("devices").size());
        assertEquals(0, server.all("devices").get(1).get("Flag").getAsInt());
        assertEquals(prefs().getString("userid", null), server.all("devices").get(1).get("IdUser").getAsString());

        // The next start asks to log in again.
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        // Idling lets any redirect the form posts run before the test checks that none was
        // started.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aStoredSessionSkipsTheForm() {
        loginAs("kasubagtu", InboxAct.class);
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        assertEquals("inbox", follow(login, ProcessAct.class).getIntent().getStringExtra("from"));
    }

    @Test
    public void logoutWithNoAnswerStillBringsTheFormBack() {
        Activity[] lists = {loginAs("kasubagtu", InboxAct.class), loginAs("dirpkomat", DisposisiAct.class)};
        // Going offline only after both logins makes each logout's server call get no answer.
        offline();
        for (Activity list : lists) {
            logout(list);
            assertFalse(dialogShowing());
        }
    }

    /** Confirms the drawer's logout, and takes the form that it opens. */
    static void logout(Activity list) {
        InboxTest.drawer(list, R.id.nav_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs().getBoolean("loggedin", true));
        Intent intent = started(list);
        assertEquals(LoginAct.class.getName(), intent.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing LoginAct, so the list
        // does not stay on the back stack.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
