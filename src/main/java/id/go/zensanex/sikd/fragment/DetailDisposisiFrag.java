/*
 * Shows one disposition, read as JSON from the "disdocdetail" key of the "skid" preferences. It
 * reformats the dates, chooses whether the instruction appears as text or as an image, and fills
 * in the origin and target labels. The button starts one of two chains of asynchronous requests,
 * depending on documentDetail.StatusAlur. For 14, a status PUT is followed by a flow PUT, then
 * ProcessAct opens. Otherwise the roles and then the uraian are fetched, stored in preferences,
 * and CreateDisposisiAct opens. The URLs come from the FileUrl.xml asset parsed in onCreateView,
 * and every callback returns to the UI thread through Tools.runOnUiThread before it touches views
 * or preferences.
 */
package id.go.zensanex.sikd.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.go.zensanex.sikd.R;
import id.go.zensanex.sikd.activity.CreateDisposisiAct;
import id.go.zensanex.sikd.activity.ProcessAct;
import id.go.zensanex.sikd.model.DisDocInfo;
import id.go.zensanex.sikd.model.DisposisiInfo;
import id.go.zensanex.sikd.model.DocumentDetail;
import id.go.zensanex.sikd.model.Roles;
import id.go.zensanex.sikd.model.Uraian;
import id.go.zensanex.sikd.utils.OkHttp;
import id.go.zensanex.sikd.utils.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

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

public class DetailDisposisiFrag extends Fragment implements View.OnClickListener {

