/*
 * Shows the details of a received letter, lets the user tick one or more target roles, type an
 * instruction and sign, and then submits a disposition through a chain of asynchronous HTTP calls.
 * onCreateView fills the screen from JSON saved in the "skid" shared preferences and builds the
 * role list. It also reads the endpoint URLs from the FileUrl.xml asset. sendInbox checks the
 * input, encodes the signature, picks a flow status and level from the user's role, and builds
 * either one disposition or one document copy and disposition per target. Each later call starts
 * only after the previous one answers 200, with fields carrying data between the steps; the last
 * step marks the earlier disposition as done and opens ProcessAct.
 */
package id.go.zensanex.sikd.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.go.zensanex.sikd.R;
import id.go.zensanex.sikd.activity.ProcessAct;
import id.go.zensanex.sikd.adapter.AdapterListTujuan;
import id.go.zensanex.sikd.helper.LineItemDecoration;
import id.go.zensanex.sikd.model.DisDocInfo;
import id.go.zensanex.sikd.model.DisposisiInfo;
import id.go.zensanex.sikd.model.DocumentDetail;
import id.go.zensanex.sikd.model.Roles;
import id.go.zensanex.sikd.utils.OkHttp;
import id.go.zensanex.sikd.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has two modes, chosen by whether the host activity's intent carries a "key" extra. Without it,
 * the letter comes from "disdocdetail". With it, the screen is a follow-up disposition built from
 * "docdetail" and "dispolama".
 */
public class CreateDisposisiFrag extends Fragment implements View.OnClickListener {

    /**
     * Parsed from "disdocdetail" in the first-level mode; its IdDisposisi is the disposition
     * marked with Status 1 at the end of that mode's chain.
     */
    DisDocInfo docDetail = new DisDocInfo();
    /**
     * Parsed from "docdetail" in the follow-up mode only.
     */
    DocumentDetail documentDetail = new DocumentDetail();
    /**
     * The document every outgoing payload is copied from; set to whichever detail onCreateView
     * parsed, and left as an empty DocumentDetail when that JSON was absent.
     */
    DocumentDetail newDocDetail = new DocumentDetail();
    /**
     * Earlier disposition read from "dispolama" in the follow-up mode; its IdDisposisi is marked
     * with Status 1 at the end of that mode's chain.
     */
    DisposisiInfo disposisiLama = new DisposisiInfo();

    /**
     * Every role from "roledatas", backing the target list adapter.
     */
    List<Roles> items = new ArrayList<>();
    /**
     * Roles currently ticked: a click appends and an unclick removes. Its size picks the single or
     * multi-target path, both in sendInbox and again in the first callback.
     */
    List<Roles> tujuanList = new ArrayList<>();

    /**
     * Filled only on the multi-target path, in step with infoList, so that entry j of one pairs
     * with entry j of the other through IdParentDoc.
     */
    List<DocumentDetail> detailList = new ArrayList<>();
    List<DisposisiInfo> infoList = new ArrayList<>();

    /**
     * Payload of the single-target path; its LevelDisposisi is also set on the multi-target path
     * and copied into every disposition there.
     */
    DisposisiInfo disposisi = new DisposisiInfo();
    /**
     * Body of the first, status-flow call; sendInbox sets its StatusAlur and IdParentDoc before
     * sending.
     */
    DocumentDetail sendDetail = new DocumentDetail();

    private AdapterListTujuan mAdapter;
    private RecyclerView recyclerView;

    private Button btnClear, btnSend;
    private SignaturePad signaturePad;
    private EditText EdTxtInstruksi;
    private ProgressDialog mProgress;
    private TextView txtAsalSurat, txtNomorBuku, txtSifat, txtTanggalSurat, txtNomorSurat, txtIsiSurat;
    private TextView txtTanggalTerima, txtAsalDisposisi;

