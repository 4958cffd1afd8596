/*
 * Shows one inbox document read from the "skid" shared preferences, sets the screen up by the
 * signed-in role, and turns a drawn signature into status and disposition records sent over HTTP.
 * onCreateView reads the stored document, roles, token and signature images, sets per-role
 * defaults in sendDetail and disposisi, and loads endpoint URLs from the FileUrl.xml asset. Send
 * runs sendInbox, which PUTs the status and then, from the callback, posts either one disposition
 * or per-target copies with their dispositions. The disposition button instead chains three GETs
 * that cache data in preferences before opening CreateDisposisiAct. Each step starts the next only
 * on HTTP 200.
 */
package id.go.zensanex.sikd.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.go.zensanex.sikd.R;
import id.go.zensanex.sikd.activity.CreateDisposisiAct;
import id.go.zensanex.sikd.activity.ProcessAct;
import id.go.zensanex.sikd.adapter.AdapterListTujuan;
import id.go.zensanex.sikd.helper.LineItemDecoration;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles the clear, send and disposition clicks itself. Its fields carry state between
 * onCreateView, sendInbox and the asynchronous request callbacks, and most callback writes happen
 * inside Runnables posted to the UI thread.
 */
public class DetailInboxFrag extends Fragment implements View.OnClickListener {
    /**
     * Document being shown, parsed from "docdetail"; it stays an empty instance if that key is
     * absent. Its IdParentDoc and NoIndexDoc steer what the sends contain.
     */
    DocumentDetail docDetail = new DocumentDetail();
    /**
     * Single disposition: onCreateView sets its target and level by role, sendInbox fills in the
     * rest, and ApiSendDisposisi posts it when at most one target is checked.
     */
    DisposisiInfo disposisi = new DisposisiInfo();
    /**
     * Body of the status PUT. Its StatusAlur comes from the role branch in onCreateView unless
     * sendInbox overrides it with 10 for dirjen or 9 for several targets.
     */
    DocumentDetail sendDetail = new DocumentDetail();

    /**
     * Per-target document copies and dispositions built by sendInbox when more than one target is
     * checked; each send builds them anew.
     */
    List<DocumentDetail> detailList = new ArrayList<>();
    /**
     * Roles from the "roledatas" preference, listed as checkable targets by initCheckbox; empty
     * when that key is absent.
     */
    List<Roles> items = new ArrayList<>();
    /**
     * Roles fetched by ApiGetRoles; written back to "roledatas" as JSON on a 200 reply.
     */
    List<Roles> rolesList = new ArrayList<>();
    /**
     * Roles currently checked in the target list: a click adds one, an unclick removes one. Its
     * size decides between the single and the multi-target send path, both in sendInbox and again
     * in ApiSendStatusAlur.
     */
    List<Roles> tujuanList = new ArrayList<>();
    /**
     * Dispositions that match detailList by index, each linked to its copy through the shared
     * IdParentDoc.
     */
    List<DisposisiInfo> infoList = new ArrayList<>();

    private RecyclerView recyclerView;
    /**
     * Content type for every JSON body sent by the PUT and POST helpers below.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private AdapterListTujuan mAdapter;
    private SignaturePad signaturePad;
    private TextView txtAsalSurat, txtNomorBuku, txtSifat, txtTanggalSurat, txtNomorSurat, txtIsiSurat;
    private TextView txtTanggalTerima, txtJudul, txtAsalDisposisi, txtRole, txtParaf2;
    private Button btnClear, btnEdit, btnDelete, btnSend, btnDisposisi;
    private ImageView imgSigner1, imgSigner2;
    private EditText EdTxtInstruksi;
    private LinearLayout parafLayout, roleLayout;

    private String tujuanInbox;
    private String jsonDocDetail;
    private String jsonRoleDatas;
    private String roleUser;
    private String emailUser;
    private String tokenfix;
    /**
     * Base64 signature images from preferences, decoded into imgSigner1 and imgSigner2 for the
     * dirjen and sesditjen views.
     */
    private String image1;
    private String image2;
    /**
     * Endpoint URLs read from FileUrl.xml; they stay null if that parse fails. The GET helpers
     * append a role or id directly onto them, with no separator.
     */
    private String uraianUrl;
    private String rolesUrl;
    private String disposisiLamaUrl;
    private String statusAlurUrl;
    private String disposisiUrl;
    private String doclistUrl;
    private String infolistUrl;