    private TextView txtAsalSurat, txtNomorBuku, txtSifat, txtTanggalSurat, txtNomorSurat, txtIsiSurat,
            txtTanggalTerima, txtInstruksi, txtAsalDisposisi, txtTujuanDisposisi, txtSignerDate,
            txtSignerDate1, parafLayout;
    private ImageView imgInstruksi, signerImage;
    private Button btnDisposisi;
    private ProgressDialog mProgress;
    /**
     * All of these except jabatanTujuan and jsonRoleDatas are filled from the "skid" preferences
     * in onCreateView, and stay null when a key is absent.
     */
    private String jsonDocDetail, roleUser, uraian, listTujuan, jabatanTujuan, jsonRoleDatas, emailUser,
            tokenfix;
    private String[] namesList;
    /**
     * Starts as an empty DisDocInfo and is replaced only when "disdocdetail" holds JSON.
     */
    DisDocInfo docDetail = new DisDocInfo();
    /**
     * Replaced on the network thread by ApiGetRoles, then serialised again on the UI thread and
     * stored under "roledatas".
     */
    List<Roles> rolesList = new ArrayList<>();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String uraianUrl, rolesUrl, statusAlurUrl, statusDispUrl;
    /**
     * Holds the HTTP code of the most recent roles or uraian response, set inside the UI-thread
     * runnables.
     */
    int respons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_disposisi, container, false);
        mProgress = new ProgressDialog(getContext());
        mProgress.setTitle("Processing");
        mProgress.setMessage("Please wait...");
        mProgress.setCancelable(false);
        mProgress.setIndeterminate(true);

        txtAsalSurat = (TextView) view.findViewById(R.id.txtAsalSurat);
        txtNomorBuku = (TextView) view.findViewById(R.id.txtNomorBuku);
        txtSifat = (TextView) view.findViewById(R.id.txtSifat);
        txtTanggalSurat = (TextView) view.findViewById(R.id.txtTanggalSurat);
        txtNomorSurat = (TextView) view.findViewById(R.id.txtNomorSurat);
        txtIsiSurat = (TextView) view.findViewById(R.id.txtIsiSurat);
        txtTanggalTerima = (TextView) view.findViewById(R.id.txtTanggalTerima);
        txtInstruksi = (TextView) view.findViewById(R.id.txtInstruksi);
        imgInstruksi = (ImageView) view.findViewById(R.id.imgInstruksi);
        signerImage = (ImageView) view.findViewById(R.id.signerImage);
        txtAsalDisposisi = (TextView) view.findViewById(R.id.txtAsalDisposisi);
        txtTujuanDisposisi = (TextView) view.findViewById(R.id.txtTujuanDisposisi);
        parafLayout = (TextView) view.findViewById(R.id.parafLayout);
        txtSignerDate = (TextView) view.findViewById(R.id.txtSignerDate);
        txtSignerDate1 = (TextView) view.findViewById(R.id.txtSignerDate1);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("skid",
                Context.MODE_PRIVATE);
        jsonDocDetail = sharedPreferences.getString("disdocdetail", null);
        roleUser = sharedPreferences.getString("role", null);
        emailUser = sharedPreferences.getString("emailuser", null);
        uraian = sharedPreferences.getString("uraianroles", null);
        listTujuan = sharedPreferences.getString("listtujuan", null);
        tokenfix = sharedPreferences.getString("tokenfix", null);

        if (uraian != null){
            // The uraian string is split on '/', and only its first segment is used later, to
            // derive the origin name.
            namesList = uraian.split("/");
        }

        if (listTujuan != null){
            Uraian tujuan = new Gson().fromJson(listTujuan, Uraian.class);
            jabatanTujuan = tujuan.jabatanTujuan;
        }

        if (jsonDocDetail != null){
            docDetail = new Gson().fromJson(jsonDocDetail, DisDocInfo.class);

            // The first ten characters are expected in a year-month-day layout: characters 0-3 are
            // the year, 5-6 the month and 8-9 the day. "YYYY-MM-DD..." therefore becomes
            // "DD-MM-YYYY". A string shorter than ten characters makes substring throw.
            String tDoc = docDetail.documentDetail.TglDoc.substring(8, 10) + "-"
                    + docDetail.documentDetail.TglDoc.substring(5, 7) + "-"
                    + docDetail.documentDetail.TglDoc.substring(0, 4);
            String tTerima = docDetail.documentDetail.TglTerimaDoc.substring(8, 10) + "-"
                    + docDetail.documentDetail.TglTerimaDoc.substring(5, 7) + "-"
                    + docDetail.documentDetail.TglTerimaDoc.substring(0, 4);
            String signDate = docDetail.SignerDate.substring(8, 10) + "-"
                    + docDetail.SignerDate.substring(5, 7) + "-"
                    + docDetail.SignerDate.substring(0, 4);
            // SignerImage is Base64 text. decodeByteArray returns null when the bytes are not an
            // image, and setImageBitmap(null) then leaves the view empty.
            byte[] decodedString = Base64.decode(docDetail.SignerImage, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            txtAsalSurat.setText(docDetail.documentDetail.AsalDoc);
            txtIsiSurat.setText(docDetail.documentDetail.IsiDoc);
            txtNomorBuku.setText("" + docDetail.documentDetail.NoBagianDoc);
            txtNomorSurat.setText(docDetail.documentDetail.NomorDoc);
            txtSifat.setText(docDetail.documentDetail.SifatDoc);
            txtTanggalSurat.setText(tDoc);
            txtTanggalTerima.setText(tTerima);

            // An instruction longer than 100 characters with no space is treated as non-text. The
            // text, the paraf label and the second date are hidden, and the signer bitmap goes
            // into imgInstruksi. Any other instruction is shown as text, and the bitmap goes into
            // signerImage.
            if (docDetail.Instruksi.length() > 100 && !docDetail.Instruksi.contains(" ")) {
                txtSignerDate.setText(signDate);
                txtSignerDate1.setVisibility(View.GONE);
                txtInstruksi.setVisibility(View.GONE);
                parafLayout.setVisibility(View.GONE);
                imgInstruksi.setImageBitmap(bitmap);
                signerImage.setVisibility(View.GONE);
            } else {
                txtSignerDate1.setText(signDate);
                txtSignerDate.setVisibility(View.GONE);
                txtInstruksi.setText(docDetail.Instruksi);
                signerImage.setImageBitmap(bitmap);
                imgInstruksi.setVisibility(View.GONE);
            }

            // substring(1) drops the first character of the first '/' segment, and that segment's
            // new first letter picks the rename. For example, "xDirektur Umum" becomes "Direktur
            // Umum", then "Direktorat Umum", and is shown as "DIREKTORAT UMUM". "xKepala Bagian"
            // becomes " Bagian", keeping its leading space.
            String namaDivisi = namesList[0].substring(1);
            String asal;
            if (namaDivisi.substring(0, 1).equalsIgnoreCase("D")){
                asal = namaDivisi.replace("Direktur", "Direktorat");
            } else if (namaDivisi.substring(0, 1).equalsIgnoreCase("S")) {
                asal = namaDivisi.replace("Sekretaris", "Sekretariat");
            } else {
                asal = namaDivisi.replace("Kepala", "");
            }

            // Flag 0 shows a fixed origin and a blank target. Flag 2 shows a different fixed
            // origin with jabatanTujuan. Every other value uses the origin derived from namesList.
            if (docDetail.Flag == 0){
                txtAsalDisposisi.setText("SEKRETARIAT DITJEN PEMBERDAYAAN SOSIAL");
                txtTujuanDisposisi.setText(" ");
            } else if (docDetail.Flag == 2) {
                txtAsalDisposisi.setText("DIREKTORAT JENDERAL PEMBERDAYAAN SOSIAL");
                txtTujuanDisposisi.setText(jabatanTujuan);
            } else {
                txtAsalDisposisi.setText(asal.toUpperCase());
                txtTujuanDisposisi.setText(jabatanTujuan);
            }
        }

        btnDisposisi = (Button) view.findViewById(R.id.btnDisposisi);
        btnDisposisi.setOnClickListener(this);
        // The value 14 used here for the label is the same value that onClick checks to choose the
        // accept chain.
        if (docDetail.documentDetail.StatusAlur == 14){
            btnDisposisi.setText("TERIMA DISPOSISI");
        }

        // read the service URLs from the bundled asset
        try (InputStream is = getActivity().getAssets().open("FileUrl.xml")) {

            // Every DetailDisposisiFrag element found overwrites the four URLs, so the last one
            // wins. If any exception occurs, it is printed and the URLs not yet read stay null.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("DetailDisposisiFrag");

            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) nNode;
                    uraianUrl = getValue("uraianUrl", element);
                    rolesUrl = getValue("rolesUrl", element);
                    statusDispUrl = getValue("statusDispUrl", element);
                    statusAlurUrl = getValue("statusAlurUrl", element);
                }
            }
        } catch (Exception e) {e.printStackTrace();}
        return view;
    }

    /**
     * Returns the value of the first child node of the first descendant with this tag.
     * NodeList.item returns null when the tag is absent, so a missing tag throws here, and the
     * catch in onCreateView handles it.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0).getNodeValue();
    }

    @Override
    public void onClick(View v) {
        // Each chain dismisses the dialog in its last response handler, on a non-200 code or with
        // no answer.
        mProgress.show();
        // Accept path: only IdDisposisi and Status 1 are sent, and ApiSendStatusDisp continues the
        // chain on success.
        if (docDetail.documentDetail.StatusAlur == 14){
            DisposisiInfo disposisi = new DisposisiInfo();
            disposisi.IdDisposisi = docDetail.IdDisposisi;
            disposisi.Status = 1;
            try {
                ApiSendStatusDisp(statusDispUrl, disposisi);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            try {
                ApiGetRoles(rolesUrl, roleUser);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void ApiGetRoles(String url, String role) throws IOException {
        // The role is appended directly to the base URL, and the stored token travels in the
        // "authentication" header.
        Request request = new Request.Builder().url(url + role)
                .header("authentication", tokenfix)
                .get().build();
        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                // Connection failures hand the shared dialog and the exception to Tools.failure,
                // run on the UI thread, because this callback runs on an OkHttp thread.
                Tools.runOnUiThread(DetailDisposisiFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body is parsed only on a 200 code; any other code leaves rolesList as it
                // was.
                if (response.code()==200){
                    String responStr = response.body().string();
                    Gson gson = new Gson();
                    Type listRole = new TypeToken<List<Roles>>(){}.getType();
                    rolesList = gson.fromJson(responStr, listRole);
                }

                // code() can still be read after close because it is not part of the body.
                response.close();
                Tools.runOnUiThread(DetailDisposisiFrag.this, new Runnable() {
                    public void run() {
                        respons = response.code();
                        if(respons == 200){
                            Gson gson = new Gson();
                            jsonRoleDatas = gson.toJson(rolesList);
                            SharedPreferences sharedPreferences = getContext().getSharedPreferences("skid",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("roledatas", jsonRoleDatas);
                            // commit writes synchronously, so "roledatas" is stored before the
                            // next request is even made.
                            editor.commit();

                            try {
                                // Second step of the chain. The dialog stays up until
                                // ApiGetUraian's handler dismisses it.
                                ApiGetUraian(uraianUrl, roleUser);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }else {
                            mProgress.dismiss();
                            Toast.makeText(getContext(), "Error: " + respons,
                                            Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    public void ApiGetUraian(String url, String role) throws IOException {
        Request request = new Request.Builder().url(url + role)
                .header("authentication", tokenfix)
                .get().build();
        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                Tools.runOnUiThread(DetailDisposisiFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body is parsed only on a 200 code, since an error page need not be JSON.
                String responStr = response.body().string();
                Gson gson = new Gson();
                // On a non-200 code an empty Roles is used, and the uraian it yields is never
                // stored, because the write below runs only on 200.
                Roles roles = response.code() == 200 ? gson.fromJson(responStr, Roles.class) : new Roles();
                final String uraian = roles.Uraian;

                Tools.runOnUiThread(DetailDisposisiFrag.this, new Runnable() {
                    public void run() {
                        respons = response.code();
                        if(respons == 200){
                            SharedPreferences sharedPreferences = getContext().getSharedPreferences("skid",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // This is stored under "uraianroles2", separate from the "uraianroles"
                            // key read in onCreateView, so the screen's own origin label is not
                            // affected.
                            editor.putString("uraianroles2", uraian);
                            editor.commit();

                            Intent intent = new Intent(getContext(), CreateDisposisiAct.class);
                            startActivity(intent);
                            mProgress.dismiss();
                        }else {
                            mProgress.dismiss();
                            Toast.makeText(getContext(), "Error: " + respons,
                                            Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Sends the DisposisiInfo as a JSON PUT. On a 200 code it goes on to ApiSendStatusAlur;
     * otherwise it stops with a toast.
     */
    public void ApiSendStatusDisp(String url, DisposisiInfo disposisi) throws IOException{
        Gson gson = new Gson();
        String data = gson.toJson(disposisi);
        RequestBody body = RequestBody.create(JSON, data);

        Request request = new Request.Builder()
                .url(url)
                .header("authentication", tokenfix)
                .put(body)
                .build();

        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                Tools.runOnUiThread(DetailDisposisiFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                response.close(); // only the code is read
                Tools.runOnUiThread(DetailDisposisiFrag.this, new Runnable() {
                    @Override
                    public void run() {
                        if (response.code()==200){

                            // Only IdParentDoc and the next flow state, 15, are set, moving the
                            // document on from the 14 that enabled this path.
                            DocumentDetail doc = new DocumentDetail();
                            doc.IdParentDoc = docDetail.IdParentDoc;
                            doc.StatusAlur = 15;

                            try {
                                ApiSendStatusAlur(statusAlurUrl, doc);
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
     * Last step of the accept chain. On a 200 code it dismisses the dialog and opens ProcessAct;
     * otherwise it shows the same toast as the previous step.
     */
    public void ApiSendStatusAlur(String url, DocumentDetail doc) throws IOException{
        Gson gson = new Gson();
        String data = gson.toJson(doc);
        RequestBody body = RequestBody.create(JSON, data);

        Request request = new Request.Builder()
                .url(url)
                .header("authentication", tokenfix)
                .put(body)
                .build();

        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                Tools.runOnUiThread(DetailDisposisiFrag.this, Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                response.close(); // only the code is read
                Tools.runOnUiThread(DetailDisposisiFrag.this, new Runnable() {
                    @Override
                    public void run() {
                        if (response.code()==200){

                            mProgress.dismiss();
                            Intent i = new Intent(getActivity(), ProcessAct.class);
                            // The "from" extra tells ProcessAct that this screen opened it.
                            i.putExtra("from", "disposisi");
                            startActivity(i);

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
