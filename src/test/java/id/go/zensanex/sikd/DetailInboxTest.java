/*
 * Robolectric tests of the letter detail screen, driven as each role logs in, opens a letter and
 * signs, sends or disposes it. Each test works through the UI, then reads the server's document
 * and disposition records to check the new StatusAlur and the target, level and Flag of every
 * disposition written. openLetter finds a row by IdParentDoc, signAndSend signs and sends it, and
 * status and sentBy read back what the server stored. Some tests take the network offline or serve
 * error pages, and the last checks that an answer arriving after the screen is destroyed starts
 * nothing.
 */
package id.go.zensanex.sikd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;

import id.go.zensanex.sikd.activity.CreateDisposisiAct;
import id.go.zensanex.sikd.activity.DisposisiAct;
import id.go.zensanex.sikd.activity.InboxAct;
import id.go.zensanex.sikd.activity.InboxDetailAct;
import id.go.zensanex.sikd.activity.ProcessAct;
import id.go.zensanex.sikd.adapter.AdapterListInbox;
import id.go.zensanex.sikd.fragment.DetailInboxFrag;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class DetailInboxTest extends AppTestBase {

    /** Opens the letter with that IdParentDoc from the user's inbox. */
    static InboxDetailAct openLetter(String username, String idParentDoc) {
        InboxAct inbox = loginAs(username, InboxAct.class);
        // The search has no bound of its own, so the letter must be in that user's inbox list.
        int position = 0;
        while (!idParentDoc.equals(((AdapterListInbox) list(inbox).getAdapter())
                .getItem(position).IdParentDoc)) {
            position++;
        }
        row(list(inbox), position).performClick();
        return follow(inbox, InboxDetailAct.class);
    }

    /** Signs, sends, and waits for ProcessAct, which must come back to the inbox. */
    static void signAndSend(InboxDetailAct detail) {
        // Signing comes first: a send without a signature only toasts and starts nothing, as
        // anUnsignedLetterIsNotSent checks.
        sign(detail.findViewById(R.id.signaturePad));
        detail.findViewById(R.id.btnSend).performClick();
        // A send that went through hands over to ProcessAct with the "from" extra set to "inbox".
        Intent next = started(detail);
        assertEquals(ProcessAct.class.getName(), next.getComponent().getClassName());
        assertEquals("inbox", next.getStringExtra("from"));
    }

    static int status(String idParentDoc) {
        // Reads the StatusAlur the server stored, not what the screen shows.
        return record("documents", "IdParentDoc", idParentDoc).get("StatusAlur").getAsInt();
    }

    static List<JsonObject> sentBy(String role) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : server.all("dispositions")) {
            // Ids starting with "dis-" belong to dispositions that exist before the test, such as
            // dis-103a, so skipping them keeps only those this test's sends created, in the
            // server's order.
            if (d.get("AsalDisposisi").getAsString().equals(role) && !d.get("IdDisposisi").getAsString().startsWith("dis-")) {
                out.add(d);
            }
        }
        return out;
    }

    @Test
    public void kasubagtuForwardsASignedLetterToSesditjen() {
        signAndSend(openLetter("kasubagtu", "par-101"));
        // Sending par-101 moves it from 4, the status the unsigned-letter test sees unchanged, to
        // 6.
        assertEquals(6, status("par-101"));
        // NoIndexDoc 0 skips dirjen: status 10 and Flag 0.
        signAndSend(openLetter("kasubagtu", "par-102"));
        assertEquals(10, status("par-102"));

        // One disposition per send: par-101's carries Flag 1 and par-102's Flag 0, which 1 - i
        // checks for i = 0 and 1.
        List<JsonObject> sent = sentBy("kasubagtu");
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("sesditjen", sent.get(i).get("TujuanDisposisi").getAsString());
            assertEquals("1", sent.get(i).get("LevelDisposisi").getAsString());
            assertEquals(1 - i, sent.get(i).get("Flag").getAsInt());
        }
    }

    @Test
    public void sesditjenForwardsASignedLetterToDirjen() {
        signAndSend(openLetter("sesditjen", "par-103"));
        assertEquals(8, status("par-103"));
        assertEquals("dirjen", sentBy("sesditjen").get(0).get("TujuanDisposisi").getAsString());
    }

    @Test
    public void anUnsignedLetterIsNotSent() {
        InboxDetailAct detail = openLetter("kasubagtu", "par-101");
        detail.findViewById(R.id.btnSend).performClick();
        assertEquals("Silahkan Tanda Tangan Terlebih Dahulu", ShadowToast.getTextOfLatestToast());
        // Runs queued main-thread work so a screen start posted by the click would show up in the
        // next assert.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(4, status("par-101"));
    }

    @Test
    public void dirjenDisposesALetterToOneRole() {
        InboxDetailAct detail = openLetter("dirjen", "par-104");
        assertEquals("Instruksi", text(detail, R.id.txtJudul));
        // With no role ticked nothing is sent.
        sign(detail.findViewById(R.id.signaturePad));
        detail.findViewById(R.id.btnSend).performClick();
        assertEquals("Pilih Tujuan Disposisi", ShadowToast.getTextOfLatestToast());
        // The missing target is caught before any progress dialog opens.
        assertFalse(dialogShowing());
        tick(list(detail), "DIR PKAT");
        signAndSend(detail);
        assertEquals(10, status("par-104"));
        JsonObject sent = sentBy("dirjen").get(0);
        assertEquals("dirpkomat", sent.get("TujuanDisposisi").getAsString());
        // dirjen's disposition stores the signature image as its instruction, so Instruksi and
        // SignerImage hold the same value.
        assertEquals(sent.get("SignerImage"), sent.get("Instruksi"));
    }

    @Test
    public void dirjenDisposesALetterToSeveralRoles() throws Exception {
        InboxDetailAct detail = openLetter("dirjen", "par-104");
        tick(list(detail), "SESDITJEN", "DIR PKAT");
        // A send that got no answer, then the same send again, posts each copy once.
        offline();
        sign(detail.findViewById(R.id.signaturePad));
        detail.findViewById(R.id.btnSend).performClick();
        errorShown();
        online();
        signAndSend(detail);
        // With two targets the letter itself ends at 9 instead of 10; each copy is at 10, as
        // checked below.
        assertEquals(9, status("par-104"));
        List<JsonObject> sent = sentBy("dirjen");
        assertEquals(2, sent.size());
        for (JsonObject d : sent) {
            // Each role gets its own copy of the letter, at status 10.
            JsonObject copy = record("documents", "IdParentDoc", d.get("IdParentDoc").getAsString());
            assertEquals("doc-104", copy.get("IdDocDetail").getAsString());
            assertEquals(10, copy.get("StatusAlur").getAsInt());
        }
        assertEquals("sesditjen", sent.get(0).get("TujuanDisposisi").getAsString());
        assertEquals("dirpkomat", sent.get(1).get("TujuanDisposisi").getAsString());
    }

    @Test
    public void sesditjenDisposesOnDirjensBehalf() {
        InboxDetailAct detail = openLetter("sesditjen", "par-103");
        detail.findViewById(R.id.btnDisposisi).performClick();
        CreateDisposisiAct create = follow(detail, CreateDisposisiAct.class);
        // The form opens with the "key" extra set to dirjen, and its origin then reads as the
        // directorate general.
        assertEquals("dirjen", create.getIntent().getStringExtra("key"));
        assertEquals("DIREKTORAT JENDERAL PEMBERDAYAAN SOSIAL", text(create, R.id.txtAsalDisposisi));
        assertEquals("Pemerintah Provinsi Jawa Barat", text(create, R.id.txtAsalSurat));

        tick(list(create), "DIR PKAT");
        ((EditText) create.findViewById(R.id.EdTxtInstruksi)).setText("Mohon dipelajari");
        sign(create.findViewById(R.id.signaturePad));
        create.findViewById(R.id.btnSend).performClick();
        Intent next = started(create);
        assertEquals("disposisi", next.getStringExtra("from"));
        assertEquals(10, status("par-103"));
        JsonObject sent = sentBy("sesditjen").get(0);
        // Disposing on dirjen's behalf writes Flag 2 at level "1" and marks the disposition
        // sesditjen received, dis-103a, with Status 1.
        assertEquals(2, sent.get("Flag").getAsInt());
        assertEquals("1", sent.get("LevelDisposisi").getAsString());
        assertEquals(1, record("dispositions", "IdDisposisi", "dis-103a").get("Status").getAsInt());
        assertFalse(dialogShowing());
        assertTrue(prefs().getString("roledatas", "").contains("dirpkomat"));
    }

    @Test
    public void staffSendALetterOnWithoutADisposition() {
        loginAs("stafumum", DisposisiAct.class);
        // The letter is written straight into the "docdetail" preference, and the detail screen is
        // built without an intent, so it reads the letter from there.
        prefs().edit().putString("docdetail", record("documents", "IdParentDoc", "par-103").toString()).commit();
        signAndSend(Robolectric.buildActivity(InboxDetailAct.class).setup().get());
        // A staff member's send leaves par-103 at status 4 and writes no disposition.
        assertEquals(4, status("par-103"));
        assertTrue(sentBy("stafumum").isEmpty());
        assertFalse(dialogShowing());
    }

    @Test
    public void anErrorPageOrAnAnswerAfterTheUserLeftIsHandled() throws Exception {
        InboxAct inbox = loginAs("sesditjen", InboxAct.class);
        row(list(inbox), 0).performClick();
        ActivityController<InboxDetailAct> detail = Robolectric.buildActivity(InboxDetailAct.class, started(inbox)).setup();
        DetailInboxFrag frag = (DetailInboxFrag) detail.get().getSupportFragmentManager().findFragmentById(R.id.fragDetailInbox);
        // From here the server answers with error pages; both API calls are made directly on the
        // fragment and each must end with the error shown.
        errorPages();
        frag.ApiGetUraian(ANY_URL, "sesditjen");
        errorShown();
        frag.ApiGetDisposisi(ANY_URL, "par-103");
        errorShown();

        // The answer comes when the screen is gone: it is dropped, and nothing opens.
        online();
        synchronized (server) { // the stand-in answers once this block ends
            detail.get().findViewById(R.id.btnDisposisi).performClick();
            ShadowLooper.idleMainLooper();
        }
        long end = System.currentTimeMillis() + 10000;
        // Polls every 10 ms, for at most 10 seconds, until the answer has been posted to the main
        // looper, so the screen can be destroyed while it is still queued.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Destroying before the looper runs means the queued answer is handled only after the
        // screen is gone.
        detail.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(detail.get()).getNextStartedActivity());
    }
}