    private ProgressDialog mProgress;

    /**
     * Last HTTP code seen by a UI-thread callback in the GET chain.
     */
    int respons;

    /**
     * Builds the view and all the state the buttons rely on, so it runs before any click can reach
     * sendInbox or the API helpers. roleUser and tokenfix are used without null checks, so the
     * "role" and "tokenfix" preferences must be set before this fragment is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_inbox, container, false);
        // One dialog is shared by every request chain. It is not cancelable, so the user waits
        // until some step dismisses it.
        mProgress=new ProgressDialog(getContext());
        mProgress.setTitle("Processing");
        mProgress.setMessage("Please wait...");
        mProgress.setCancelable(false);
        mProgress.setIndeterminate(true);
        // Every getString below returns null when the key is absent.
        SharedPreferences pref = view.getContext().getSharedPreferences("skid", Context.MODE_PRIVATE);

        jsonDocDetail = pref.getString("docdetail", null);
        jsonRoleDatas = pref.getString("roledatas", null);
        roleUser = pref.getString("role", null);
        emailUser = pref.getString("emailuser", null);
        tokenfix = pref.getString("tokenfix", null);
        image1 = pref.getString("image1",null);
        image2 = pref.getString("image2",null);

        txtAsalSurat = (TextView) view.findViewById(R.id.txtAsalSurat);
        txtRole = (TextView) view.findViewById(R.id.txtRole);
        txtRole.setVisibility(View.GONE);
        txtNomorBuku = (TextView) view.findViewById(R.id.txtNomorBuku);
        txtSifat = (TextView) view.findViewById(R.id.txtSifat);
        txtTanggalSurat = (TextView) view.findViewById(R.id.txtTanggalSurat);
        txtNomorSurat = (TextView) view.findViewById(R.id.txtNomorSurat);
        txtIsiSurat = (TextView) view.findViewById(R.id.txtIsiSurat);
        txtTanggalTerima = (TextView) view.findViewById(R.id.txtTanggalTerima);
        txtJudul = (TextView) view.findViewById(R.id.txtJudul);
        txtAsalDisposisi = (TextView) view.findViewById(R.id.txtAsalDisposisi);
        txtParaf2 = (TextView) view.findViewById(R.id.parafLayout2);
        txtParaf2.setVisibility(View.GONE);

        imgSigner1 = (ImageView) view.findViewById(R.id.signerImage1);
        imgSigner1.setVisibility(View.GONE);
        imgSigner2 = (ImageView) view.findViewById(R.id.signerImage2);
        imgSigner2.setVisibility(View.GONE);

        if(jsonDocDetail != null) {
            docDetail = new Gson().fromJson(jsonDocDetail,DocumentDetail.class);
            // Reorders a date string that begins with year-month-day, e.g. "YYYY-MM-DD..." becomes
            // "DD-MM-YYYY". The string needs at least ten characters or substring throws.
            String tglDoc = docDetail.TglDoc.substring(8,10) + "-" + docDetail.TglDoc.substring(5,7) + "-" + docDetail.TglDoc.substring(0,4);
            String tglTerima = docDetail.TglTerimaDoc.substring(8,10) + "-" + docDetail.TglTerimaDoc.substring(5,7) + "-" + docDetail.TglTerimaDoc.substring(0,4);
            txtAsalSurat.setText(docDetail.AsalDoc);
            txtIsiSurat.setText(docDetail.IsiDoc);
            txtNomorBuku.setText(""+docDetail.NoBagianDoc);
            txtNomorSurat.setText(docDetail.NomorDoc);
            txtSifat.setText(docDetail.SifatDoc);
            txtTanggalSurat.setText(tglDoc);
            txtTanggalTerima.setText(tglTerima);
            // Testing NoIndexDoc for zero is the same switch that later picks kasubagtu's
            // StatusAlur (10 or 6) and the disposition Flag (0 or 1).
            if(docDetail.NoIndexDoc == 0 ) {
                txtAsalDisposisi.setText("SEKRETARIAT DITJEN PEMBERDAYAAN SOSIAL");
            }else{
                txtAsalDisposisi.setText("DIREKTORAT JENDERAL PEMBERDAYAAN SOSIAL");
            }
        }

        if(jsonRoleDatas != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<Roles> type, so Gson builds
            // Roles objects rather than maps.
            Type type = new TypeToken<List<Roles>>() {
            }.getType();
            items = gson.fromJson(jsonRoleDatas, type);
        }
        parafLayout = (LinearLayout)view.findViewById(R.id.parafLayout);
        roleLayout = (LinearLayout)view.findViewById(R.id.roleLayout);

        EdTxtInstruksi = (EditText)view.findViewById(R.id.EdTxtInstruksi);
        signaturePad = (SignaturePad) view.findViewById(R.id.signaturePad);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.GONE);
        EdTxtInstruksi.setVisibility(View.GONE);

        btnClear = (Button)view.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(this);

        btnEdit = (Button)view.findViewById(R.id.btnEdit);
        btnEdit.setVisibility(View.GONE);


        btnDelete = (Button)view.findViewById(R.id.btnDelete);
        btnDelete.setVisibility(View.GONE);


        btnSend = (Button)view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);

        btnDisposisi = (Button)view.findViewById(R.id.btnDisposisi);
        btnDisposisi.setVisibility(View.GONE);

        // Needs roleUser to be at least four characters long. Only the first four characters are
        // compared for staff roles, so any role beginning with "staf" in any letter case takes
        // that branch.
        final String tipeRole = roleUser.substring(0,4);
        // The checks run in order and the first match wins. A role that matches none keeps the
        // hidden buttons and sendDetail's default StatusAlur.
        if(roleUser.equalsIgnoreCase("dirjen")) {
            txtJudul.setText("Instruksi");
            // setBackground exists only from API 16 (Jelly Bean), so older devices use the
            // deprecated setBackgroundDrawable for the same drawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                parafLayout.setBackgroundDrawable( ContextCompat.getDrawable(getContext(), R.drawable.edit_text_retangle));
                roleLayout.setBackgroundDrawable( ContextCompat.getDrawable(getContext(), R.drawable.edit_text_retangle));
            } else {
                parafLayout.setBackground( ContextCompat.getDrawable(getContext(), R.drawable.edit_text_retangle));
                roleLayout.setBackground( ContextCompat.getDrawable(getContext(), R.drawable.edit_text_retangle));
            }
            txtRole.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            txtParaf2.setVisibility(View.VISIBLE);
            if(image1!=null){
                // An image that does not decode gives a null bitmap, which leaves the view empty.
                byte[] decodedBytes= Base64.decode(image1,Base64.DEFAULT);
                Bitmap imageSign = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                imgSigner1.setVisibility(View.VISIBLE);
                imgSigner1.setImageBitmap(imageSign);
            }
            if(image2!=null){
                byte[] decodedBytes= Base64.decode(image2,Base64.DEFAULT);
                Bitmap imageSign = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                imgSigner2.setVisibility(View.VISIBLE);
                imgSigner2.setImageBitmap(imageSign);
            }
            // The layout manager is set before initCheckbox attaches the adapter. Only this branch
            // creates the adapter, so only dirjen can fill tujuanList.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new LineItemDecoration(getContext(), LinearLayout.VERTICAL));
            recyclerView.setHasFixedSize(true);
            initCheckbox();
            EdTxtInstruksi.setVisibility(View.GONE);

            // Converts 200 dp to pixels for the current screen; for example, a density of 2.0
            // gives 400 px. The cast drops any fraction.
            int heightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
            ViewGroup.LayoutParams lp = signaturePad.getLayoutParams();
            lp.height = heightInPx;
            signaturePad.setLayoutParams(lp);
        }else if (tipeRole.equalsIgnoreCase("staf")) {
            btnEdit.setVisibility(View.VISIBLE);
            btnEdit.setOnClickListener(this);

            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(this);

            // Staff send status 4 with kasubagtu as the target, but ApiSendStatusAlur ends the
            // staff path right after the PUT, so this disposition is not posted.
            sendDetail.StatusAlur = 4;
            disposisi.TujuanDisposisi = "kasubagtu";
        }else if(roleUser.equalsIgnoreCase("kasubagtu")) {

            // Status 10 for a document whose NoIndexDoc is zero, 6 otherwise.
            if(docDetail.NoIndexDoc == 0 ) {
                sendDetail.StatusAlur = 10;
            }else{
                sendDetail.StatusAlur = 6;
            }
            disposisi.LevelDisposisi = "1";
            disposisi.TujuanDisposisi = "sesditjen";
        }else if(roleUser.equalsIgnoreCase("sesditjen")) {
            // sesditjen sends status 8 with dirjen as the target, and also gets the disposition
            // button and both earlier signatures.
            sendDetail.StatusAlur = 8;
            disposisi.LevelDisposisi = "1";
            disposisi.TujuanDisposisi = "dirjen";

            btnDisposisi.setVisibility(View.VISIBLE);
            btnDisposisi.setOnClickListener(this);
            txtParaf2.setVisibility(View.VISIBLE);
            txtParaf2.setText("Paraf Kasubag TU");
            if(image1!=null){
                byte[] decodedBytes= Base64.decode(image1,Base64.DEFAULT);
                Bitmap imageSign = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                imgSigner1.setVisibility(View.VISIBLE);
                imgSigner1.setImageBitmap(imageSign);
            }
            if(image2!=null){
                byte[] decodedBytes= Base64.decode(image2,Base64.DEFAULT);
                Bitmap imageSign = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                imgSigner2.setVisibility(View.VISIBLE);
                imgSigner2.setImageBitmap(imageSign);
            }
        }

        // All three callbacks are empty; sendInbox asks signaturePad.isEmpty() directly instead of
        // tracking these events.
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

        // try-with-resources closes the asset stream. Any failure, including a missing tag inside
        // getValue, is only printed and leaves the URL fields null. If several DetailInboxFrag
        // elements exist, the last one's values win.
        try (InputStream inputStream = getActivity().getAssets().open("FileUrl.xml")) {

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(inputStream);

            // normalize merges adjacent text nodes, so getValue finds each value as a single first
            // child.
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("DetailInboxFrag");
            for (int index=0; index<nList.getLength(); index++) {
                Node nNode = nList.item(index);
                if(nNode.getNodeType() == Node.ELEMENT_NODE){
                    Element element= (Element) nNode;
                    statusAlurUrl = getValue("statusAlurUrl", element);
                    disposisiUrl = getValue("disposisiUrl", element);
                    uraianUrl = getValue("uraianUrl", element);
                    rolesUrl = getValue("rolesUrl", element);
                    infolistUrl = getValue("infolistUrl", element);
                    doclistUrl = getValue("doclistUrl", element);
                    disposisiLamaUrl = getValue("disposisiLamaUrl", element);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Returns the text of the first child of the first element named tag under element. It throws
     * a NullPointerException when the tag is absent or has no children, and the caller's catch
     * absorbs it.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0).getNodeValue();
    }

    private void initCheckbox() {
        mAdapter = new AdapterListTujuan(getContext(), items );
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(new AdapterListTujuan.OnClickListener() {
            @Override
            public void onItemClick(View view, Roles roles, int pos) {
                // The role is looked up by position through the adapter rather than taken from the
                // roles argument.
                Roles role = mAdapter.getItem(pos);
                tujuanInbox=role.NamaRoles;
                tujuanList.add(role);
            }
            @Override
            public void onItemUnclick(View view, Roles roles, int pos) {
                Roles role = mAdapter.getItem(pos);
                // List.remove drops the first element equal to role, so removal depends on how
                // Roles defines equality.
                tujuanList.remove(role);
            }
            @Override
            public void onItemLongClick(View view, Roles obj, int pos) {
            }
        });
    }

    /**
     * Requires a drawn signature. It encodes the signature, stamps the time, fills the records for
     * the chosen path and starts the chain with the status PUT; everything after that runs in
     * callbacks.
     */
    private void sendInbox()  {
        if (signaturePad.isEmpty()) {
            Toast.makeText(getActivity(), "Silahkan Tanda Tangan Terlebih Dahulu", Toast.LENGTH_SHORT).show();
        }else {
            Bitmap bitmap = signaturePad.getSignatureBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 50, then encodes Base64 with DEFAULT flags, which
            // wraps the text with line breaks. The same string goes into SignerImage and, for
            // dirjen, into Instruksi.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imageBytes = baos.toByteArray();

            final String encodedImage = Base64.encodeToString(imageBytes,Base64.DEFAULT);
            final long timeStamp = System.currentTimeMillis();
            final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            String dateTimeStamp = f.format(new Date(timeStamp));
            // Keeps the date (characters 0 to 9), a literal T and the time (11 to 18), dropping
            // the milliseconds and zone offset. "yyyy-MM-ddTHH:mm:ss.SSS+zone" becomes
            // "yyyy-MM-ddTHH:mm:ss" in device local time.
            final String resultDate = dateTimeStamp.substring(0,10) + "T" + dateTimeStamp.substring(11,19);

            // With more than one checked target, each target gets its own copy of the document and
            // its own disposition. One target or none uses the shared disposisi object.
            if(tujuanList.size() > 1) {

                // Cleared first so a second press does not resend entries from an earlier attempt.
                detailList.clear();
                infoList.clear();
                for (int i = 0; i < tujuanList.size(); i++) {
                    DocumentDetail newDoc = new DocumentDetail();
                    DisposisiInfo info = new DisposisiInfo();

                    // Each copy gets a fresh IdParentDoc; IdDocDetail and the other fields are
                    // copied from the shown document.
                    newDoc.IdParentDoc = UUID.randomUUID().toString();
                    newDoc.IdDocDetail = docDetail.IdDocDetail;
                    newDoc.IsiDoc = docDetail.IsiDoc;
                    newDoc.KeteranganDoc = docDetail.KeteranganDoc;
                    newDoc.NoBagianDoc = docDetail.NoBagianDoc;
                    newDoc.NoIndexDoc = docDetail.NoIndexDoc;
                    newDoc.NomorDoc = docDetail.NomorDoc;
                    newDoc.SifatDoc = docDetail.SifatDoc;
                    newDoc.TglDoc = docDetail.TglDoc;
                    newDoc.TglTerimaDoc = docDetail.TglTerimaDoc;
                    newDoc.TipeDoc = docDetail.TipeDoc;
                    newDoc.AsalDoc = docDetail.AsalDoc;
                    // Each copy starts at status 10, while the shown document itself is moved to 9
                    // below.
                    newDoc.StatusAlur = 10;

                    info.AsalDisposisi = roleUser;
                    info.TujuanDisposisi = tujuanList.get(i).NamaRoles;
                    info.IdDisposisi = UUID.randomUUID().toString();
                    info.SignerUser = emailUser;
                    info.SignerImage = encodedImage;
                    info.SignerDate = resultDate;
                    info.IdParentDoc = newDoc.IdParentDoc;
                    info.IdDocDetail = newDoc.IdDocDetail;
                    // Instruksi carries the same encoded signature as SignerImage.
                    info.Instruksi = encodedImage;
                    info.LevelDisposisi = "1";
                    info.Status = 0;
                    if(docDetail.NoIndexDoc == 0 ) {
                        info.Flag = 0;
                    }else{
                        info.Flag = 1;
                    }

                    detailList.add(newDoc);
                    infoList.add(info);
                }
                // Only the original document's status is PUT here. The copies and their
                // dispositions are posted from ApiSendStatusAlur's callback once this PUT returns
                // 200.
                sendDetail.StatusAlur = 9;
                sendDetail.IdParentDoc = docDetail.IdParentDoc;
                mProgress.show();
                try {
                    ApiSendStatusAlur(statusAlurUrl,sendDetail);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                // Fills in the rest of the disposisi prepared in onCreateView. Its target and
                // level stay as the role branch set them unless dirjen overrides them below.
                sendDetail.IdParentDoc = docDetail.IdParentDoc;
                disposisi.IdParentDoc = docDetail.IdParentDoc;
                disposisi.AsalDisposisi = roleUser;
                disposisi.IdDisposisi = UUID.randomUUID().toString();
                disposisi.SignerUser = emailUser;
                disposisi.SignerImage = encodedImage;
                disposisi.SignerDate = resultDate;
                disposisi.IdDocDetail = docDetail.IdDocDetail;
                if (roleUser.equalsIgnoreCase("dirjen")) {
                    // dirjen must have checked a target here; without one nothing is sent.
                    if (tujuanList.isEmpty()) {
                        Toast.makeText(getActivity(), "Pilih Tujuan Disposisi", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The first checked target is used, and StatusAlur becomes 10, since dirjen's
                    // branch in onCreateView set no status.
                    disposisi.TujuanDisposisi = tujuanList.get(0).NamaRoles;
                    sendDetail.StatusAlur = 10;
                    disposisi.Instruksi = encodedImage;

                    disposisi.LevelDisposisi = "1";
                } else {
                    // Other roles send a fixed instruction text instead of the signature.
                    disposisi.Instruksi = "Tidak Ada";
                }
                if (docDetail.NoIndexDoc == 0) {
                    disposisi.Flag = 0;
                } else {
                    disposisi.Flag = 1;
                }
                // The dialog stays up until a later step in the chain, a non-200 code or a
                // network failure dismisses it.
                mProgress.show();
                try {
                    ApiSendStatusAlur(statusAlurUrl, sendDetail);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clear empties the pad, the disposition button starts the roles, uraian and
        // old-disposition GET chain, and send runs sendInbox.
        switch (v.getId()) {
            case R.id.btnClear:
                signaturePad.clear();
                break;
            case R.id.btnDisposisi:
                try {
                    // Starts the three-step GET chain with the dirjen role as the URL suffix.
                    ApiGetRoles(rolesUrl,"dirjen");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnSend:
                sendInbox();
                break;
        }
    }

//API ROLES
    public void ApiGetRoles(String rolesUrl, String role) throws IOException {
        Request request = new Request.Builder()
                .url(rolesUrl + role)
                .header("authentication", tokenfix)
                .get()
                .build();
        OkHttpClient client = OkHttp.generateDefaultOkHttp();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                // Cancels the call and runs Tools.failure, built from the shared dialog and the
                // error, on the UI thread.
                call.cancel();
                Tools.runOnUiThread(DetailInboxFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is parsed on the worker thread only for a 200 reply. Closing the
                // response afterwards frees it, while its status code stays readable inside the
                // Runnable.
                if(response.code() == 200) {
                    String jsonData = response.body().string();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Roles>>() {}.getType();
                    rolesList = gson.fromJson(jsonData, type);
                }
                response.close();
                Tools.runOnUiThread(DetailInboxFrag.this, new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if(respons == 200) {
                            Gson gson = new Gson();
                            String json = gson.toJson(rolesList);
                            // Replaces the "roledatas" list read in onCreateView; commit writes
                            // synchronously before the next request starts.
                            SharedPreferences.Editor editor = getContext().getSharedPreferences("skid", Context.MODE_PRIVATE).edit();
                            editor.putString("roledatas", json);
                            editor.commit();
                            try {
                                ApiGetUraian(uraianUrl,roleUser);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            mProgress.dismiss();
                            Toast.makeText(getContext(), "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Second chain step: stores the role's Uraian under "uraianroles2". The body is parsed only on
     * a 200 code, since an error page need not be JSON.
     */
    public void ApiGetUraian(String uraianUrl, String role) throws IOException {
        Request request = new Request.Builder()
                .url(uraianUrl + role)
                .header("authentication", tokenfix)
                .get()
                .build();
        OkHttpClient client = OkHttp.generateDefaultOkHttp();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                Tools.runOnUiThread(DetailInboxFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Gson gson = new Gson();
                String jsonData= response.body().string();
                // A non-200 reply yields an empty Roles, so roles.Uraian can be read without a
                // null check; the value is then unused.
                final Roles roles = response.code() == 200 ? gson.fromJson(jsonData, Roles.class) : new Roles();
                final String uraian = roles.Uraian;
                Tools.runOnUiThread(DetailInboxFrag.this, new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if(respons == 200) {
                            SharedPreferences.Editor editor = getContext().getSharedPreferences("skid", Context.MODE_PRIVATE).edit();
                            editor.putString("uraianroles2", uraian);
                            editor.commit();
                            try {
                                // The third step appends the shown document's IdParentDoc to
                                // disposisiLamaUrl.
                                ApiGetDisposisi(disposisiLamaUrl,docDetail.IdParentDoc);//get disposisi lama
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            mProgress.dismiss();
                            Toast.makeText(getContext(), "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Last GET of the disposition chain: fetches the previous disposition for idParentDoc, caches
     * it as JSON under "dispolama", then opens CreateDisposisiAct with key "dirjen" and flag 2.
     */
    public void ApiGetDisposisi(String disposisiLamaUrl, String idParentDoc) throws IOException {
        Request request = new Request.Builder()
                .url(disposisiLamaUrl + idParentDoc)
                .header("authentication", tokenfix)
                .get()
                .build();
        OkHttpClient client = OkHttp.generateDefaultOkHttp();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                Tools.runOnUiThread(DetailInboxFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Gson gson = new Gson();
                String jsonData= response.body().string();
                // Null for any other code; it is only serialized inside the 200 branch.
                final DisposisiInfo disposisiLama = response.code() == 200 ? gson.fromJson(jsonData, DisposisiInfo.class) : null;
                Tools.runOnUiThread(DetailInboxFrag.this, new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if(respons == 200) {
                            Gson gson = new Gson();
                            String json = gson.toJson(disposisiLama);
                            SharedPreferences.Editor editor = getContext().getSharedPreferences("skid", Context.MODE_PRIVATE).edit();
                            editor.putString("dispolama", json);
                            editor.commit();
                            Intent intent = new Intent(getContext(), CreateDisposisiAct.class);
                            intent.putExtra("key","dirjen");
                            intent.putExtra("flag", 2);
                            startActivity(intent);
                            // The dialog is dismissed only after the new activity has been
                            // started.
                            mProgress.dismiss();
                        }
                        else{
                            mProgress.dismiss();
                            Toast.makeText(getContext(), "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

//API SEND
    public void ApiSendStatusAlur(String docUrl, DocumentDetail doc) throws IOException {
        Gson gson = new Gson();
        String json = gson.toJson(doc);

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(docUrl)
                .header("authentication", tokenfix)
                .put(body)
                .build();
        // Each helper builds its client through OkHttp.generateDefaultOkHttp. enqueue returns at
        // once, and the outcome arrives only through the callback.
        OkHttpClient client = OkHttp.generateDefaultOkHttp();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                Tools.runOnUiThread(DetailInboxFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                response.close(); // only the code is read
                Tools.runOnUiThread(DetailInboxFrag.this, new Runnable() {
                    @Override
                    public void run() {
                        if(response.code() == 200){
                            if(!"staf".equals(roleUser.substring(0,4))) {
                                // Tests tujuanList again, so the checks must not change between
                                // pressing Send and this reply for the path to match what
                                // sendInbox built.
                                if(tujuanList.size() > 1) {
                                    try {
                                        ApiSendDocDetail(doclistUrl, detailList);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    try {
                                        ApiSendDisposisi(disposisiUrl,disposisi);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else {
                                mProgress.dismiss();
                                Intent intent = new Intent(getActivity(), ProcessAct.class);
                                intent.putExtra("from", "inbox");
                                startActivity(intent);
                            }
                        }else{
                            mProgress.dismiss();
                            Toast.makeText(getActivity(), "Gagal Kirim", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * POSTs the single disposition. On 200 it opens ProcessAct marked as coming from the inbox;
     * otherwise it shows a send-failure toast. This ends the single-target chain.
     */
    public void ApiSendDisposisi(final String disposisiUrl, DisposisiInfo disposisi) throws IOException {
        Gson gson = new Gson();
        String json = gson.toJson(disposisi);

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(disposisiUrl)
                .header("authentication", tokenfix)
                .post(body)
                .build();
        OkHttpClient client = OkHttp.generateDefaultOkHttp();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                Tools.runOnUiThread(DetailInboxFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                response.close(); // only the code is read
                Tools.runOnUiThread(DetailInboxFrag.this, new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            mProgress.dismiss();
                            Intent intent = new Intent(getActivity(), ProcessAct.class);
                            intent.putExtra("from", "inbox");
                            startActivity(intent);
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(getActivity(), "Gagal Kirim", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * POSTs the per-target copies as one JSON array. The matching dispositions are sent only after
     * this request returns 200.
     */
    public void ApiSendDocDetail(String doclistUrl, List<DocumentDetail> details) throws IOException {
        Gson gson = new Gson();
        String json = gson.toJson(details);

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(doclistUrl)
                .header("authentication", tokenfix)
                .post(body)
                .build();
        OkHttpClient client = OkHttp.generateDefaultOkHttp();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                Tools.runOnUiThread(DetailInboxFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                response.close(); // only the code is read
                Tools.runOnUiThread(DetailInboxFrag.this, new Runnable() {
                    @Override
                    public void run() {
                        if(response.code() == 200){
                            try {
                                ApiSendDisposisiList(infolistUrl,infoList);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }else{
                            mProgress.dismiss();
                            Toast.makeText(getActivity(), "Gagal Kirim", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Final step of the multi-target chain: POSTs infoList as one JSON array, then opens
     * ProcessAct on 200.
     */
    public void ApiSendDisposisiList(String infolistUrl, List<DisposisiInfo> details) throws IOException {
        Gson gson = new Gson();
        String json = gson.toJson(details);

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(infolistUrl)
                .header("authentication", tokenfix)
                .post(body)
                .build();
        OkHttpClient client = OkHttp.generateDefaultOkHttp();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                Tools.runOnUiThread(DetailInboxFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                response.close(); // only the code is read
                Tools.runOnUiThread(DetailInboxFrag.this, new Runnable() {
                    @Override
                    public void run() {
                        if(response.code() == 200){
                            mProgress.dismiss();
                            Intent intent = new Intent(getActivity(), ProcessAct.class);
                            intent.putExtra("from","inbox");
                            startActivity(intent);
                        }else{
                            mProgress.dismiss();
                            Toast.makeText(getActivity(), "Gagal Kirim", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

}
