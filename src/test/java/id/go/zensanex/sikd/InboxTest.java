/*
 * Robolectric tests of the inbox list: what it shows, how refresh and the navigation drawer reload
 * it, and how tapping a letter fills the detail screen. They also check the two-press exit from
 * both lists and that a non-200 answer, an error page or no answer each ends with a toast or error
 * and no dialog left open. drawer is shared with the other test classes to fire a navigation item.
 */
package id.go.zensanex.sikd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import id.go.zensanex.sikd.activity.DisposisiAct;
import id.go.zensanex.sikd.activity.InboxAct;
import id.go.zensanex.sikd.activity.InboxDetailAct;
import id.go.zensanex.sikd.activity.ProcessAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InboxTest extends AppTestBase {

    static void drawer(Activity list, int item) {
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void listShowsTheStoredLettersOrTheNoLettersText() {
        InboxAct inbox = loginAs("kasubagtu", InboxAct.class);
        // kasubagtu's inbox holds two letters, the first from Kementerian Dalam Negeri.
        assertEquals(2, list(inbox).getAdapter().getItemCount());
        assertEquals("Kementerian Dalam Negeri", ((TextView) row(list(inbox), 0).findViewById(R.id.txtAsal)).getText());
        assertEquals(View.GONE, inbox.findViewById(R.id.txtTidakAda).getVisibility());

        // An empty JSON array in the "inbox" preference, read by a newly built screen, shows the
        // no-letters text in place of the list.
        prefs().edit().putString("inbox", "[]").commit();
        InboxAct empty = Robolectric.buildActivity(InboxAct.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtTidakAda).getVisibility());
        assertEquals(View.GONE, list(empty).getVisibility());
    }

    @Test
    public void refreshAndTheDrawerReloadWithTheRolesCode() {
        InboxAct inbox = loginAs("sesditjen", InboxAct.class);
        assertEquals(1, list(inbox).getAdapter().getItemCount());
        // Moving par-104 to status 6 on the server puts it in sesditjen's inbox at the next load;
        // refresh starts a new InboxAct, which follow picks up.
        record("documents", "IdParentDoc", "par-104").addProperty("StatusAlur", 6);
        inbox.onRefresh();
        InboxAct refreshed = follow(inbox, InboxAct.class);
        assertEquals(2, list(refreshed).getAdapter().getItemCount());

        // At status 8 par-103 leaves that inbox, and the drawer's inbox item reloads the list the
        // same way.
        record("documents", "IdParentDoc", "par-103").addProperty("StatusAlur", 8);
        drawer(refreshed, R.id.nav_inbox);
        assertEquals(1, list(follow(refreshed, InboxAct.class)).getAdapter().getItemCount());
    }

    @Test
    public void tappingALetterOpensItsDetail() {
        InboxAct inbox = loginAs("sesditjen", InboxAct.class);
        row(list(inbox), 0).performClick();
        InboxDetailAct detail = follow(inbox, InboxDetailAct.class);
        // Opening a letter stores it in "docdetail" and dis-103a's signer image in "image1", while
        // "image2" stays unset.
        assertTrue(prefs().getString("docdetail", "").contains("doc-103"));
        assertEquals(record("dispositions", "IdDisposisi", "dis-103a").get("SignerImage").getAsString(),
                prefs().getString("image1", null));
        assertNull(prefs().getString("image2", null));
        assertEquals("Pemerintah Provinsi Jawa Barat", text(detail, R.id.txtAsalSurat));
        // "yyyy-MM-dd" is shown as "dd-MM-yyyy".
        assertEquals("04-11-2026", text(detail, R.id.txtTanggalSurat));
        assertEquals("Paraf Kasubag TU", text(detail, R.id.parafLayout2));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.signerImage1).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnDisposisi).getVisibility());
    }

    @Test
    public void theDrawerSwitchesBetweenTheLists() {
        InboxAct inbox = loginAs("sesditjen", InboxAct.class);
        drawer(inbox, R.id.nav_disposisi);
        DisposisiAct disposisi = follow(inbox, DisposisiAct.class);
        // Each list has its own toolbar title, and switching lists finishes the one left behind.
        assertEquals("SURAT UNTUK SESDITJEN", text(disposisi, R.id.toolbartxt));
        drawer(disposisi, R.id.nav_inbox);
        InboxAct back = follow(disposisi, InboxAct.class);
        assertTrue(disposisi.isFinishing());
        assertEquals("SURAT UNTUK DIRJEN", text(back, R.id.toolbartxt));
    }

    @Test
    public void backPressedTwiceLeavesTheApp() {
        Activity[] lists = {loginAs("kasubagtu", InboxAct.class), loginAs("dirpkomat", DisposisiAct.class)};
        for (Activity list : lists) {
            // The first back press only toasts; the second starts the home screen and finishes the
            // list.
            list.onBackPressed();
            assertEquals("Tekan lagi untuk menutup aplikasi", ShadowToast.getTextOfLatestToast());
            assertFalse(list.isFinishing());
            list.onBackPressed();
            assertTrue(started(list).hasCategory(Intent.CATEGORY_HOME));
            assertTrue(list.isFinishing());
        }
    }

    @Test
    public void anAnswerOtherThan200ToastsAndDismissesTheDialog() throws Exception {
        InboxAct inbox = loginAs("kasubagtu", InboxAct.class);
        row(list(inbox), 0).performClick();
        InboxDetailAct detail = follow(inbox, InboxDetailAct.class);
        server.reset(); // the session's token is no longer known

        // With the token unknown, the refresh, the send and ProcessAct's own call below are each
        // rejected.
        inbox.onRefresh();
        // The answer comes back asynchronously, so each check waits for its toast instead of
        // reading it at once.
        waitFor(() -> "Error: 401".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialogShowing());

        sign(detail.findViewById(R.id.signaturePad));
        detail.findViewById(R.id.btnSend).performClick();
        waitFor(() -> "Gagal Kirim".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialogShowing());

        // Clearing toasts keeps the earlier "Error: 401" from satisfying the wait below.
        ShadowToast.reset();
        // Started from the inbox with a rejected session, ProcessAct toasts and finishes without
        // opening another screen.
        ProcessAct process = Robolectric.buildActivity(ProcessAct.class,
                new Intent().putExtra("from", "inbox")).setup().get();
        waitFor(() -> "Error: 401".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(process.isFinishing());
        assertNull(shadowOf(process).getNextStartedActivity());
    }

    @Test
    public void noAnswerOrAnErrorPageClosesTheDialogWithAnError() throws Exception {
        InboxAct inbox = loginAs("kasubagtu", InboxAct.class);
        // Error pages and then no network are tried on a row tap, a refresh and the drawer; each
        // must end with the error shown.
        errorPages();
        row(list(inbox), 0).performClick();
        errorShown();

        offline();
        row(list(inbox), 0).performClick();
        errorShown();
        inbox.onRefresh();
        errorShown();
        drawer(inbox, R.id.nav_disposisi);
        errorShown();

        // A role with no inbox code sends nothing, and the dialog closes again.
        prefs().edit().putString("role", "dirpkomat").commit();
        // Built anew so it picks up the dirpkomat role committed just above.
        InboxAct other = Robolectric.buildActivity(InboxAct.class).setup().get();
        other.onRefresh();
        assertFalse(dialogShowing());
        drawer(other, R.id.nav_inbox);
        assertFalse(dialogShowing());
    }
}