    /**
     * Raw JSON strings from shared preferences, each null when that key was never stored.
     */
    private String jsonDisDocDetail, jsonRoleDatas, jsonDocDetail, jsonDispoLama;
    /**
     * A non-null keySesditjen marks the follow-up mode; it changes the origin label, the status
     * mapping, the Flag value and which disposition is marked at the end.
     */
    private String tujuanInbox, tokenfix, roleUser, emailUser, instruksi, uraian, keySesditjen;
    /**
     * Endpoints read from FileUrl.xml in onCreateView; they stay null if the asset cannot be
     * opened or parsed, because that exception is only printed.
     */
    private String statusAlurUrl, disposisiUrl, infolistUrl, doclistUrl, statusDispUrl;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Flow status chosen in sendInbox and passed to ProcessAct as the "stat" extra when the chain
     * succeeds.
     */
    private int stat;

    /**
     * Builds the screen: it binds the views, sets up the progress dialog, and reads the mode and
     * saved data. It then fills the letter fields, builds the role list, wires the buttons and
     * loads the endpoint URLs. The date fields expect at least ten leading characters shaped
     * yyyy-MM-dd, and are shown reordered as dd-MM-yyyy.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_create_disposisi, container, false);

        txtAsalSurat = (TextView) view.findViewById(R.id.txtAsalSurat);
        txtNomorBuku = (TextView) view.findViewById(R.id.txtNomorBuku);
        txtSifat = (TextView) view.findViewById(R.id.txtSifat);
        txtTanggalSurat = (TextView) view.findViewById(R.id.txtTanggalSurat);
        txtNomorSurat = (TextView) view.findViewById(R.id.txtNomorSurat);
        txtIsiSurat = (TextView) view.findViewById(R.id.txtIsiSurat);
        txtTanggalTerima = (TextView) view.findViewById(R.id.txtTanggalTerima);
        txtAsalDisposisi = (TextView) view.findViewById(R.id.txtAsalDisposisi);
        EdTxtInstruksi = (EditText) view.findViewById(R.id.EdTxtInstruksi);

        // The dialog cannot be cancelled, so it stays up from the moment sendInbox starts a
        // request until a callback dismisses it.
        mProgress = new ProgressDialog(getContext());
        mProgress.setTitle("Processing");
        mProgress.setMessage("Please wait...");
        mProgress.setCancelable(false);
        mProgress.setIndeterminate(true);

        //------------------------------- APAKAH INI DISPOSISI SELANJUTNYA ??? ----------------------------------

        Bundle bundle = getActivity().getIntent().getExtras();
        // Only the "key" extra is read here; its presence alone switches the mode.
        if(bundle != null){
            keySesditjen = bundle.getString("key");
        }
        //----------------------- AMBIL DATA get data dari SharedPreference -------------------------
        SharedPreferences pref = this.getContext().getSharedPreferences("skid", Context.MODE_PRIVATE);
        // All values come from the private "skid" preferences and are written by other screens;
        // any missing key leaves its field null.
        jsonDisDocDetail = pref.getString("disdocdetail", null);
        jsonRoleDatas = pref.getString("roledatas", null);
        jsonDocDetail = pref.getString("docdetail", null);
        jsonDispoLama = pref.getString("dispolama", null);
        tokenfix = pref.getString("tokenfix",null);
        roleUser = pref.getString("role", null);
        emailUser = pref.getString("emailuser",null);
        uraian = pref.getString("uraianroles2",null);

        //--------------------- Ganti DIREKTUR dengan DIREKTORAT dan SEKRETARIS dengan SEKRETARIAT ------------

        String cekInisial = uraian.substring(0,1);
        // Only the first letter of uraian picks the rewrite. A text starting with "D" has every
        // "Direktur" turned into "Direktorat", and any other text has every "Sekretaris" turned
        // into "Sekretariat". String.replace matches case exactly, so a differently cased word
        // stays as it is.
        if(cekInisial.equalsIgnoreCase("D")){
            uraian = uraian.replace("Direktur","Direktorat");
        }else{
            uraian = uraian.replace("Sekretaris","Sekretariat");
        }

        //----------------------- CEK APAKAH SUDAH SESDITJEN ATAU BELUM & PROSES SET DATA -----------------------

        if (keySesditjen == null){
            //---------------------------- seting untuk view disposisi -------------------------------
            txtAsalDisposisi.setText(uraian.toUpperCase());
            // First-level mode: the origin label is the user's own uraian in upper case, and the
            // letter comes from the documentDetail nested in DisDocInfo.
            if(jsonDisDocDetail != null)
            {
                Gson gson = new Gson();
                docDetail = gson.fromJson(jsonDisDocDetail,DisDocInfo.class);

                // substring(8,10), (5,7) and (0,4) take day, month and year from a yyyy-MM-dd
                // prefix, so the parts are joined as dd-MM-yyyy, with anything after the tenth
                // character dropped.
                String TglDoc = docDetail.documentDetail.TglDoc.substring(8,10) + "-" + docDetail.documentDetail.TglDoc.substring(5,7) + "-" + docDetail.documentDetail.TglDoc.substring(0,4);
                String TglTerimaDoc = docDetail.documentDetail.TglTerimaDoc.substring(8,10) + "-" + docDetail.documentDetail.TglTerimaDoc.substring(5,7) + "-" + docDetail.documentDetail.TglTerimaDoc.substring(0,4);

                txtAsalSurat.setText(docDetail.documentDetail.AsalDoc);
                txtIsiSurat.setText(docDetail.documentDetail.IsiDoc);
                // NoBagianDoc is concatenated with "" so that setText receives a String and not an
                // int resource id.
                txtNomorBuku.setText(docDetail.documentDetail.NoBagianDoc+"");
                txtNomorSurat.setText(docDetail.documentDetail.NomorDoc);
                txtSifat.setText(docDetail.documentDetail.SifatDoc);
                txtTanggalSurat.setText(TglDoc);
                txtTanggalTerima.setText(TglTerimaDoc);

                // This is an assignment, not a copy, so newDocDetail and docDetail.documentDetail
                // are the same object.
                newDocDetail = docDetail.documentDetail;
            }
        }else {

            //---------------------------- seting untuk view disposisi LANJUTAN -------------------------------
            txtAsalDisposisi.setText("DIREKTORAT JENDERAL PEMBERDAYAAN SOSIAL");
            // Follow-up mode: the origin label is fixed, and the earlier disposition is parsed
            // next to the letter so that its id is ready for the final status call.
            if(jsonDocDetail != null)
            {
                Gson gson = new Gson();
                disposisiLama = gson.fromJson(jsonDispoLama,DisposisiInfo.class);

                documentDetail = gson.fromJson(jsonDocDetail,DocumentDetail.class);
                String TglDoc = documentDetail.TglDoc.substring(8,10) + "-" + documentDetail.TglDoc.substring(5,7) + "-" + documentDetail.TglDoc.substring(0,4);
                String TglTerimaDoc = documentDetail.TglTerimaDoc.substring(8,10) + "-" + documentDetail.TglTerimaDoc.substring(5,7) + "-" + documentDetail.TglTerimaDoc.substring(0,4);

                txtAsalSurat.setText(documentDetail.AsalDoc);
                txtIsiSurat.setText(documentDetail.IsiDoc);
                txtNomorBuku.setText(documentDetail.NoBagianDoc+"");
                txtNomorSurat.setText(documentDetail.NomorDoc);
                txtSifat.setText(documentDetail.SifatDoc);
                txtTanggalSurat.setText(TglDoc);
                txtTanggalTerima.setText(TglTerimaDoc);

                // As above, newDocDetail now refers to the same object as documentDetail.
                newDocDetail = documentDetail;
            }
        }

        //------------------------------- SET UP RECYCLERVIEW ----------------------------------------
        if(jsonRoleDatas != null){
            // A TypeToken is needed because the element type of List<Roles> is erased at runtime,
            // and Gson would otherwise not know to build Roles objects.
            Gson gson = new Gson();
            Type type = new TypeToken<List<Roles>>(){}.getType();
            items = gson.fromJson(jsonRoleDatas,type);
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new LineItemDecoration(getContext(), LinearLayout.VERTICAL));
        // setHasFixedSize tells RecyclerView that item changes do not change its own size, so it
        // can skip some layout passes.
        recyclerView.setHasFixedSize(true);

        // Must run after recyclerView and items are set, since the adapter is built from items and
        // attached to recyclerView.
        initCheckbox();

        //------------------------------ BUTTON CLEAR ---------------------------------------

        btnClear = (Button)view.findViewById(R.id.btnClear);
        // The fragment handles both buttons in onClick, which tells them apart by view id.
        btnClear.setOnClickListener(this);

        //------------------------------- BUTTON SEND INBOX -------------------------------------------

        btnSend = (Button)view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);

        //------------------------------ INISIALISASI SIGNATURE -----------------------------------------

        signaturePad = (SignaturePad) view.findViewById(R.id.signaturePad);
        // The listener's callbacks do nothing; sendInbox asks the pad directly through isEmpty and
        // getSignatureBitmap.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {

            }

            @Override
            public void onClear() {

            }
        });

        //-------------------------------- GET FILE URL DARI ASSETS -----------------------------------------------
        try (InputStream raw = getActivity().getAssets().open("FileUrl.xml")) {
            // Reads every CreateDisposisiFrag element in the asset and takes the text of five
            // child tags from each; with several such elements, the last one's values win.
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(raw);
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("CreateDisposisiFrag");
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;

                    statusAlurUrl = getValue("statusAlurUrl", eElement);
                    disposisiUrl = getValue("disposisiUrl", eElement);
                    infolistUrl = getValue("infolistUrl", eElement);
                    doclistUrl = getValue("doclistUrl", eElement);
                    statusDispUrl = getValue("statusDispUrl", eElement);

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Returns the text of the first child node of the first element named tag under element; it
     * expects the tag to exist and hold text.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0).getNodeValue();
    }

    // ---------------------------- SET UP CHECKBOX -----------------------------------

    private void initCheckbox() {

        // The adapter shares the items list from onCreateView; its click callbacks keep tujuanList
        // in step with the ticked rows.
        mAdapter = new AdapterListTujuan(getContext(), items);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnClickListener(new AdapterListTujuan.OnClickListener() {
            @Override
            public void onItemClick(View view, Roles obj, int pos) {
                // The role is looked up by position in the adapter, not taken from obj.
                // tujuanInbox keeps the name of the last role clicked.
                Roles roles = mAdapter.getItem(pos);
                tujuanInbox = roles.NamaRoles;
                tujuanList.add(roles);
            }

            @Override
            public void onItemLongClick(View view, Roles obj, int pos) {

            }

            @Override
            public void onItemUnclick(View view, Roles obj, int pos) {
                Roles roles = mAdapter.getItem(pos);
                // List.remove(Object) drops only the first entry equal to roles, so a role that
                // was added twice stays in the list once.
                tujuanList.remove(roles);
            }
        });
    }

    //**********************************************************************************************
    //************************************ SEND INBOX ********************************************
    //**********************************************************************************************

    private void sendInbox(){

        // Validates input, then fills the payloads and starts the chain with ApiSendStatusAlur. It
        // returns early, with no request sent, when the instruction is empty or the pad has no
        // signature. It also returns early when no target is ticked, in which case it only shows a
        // message.
        EdTxtInstruksi.setError(null);
        instruksi = EdTxtInstruksi.getText().toString().trim();

        // After trim, matches("") is true only for an empty string, so an instruction made only of
        // whitespace is also rejected.
        if(instruksi.matches("")){
            EdTxtInstruksi.setError("Instruksi Belum Diisi");
            return;
        }

        if(signaturePad.isEmpty()){
            Toast.makeText(getActivity(),"Silahkan Tanda Tangan Terlebih Dahulu",Toast.LENGTH_SHORT).show();
            return;
        }

        //--------------------------------- SIGNATURE -------------------------------------

        Bitmap image = signaturePad.getSignatureBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The signature is stored as a JPEG at quality 50. Base64.DEFAULT wraps the encoded text
        // with line breaks, and that wrapped text is the SignerImage sent.
        image.compress(Bitmap.CompressFormat.JPEG,50,stream);
        String encoded = Base64.encodeToString(stream.toByteArray(),Base64.DEFAULT);

        //----------------------------- SIGNERDATE -------------------------------------

        long millis = System.currentTimeMillis();
        // The pattern gives date, 'T', time, then milliseconds and zone offset, in the device's
        // time zone. Characters 0 to 10 are the date and 11 to 19 are HH:mm:ss, so the
        // milliseconds and offset are dropped.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String date = formatDate.format(new Date(millis));
        String signerDate = date.substring(0,10) + "T" + date.substring(11,19);

        //------------------------------ STATUS ALUR -------------------------------------

        String rolePrefix = roleUser.substring(0,4);
        // substring(0,4) and substring(0,8) expect roleUser to have at least eight characters.
        String longRolePrefix = roleUser.substring(0,8);

        // Maps role to flow status and level. "sesditjen" gets 10 and "1" in the follow-up mode,
        // otherwise 12 and "2". Prefix dirp or dirk gets 12 and "2". Prefix kaba, or an
        // eight-letter kasubdit prefix, gets 14 and "3". For example, a role starting "kasubdit"
        // fails the kaba test on its first four letters but matches the long prefix, so it gets
        // 14. Any other role keeps the values from an earlier send, and stat stays 0 on the first
        // one.
        if(roleUser.equalsIgnoreCase("sesditjen")){
            if(keySesditjen != null){
                sendDetail.StatusAlur = 10;
                stat = 10;
                disposisi.LevelDisposisi = "1";
            }else{
                sendDetail.StatusAlur = 12;
                stat = 12;
                disposisi.LevelDisposisi = "2";
            }
        }else if(rolePrefix.equalsIgnoreCase("dirp") || rolePrefix.equalsIgnoreCase("dirk")){
            sendDetail.StatusAlur = 12;
            stat = 12;
            disposisi.LevelDisposisi = "2";
        }else if(rolePrefix.equalsIgnoreCase("kaba") || longRolePrefix.equalsIgnoreCase("kasubdit")){
            sendDetail.StatusAlur = 14;
            stat = 14;
            disposisi.LevelDisposisi = "3";
        }

        //------------------------ APAKAH TUJUANNYA 1 / LEBIH ??? -----------------------------------

        if(tujuanList.size() > 1){
            // One copy of the document per target. Each gets a fresh IdParentDoc, which its paired
            // disposition points to. A send again after a failed one starts the lists anew.
            detailList.clear();
            infoList.clear();
            for(int j = 0; j < tujuanList.size(); j++){

                // Each copy repeats the letter's fields but has its own new IdParentDoc, and
                // carries the status just chosen from the role.
                DocumentDetail newDetail = new DocumentDetail();
                newDetail.IdParentDoc = UUID.randomUUID().toString();
                newDetail.IdDocDetail = newDocDetail.IdDocDetail;
                newDetail.IsiDoc = newDocDetail.IsiDoc;
                newDetail.KeteranganDoc = newDocDetail.KeteranganDoc;
                newDetail.NoBagianDoc = newDocDetail.NoBagianDoc;
                newDetail.NoIndexDoc = newDocDetail.NoIndexDoc;
                newDetail.NomorDoc = newDocDetail.NomorDoc;
                newDetail.SifatDoc = newDocDetail.SifatDoc;
                newDetail.TglDoc = newDocDetail.TglDoc;
                newDetail.TglTerimaDoc = newDocDetail.TglTerimaDoc;
                newDetail.TipeDoc = newDocDetail.TipeDoc;
                newDetail.AsalDoc = newDocDetail.AsalDoc;
                newDetail.StatusAlur = sendDetail.StatusAlur;

                DisposisiInfo newDisposisi = new DisposisiInfo();
                newDisposisi.AsalDisposisi = roleUser;
                newDisposisi.TujuanDisposisi = tujuanList.get(j).NamaRoles;
                // Every disposition gets its own random IdDisposisi. The signature, date,
                // instruction and level are shared by all targets.
                newDisposisi.IdDisposisi = UUID.randomUUID().toString();
                newDisposisi.SignerUser = emailUser;
                newDisposisi.SignerImage = encoded;
                newDisposisi.SignerDate = signerDate;
                newDisposisi.IdParentDoc = newDetail.IdParentDoc;
                newDisposisi.IdDocDetail = newDetail.IdDocDetail;
                newDisposisi.Instruksi = instruksi;
                newDisposisi.LevelDisposisi = disposisi.LevelDisposisi;
                newDisposisi.Status = 0;
                // Flag is 2 in the follow-up mode; otherwise it is 0 when the letter's NoIndexDoc
                // is 0 and 1 for any other index. The single-target path uses the same rule.
                if(keySesditjen != null){
                    newDisposisi.Flag = 2;
                }else{
                    if(newDocDetail.NoIndexDoc == 0){
                        newDisposisi.Flag = 0;
                    }else{
                        newDisposisi.Flag = 1;
                    }
                }

                detailList.add(newDetail);
                infoList.add(newDisposisi);
            }

            // By this point, every copy has taken the status chosen from the role, so sendDetail
            // is reused for the original document. It sends the document's current StatusAlur
            // minus one: for example, a document at 12 is sent as 11.
            sendDetail.StatusAlur = newDocDetail.StatusAlur - 1;
            sendDetail.IdParentDoc = newDocDetail.IdParentDoc;
            mProgress.show();
            try {
                ApiSendStatusAlur(statusAlurUrl, sendDetail);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else if(tujuanList.size() == 1){

            // The single disposition hangs off the existing document, so no new IdParentDoc is
            // made here. sendDetail keeps the status chosen from the role.
            sendDetail.IdParentDoc = newDocDetail.IdParentDoc;

            disposisi.IdParentDoc = newDocDetail.IdParentDoc;
            disposisi.AsalDisposisi = roleUser;
            disposisi.IdDisposisi = UUID.randomUUID().toString();
            disposisi.SignerUser = emailUser;
            disposisi.SignerImage = encoded;
            disposisi.SignerDate = signerDate;
            // Only the single ticked role, at index 0, becomes the target.
            disposisi.TujuanDisposisi = tujuanList.get(0).NamaRoles;
            disposisi.IdDocDetail = newDocDetail.IdDocDetail;
            disposisi.Instruksi = instruksi;
            if(keySesditjen != null){
                disposisi.Flag = 2;
            }else{
                if(newDocDetail.NoIndexDoc == 0){
                    disposisi.Flag = 0;
                }else{
                    disposisi.Flag = 1;
                }
            }

            mProgress.show();
            try {
                ApiSendStatusAlur(statusAlurUrl,sendDetail);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            // No role is ticked, so no request is sent and only a message is shown.
            mProgress.dismiss();
            Toast.makeText(getActivity(),"Pilih Tujuan Disposisi",Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------- API SEND STATUS ALUR --------------------------------------------------------------------

    public void ApiSendStatusAlur(String url, DocumentDetail detail)throws IOException{

        // First step of the chain: it PUTs the document's status as JSON, sending the token under
        // the "authentication" header. On a 200 it moves to the next step, picked from the role
        // and the number of targets.
        Gson gson = new Gson();
        String json = gson.toJson(detail);
        RequestBody body = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url(url)
                .header("authentication",tokenfix)
                .put(body)
                .build();

        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A network failure closes the dialog and tells the user. No later step runs.
                Log.d("rusak", e.toString());
                call.cancel();
                Tools.runOnUiThread(CreateDisposisiFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // Closing the body early still leaves the status code readable, since code() comes
                // from the response line and not the body.
                response.close(); // only the code is read
                // OkHttp calls back on a background thread. Dialog, Toast and startActivity need
                // the UI thread, and a screen that is still shown.
                Tools.runOnUiThread(CreateDisposisiFrag.this, new Runnable() {
                    @Override
                    public void run() {

                        if(response.code() == 200){

                            // A role whose first four letters are exactly "staf" ends the flow
                            // here and opens ProcessAct with "from" set to "inbox", sending no
                            // disposition. The check is case-sensitive.
                            if("staf".equals(roleUser.substring(0,4))){

                                mProgress.dismiss();
                                Intent intent = new Intent(getActivity(),ProcessAct.class);
                                intent.putExtra("from","inbox");
                                startActivity(intent);

                            }else{
                                // The path is chosen again from tujuanList, matching the payloads
                                // sendInbox built. Several targets post the document copies first;
                                // one target posts the single disposition.
                                if(tujuanList.size() > 1){
                                    try {
                                        ApiSendDocDetail(doclistUrl, detailList);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    try {
                                        ApiSendDisposisi(disposisiUrl, disposisi);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }else{
                            // Any code other than 200 stops the chain and shows a send-failure
                            // message.
                            mProgress.dismiss();
                            Toast.makeText(getActivity(),"Gagal Kirim",Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });

    }

    //------------------------------ API SEND DISPOSISI KALAU CUMA TUJUAN 1 ------------------------------------

    public void ApiSendDisposisi(String url, DisposisiInfo disposisi)throws IOException{

        // Single-target step: it POSTs the one disposition. On a 200 it moves on to marking the
        // earlier disposition as done.
        Gson gson = new Gson();
        String json = gson.toJson(disposisi);
        RequestBody body = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url(url)
                .header("authentication",tokenfix)
                .post(body)
                .build();

        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                Tools.runOnUiThread(CreateDisposisiFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                response.close(); // only the code is read
                Tools.runOnUiThread(CreateDisposisiFrag.this, new Runnable() {
                    @Override
                    public void run() {

                        if(response.code() == 200){

                            DisposisiInfo disposisiInfo = new DisposisiInfo();

                            // Status 1 is set on the disposition that brought the letter to this
                            // user. In the follow-up mode that is the one from "dispolama";
                            // otherwise it is the one in DisDocInfo. Only the id and status are
                            // filled, and the other fields are left at their defaults.
                            if(keySesditjen != null){
                                disposisiInfo.IdDisposisi = disposisiLama.IdDisposisi;
                                disposisiInfo.Status = 1;
                            }else{
                                disposisiInfo.IdDisposisi = docDetail.IdDisposisi;
                                disposisiInfo.Status = 1;
                            }

                            try {
                                ApiSendStatusDisp(statusDispUrl,disposisiInfo);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }else{
                            mProgress.dismiss();
                            Toast.makeText(getActivity(),"Gagal Kirim",Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });
    }

    //-------------------------------------- API SEND DOCUMENT DETAIL ----------------------------------------------------------

    public void ApiSendDocDetail(String url, List<DocumentDetail> details)throws IOException{

        // Multi-target step one: it POSTs every document copy in one JSON array. The dispositions
        // that point to these copies are sent only after this call answers 200.
        Gson gson = new Gson();
        String json = gson.toJson(details);
        RequestBody body = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url(url)
                .header("authentication",tokenfix)
                .post(body)
                .build();

        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                Tools.runOnUiThread(CreateDisposisiFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                response.close(); // only the code is read
                Tools.runOnUiThread(CreateDisposisiFrag.this, new Runnable() {
                    @Override
                    public void run() {

                        if(response.code() == 200){

                            try {
                                // infoList was filled in the same loop as detailList, so each
                                // disposition's IdParentDoc matches a copy that has just been
                                // stored.
                                ApiSendDisposisiList(infolistUrl,infoList);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }else{
                            mProgress.dismiss();
                            Toast.makeText(getActivity(),"Gagal Kirim",Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });

    }

    //--------------------------------------- API DISPOSISI LIST KALAU TUJUAN LEBIH DARI 1 ---------------------------------------------

    public void ApiSendDisposisiList(String url, List<DisposisiInfo> details)throws IOException{

        // Multi-target step two: it POSTs all dispositions as one JSON array, then marks the
        // earlier disposition exactly as the single-target path does.
        Gson gson = new Gson();
        String json = gson.toJson(details);
        RequestBody body = RequestBody.create(JSON,json);

        Request request = new Request.Builder()
                .url(url)
                .header("authentication",tokenfix)
                .post(body)
                .build();

        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d("rusak",e.toString());
                call.cancel();
                Tools.runOnUiThread(CreateDisposisiFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                response.close(); // only the code is read
                Tools.runOnUiThread(CreateDisposisiFrag.this, new Runnable() {
                    @Override
                    public void run() {

                        if(response.code() == 200){

                            DisposisiInfo disposisiInfo = new DisposisiInfo();
                            // This uses the same choice of id as ApiSendDisposisi, so both paths
                            // end by marking the same earlier disposition.
                            if(keySesditjen != null){
                                disposisiInfo.IdDisposisi = disposisiLama.IdDisposisi;
                                disposisiInfo.Status = 1;
                            }else{
                                disposisiInfo.IdDisposisi = docDetail.IdDisposisi;
                                disposisiInfo.Status = 1;
                            }

                            try {
                                ApiSendStatusDisp(statusDispUrl,disposisiInfo);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }else{
                            mProgress.dismiss();
                            Toast.makeText(getActivity(),"Gagal Kirim",Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });
    }

    //------------------ API SEND STATUS DISPOSISI ---------------------------------

    public void ApiSendStatusDisp(String url, DisposisiInfo disposisi)throws IOException {

        // Last step of both paths: it PUTs the earlier disposition's new status. On a 200 it
        // closes the dialog and opens ProcessAct with "from" set to "disposisi" and the stat
        // chosen in sendInbox.
        Gson gson = new Gson();
        String json = gson.toJson(disposisi);
        RequestBody body = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url(url)
                .header("authentication", tokenfix)
                .put(body)
                .build();

        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                Tools.runOnUiThread(CreateDisposisiFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                response.close(); // only the code is read
                Tools.runOnUiThread(CreateDisposisiFrag.this, new Runnable() {
                    @Override
                    public void run() {

                        if(response.code() == 200){

                            mProgress.dismiss();
                            Intent intent = new Intent(getActivity(),ProcessAct.class);
                            intent.putExtra("from","disposisi");
                            // stat carries the role-based flow status (10, 12 or 14, or 0 if no
                            // role matched on the first send) to the next screen.
                            intent.putExtra("stat",stat);
                            startActivity(intent);

                        }else{
                            mProgress.dismiss();
                            Toast.makeText(getActivity(),"Gagal Kirim",Toast.LENGTH_LONG).show();
                        }

                   }
                });
            }
        });

    }

    /**
     * Clear wipes only the signature pad; the typed instruction and the ticked targets stay. Send
     * runs sendInbox.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.btnClear:
                signaturePad.clear();
                break;
            case R.id.btnSend:
                sendInbox();
                break;
        }
    }
}
