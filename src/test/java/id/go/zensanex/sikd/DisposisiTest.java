/*
 * Robolectric tests of the disposition list, detail and form screens as a disposition passes from
 * the director-general's level down to heads and staff. Each test logs in as a role, drives the
 * screens, then checks the server's records: Status of the disposition acted on, StatusAlur of the
 * letter, and LevelDisposisi, Flag and target of each new disposition. openDisposition, write and
 * dispose chain the screens from list to detail to form and through ProcessAct back to the list,
 * while newest and status read the results back. Other tests build the detail screen from
 * preferences directly, or serve error pages and take the network offline.
 */
package id.go.zensanex.sikd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import id.go.zensanex.sikd.activity.CreateDisposisiAct;
import id.go.zensanex.sikd.activity.DisposisiAct;
import id.go.zensanex.sikd.activity.DisposisiDetailAct;
import id.go.zensanex.sikd.activity.InboxAct;
import id.go.zensanex.sikd.activity.ProcessAct;
import id.go.zensanex.sikd.adapter.AdapterListDisposisi;
import id.go.zensanex.sikd.fragment.DetailDisposisiFrag;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DisposisiTest extends AppTestBase {

    static DisposisiDetailAct openDisposition(DisposisiAct list, String idDisposisi) {
        // Walks the list to the row with that IdDisposisi; nothing stops the loop, so the id must
        // be in the logged-in role's list.
        int position = 0;
        while (!idDisposisi.equals(((AdapterListDisposisi) list(list).getAdapter()).getItem(position).IdDisposisi)) {
            position++;
        }
        row(list(list), position).performClick();
        return follow(list, DisposisiDetailAct.class);
    }

    /** Writes a disposition from the disposition's detail screen, and follows on to the list. */
    static DisposisiAct dispose(DisposisiDetailAct detail, String instruksi, String... targets) {
        // write leaves the form filled and signed but unsent, so a test that checks the form
        // before sending calls write alone.
        CreateDisposisiAct create = write(detail, instruksi, targets);
        create.findViewById(R.id.btnSend).performClick();
        // A send that went through passes through ProcessAct and ends on a new DisposisiAct.
        return follow(follow(create, ProcessAct.class), DisposisiAct.class);
    }

    /** Opens the disposition form from the detail screen, and fills and signs it. */
    static CreateDisposisiAct write(DisposisiDetailAct detail, String instruksi, String... targets) {
        detail.findViewById(R.id.btnDisposisi).performClick();
        CreateDisposisiAct create = follow(detail, CreateDisposisiAct.class);
        // targets are the labels of the role rows to tick, as the form's list shows them, such as
        // "DIR PKAT".
        tick(list(create), targets);
        ((EditText) create.findViewById(R.id.EdTxtInstruksi)).setText(instruksi);
        sign(create.findViewById(R.id.signaturePad));
        return create;
    }

    static JsonObject newest(String asal) {
        List<JsonObject> all = server.all("dispositions");
        // Scans from the end, so it returns the last stored disposition from that origin, or null
        // if there is none.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).get("AsalDisposisi").getAsString().equals(asal)) {
                return all.get(i);
            }
        }
        return null;
    }

    static int status(String list, String field, String value, String of) {
        // Finds a record in the named server list by one field and returns another as an int, such
        // as a document's StatusAlur or a disposition's Status.
        return record(list, field, value).get(of).getAsInt();
    }

    @Test
    public void theListShowsOnlyOpenDispositionsAndNotKasubagtusFlag1() {
        InboxAct inbox = loginAs("sesditjen", InboxAct.class);
        InboxTest.drawer(inbox, R.id.nav_disposisi);
        DisposisiAct sesditjen = follow(inbox, DisposisiAct.class);
        // dis-103a..105a come from kasubagtu with Flag 1; dis-106a has Flag 0.
        assertEquals(1, list(sesditjen).getAdapter().getItemCount());
        assertEquals("dis-106a", ((AdapterListDisposisi) list(sesditjen).getAdapter()).getItem(0).IdDisposisi);

        // dis-107a has Status 1; dis-105c, from dirjen with Flag 1, stays.
        DisposisiAct dirpkomat = loginAs("dirpkomat", DisposisiAct.class);
        assertEquals(1, list(dirpkomat).getAdapter().getItemCount());
        assertEquals("dis-105c", ((AdapterListDisposisi) list(dirpkomat).getAdapter()).getItem(0).IdDisposisi);

        // Reopening dis-107a on the server lists it again after a refresh; the refresh starts a
        // new DisposisiAct, which is why the count is read through follow.
        record("dispositions", "IdDisposisi", "dis-107a").addProperty("Status", 0);
        dirpkomat.onRefresh();
        assertEquals(2, list(follow(dirpkomat, DisposisiAct.class)).getAdapter().getItemCount());
    }

    @Test
    public void openingADispositionShowsItsDetailAndHistory() {
        DisposisiDetailAct detail = openDisposition(loginAs("dirpkomat", DisposisiAct.class), "dis-105c");
        assertEquals("Kementerian Keuangan", text(detail, R.id.txtAsalSurat));
        assertEquals("06-11-2026", text(detail, R.id.txtTanggalSurat));
        assertEquals("DIREKTORAT JENDERAL PEMBERDAYAAN SOSIAL", text(detail, R.id.txtAsalDisposisi));
        assertEquals("Direktur Pemberdayaan Komunitas Adat Terpencil", text(detail, R.id.txtTujuanDisposisi));
        // dirjen's instruction is the signature image.
        assertEquals(View.GONE, detail.findViewById(R.id.txtInstruksi).getVisibility());
        assertEquals("Disposisi", text(detail, R.id.btnDisposisi));
        // dirjen's history: what sesditjen sent to dirjen, then this one.
        assertEquals(2, list(detail).getAdapter().getItemCount());
        assertEquals(View.GONE, detail.findViewById(R.id.txtTidakAda).getVisibility());

        // Back from the detail returns to the disposition list.
        detail.onBackPressed();
        follow(detail, DisposisiAct.class);
    }

    @Test
    public void acceptingADispositionAtStatus14() {
        DisposisiAct list = loginAs("stafkat", DisposisiAct.class);
        DisposisiDetailAct detail = openDisposition(list, "dis-107c");
        // For a letter at status 14 the button accepts the disposition instead of opening the
        // form.
        assertEquals("TERIMA DISPOSISI", text(detail, R.id.btnDisposisi));
        // A title that is neither Direktur nor Sekretaris loses "Kepala".
        assertEquals(" SUBDIREKTORAT PEMETAAN SOSIAL", text(detail, R.id.txtAsalDisposisi));
        assertEquals("Segera laksanakan dan laporkan", text(detail, R.id.txtInstruksi));
        // Accepting goes straight to ProcessAct, with no form in between.
        detail.findViewById(R.id.btnDisposisi).performClick();
        DisposisiAct after = follow(follow(detail, ProcessAct.class), DisposisiAct.class);
        // The disposition is closed with Status 1 and the letter moves from 14 to 15; the list
        // then has nothing left and shows the no-letters text.
        assertEquals(1, status("dispositions", "IdDisposisi", "dis-107c", "Status"));
        assertEquals(15, status("documents", "IdParentDoc", "par-107", "StatusAlur"));
        assertEquals(View.VISIBLE, after.findViewById(R.id.txtTidakAda).getVisibility());
    }

    @Test
    public void aDispositionGoesDownToTheHeadsAndThenTheStaff() {
        DisposisiDetailAct detail = openDisposition(loginAs("dirpkomat", DisposisiAct.class), "dis-105c");
        detail.findViewById(R.id.btnDisposisi).performClick();
        CreateDisposisiAct create = follow(detail, CreateDisposisiAct.class);
        // Without a "key" extra the form disposes in the logged-in director's own name.
        assertNull(create.getIntent().getStringExtra("key"));
        assertEquals("DIREKTORAT PEMBERDAYAAN KOMUNITAS ADAT TERPENCIL", text(create, R.id.txtAsalDisposisi));

        // An empty form fails first on the instruction field; the target check comes only after it
        // is filled and signed.
        create.findViewById(R.id.btnSend).performClick();
        assertEquals("Instruksi Belum Diisi", ((EditText) create.findViewById(R.id.EdTxtInstruksi)).getError());
        ((EditText) create.findViewById(R.id.EdTxtInstruksi)).setText("Koordinasikan");
        sign(create.findViewById(R.id.signaturePad));
        create.findViewById(R.id.btnSend).performClick();
        assertEquals("Pilih Tujuan Disposisi", ShadowToast.getTextOfLatestToast());
        // Neither failed send touched dis-105c, which is still open at Status 0.
        assertEquals(0, status("dispositions", "IdDisposisi", "dis-105c", "Status"));

        tick(list(create), "KASUBDIT PEMETAAN");
        create.findViewById(R.id.btnSend).performClick();
        Intent process = started(create);
        // ProcessAct is given the new status through the "stat" extra, here 12.
        assertEquals(12, process.getIntExtra("stat", 0));
        // A director's disposition: status 12, level 2.
        assertEquals(12, status("documents", "IdParentDoc", "par-105", "StatusAlur"));
        assertEquals("2", newest("dirpkomat").get("LevelDisposisi").getAsString());
        assertEquals(1, status("dispositions", "IdDisposisi", "dis-105c", "Status"));

        // A head's disposition: status 14, level 3, which the staff member then accepts.
        DisposisiAct kasubdit = loginAs("kasubditkat", DisposisiAct.class);
        // The head opens the disposition dirpkomat just wrote, found with newest, and sends it on
        // to a staff role.
        dispose(openDisposition(kasubdit, newest("dirpkomat").get("IdDisposisi").getAsString()), "Laksanakan", "STAF PEMETAAN");
        assertEquals(14, status("documents", "IdParentDoc", "par-105", "StatusAlur"));
        assertEquals("3", newest("kasubditkat").get("LevelDisposisi").getAsString());
        assertEquals("stafkat", newest("kasubditkat").get("TujuanDisposisi").getAsString());
    }

    @Test
    public void aDispositionToSeveralRoles() throws Exception {
        InboxAct inbox = loginAs("sesditjen", InboxAct.class);
        InboxTest.drawer(inbox, R.id.nav_disposisi);
        // dis-106a is the one Flag 0 disposition in sesditjen's list.
        DisposisiDetailAct detail = openDisposition(follow(inbox, DisposisiAct.class), "dis-106a");
        // Flag 0: the secretariat's own letter.
        assertEquals("SEKRETARIAT DITJEN PEMBERDAYAAN SOSIAL", text(detail, R.id.txtAsalDisposisi));
        CreateDisposisiAct create = write(detail, "Untuk diproses", "KABAG UMUM");
        // A row that the list reuses for another role shows that role's own tick.
        RecyclerView.ViewHolder row = list(create).findViewHolderForAdapterPosition(0);
        list(create).getAdapter().bindViewHolder(row, 1);
        assertFalse(((CheckBox) row.itemView.findViewById(R.id.cbSelect)).isChecked());
        list(create).getAdapter().bindViewHolder(row, 0);
        assertTrue(((CheckBox) row.itemView.findViewById(R.id.cbSelect)).isChecked());
        // A second head is ticked so the send writes two dispositions.
        tick(list(create), "KABAG PROGRAM");

        // A send that got no answer, then the same send again, posts each copy once.
        offline();
        create.findViewById(R.id.btnSend).performClick();
        errorShown();
        online();
        create.findViewById(R.id.btnSend).performClick();
        follow(follow(create, ProcessAct.class), DisposisiAct.class);
        // The letter goes one status back; each head gets a copy at status 12.
        assertEquals(9, status("documents", "IdParentDoc", "par-106", "StatusAlur"));
        assertEquals(1, status("dispositions", "IdDisposisi", "dis-106a", "Status"));
        int copies = 0;
        for (JsonObject d : server.all("dispositions")) {
            // New dispositions are picked out by origin sesditjen and the letter's IdDocDetail
            // doc-106; each points to its own copy of the letter through IdParentDoc.
            if (d.get("AsalDisposisi").getAsString().equals("sesditjen") && d.get("IdDocDetail").getAsString().equals("doc-106")) {
                assertEquals(12, status("documents", "IdParentDoc", d.get("IdParentDoc").getAsString(), "StatusAlur"));
                assertEquals("2", d.get("LevelDisposisi").getAsString());
                assertEquals(0, d.get("Flag").getAsInt());
                copies++;
            }
        }
        // Exactly two, one per ticked role, so the retry after the failed send added none.
        assertEquals(2, copies);
    }

    @Test
    public void theOriginFollowsFlagAndTitle() {
        loginAs("dirpkomat", DisposisiAct.class);
        // A deep copy, so setting Flag below leaves the server's dis-105c record as it was.
        JsonObject disposition = record("dispositions", "IdDisposisi", "dis-105c").deepCopy();
        disposition.add("documentDetail", record("documents", "IdParentDoc", "par-105"));
        // Each case is Flag, the first title stored in "uraianroles", the expected origin and the
        // expected target. With Flag 0 the origin is the secretariat and the target reads " ";
        // otherwise the target is jabatanTujuan from "listtujuan", and the origin follows Flag 2
        // or, for Flag 1, whether the title is a Sekretaris or a Direktur one.
        String[][] cases = {
                {"0", "Direktur Jenderal Pemberdayaan Sosial", "SEKRETARIAT DITJEN PEMBERDAYAAN SOSIAL", " "},
                {"2", "Sekretaris Direktorat Jenderal Pemberdayaan Sosial", "DIREKTORAT JENDERAL PEMBERDAYAAN SOSIAL", "Tujuan"},
                {"1", "Sekretaris Direktorat Jenderal Pemberdayaan Sosial", "SEKRETARIAT DIREKTORAT JENDERAL PEMBERDAYAAN SOSIAL", "Tujuan"},
                {"1", "Direktur Pemberdayaan Komunitas Adat Terpencil", "DIREKTORAT PEMBERDAYAAN KOMUNITAS ADAT TERPENCIL", "Tujuan"}};
        for (String[] c : cases) {
            disposition.addProperty("Flag", Integer.parseInt(c[0]));
            // The preferences are committed before each fresh screen is built, so every case is
            // shown from its own values.
            prefs().edit().putString("disdocdetail", new Gson().toJson(disposition))
                    .putString("uraianroles", new Gson().toJson(c[1] + "/Kepala Subdirektorat Pemetaan Sosial"))
                    .putString("listtujuan", "{\"jabatanTujuan\":\"Tujuan\"}").commit();
            DisposisiDetailAct detail = Robolectric.buildActivity(DisposisiDetailAct.class).setup().get();
            assertEquals(c[2], text(detail, R.id.txtAsalDisposisi));
            assertEquals(c[3], text(detail, R.id.txtTujuanDisposisi));
        }
    }

    @Test
    public void noAnswerOrAnErrorPageClosesTheDialogWithAnError() throws Exception {
        DisposisiAct list = loginAs("dirpkomat", DisposisiAct.class);
        // With error pages served, opening a row and loading the target list directly each end
        // with the error shown; then the same row tap is tried with no network.
        errorPages();
        row(list(list), 0).performClick();
        errorShown();
        list.ApiGetTujuanList(ANY_URL, "doc-105", "dirjen", "1");
        errorShown();
        offline();
        row(list(list), 0).performClick();
        errorShown();

        online();
        // The detail is opened online, then the Disposisi tap is tried offline and the fragment's
        // own load against error pages.
        DisposisiDetailAct detail = openDisposition(list, "dis-105c");
        offline();
        detail.findViewById(R.id.btnDisposisi).performClick();
        errorShown();
        errorPages();
        ((DetailDisposisiFrag) detail.getSupportFragmentManager().findFragmentById(R.id.fragDetailDisposisi))
                .ApiGetUraian(ANY_URL, "dirpkomat");
        errorShown();
    }
}
