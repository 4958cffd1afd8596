/*
 * Shows the current user's disposition list, read from the "skid" preferences under "disposisi"
 * and filtered, and lets a tap load that record's details through a chain of four requests before
 * opening DisposisiDetailAct. The drawer either reloads the list, which restarts this activity, or
 * fetches the role's inbox and opens InboxAct, or logs out by sending a device record and opening
 * LoginAct. The service URLs come from the bundled FileUrl.xml, and the token, role and user data
 * come from the same preferences. Results move between requests and screens only through "skid"
 * keys written with commit(). A single non-cancelable progress dialog covers every request, and
 * each path dismisses it when done.
 */
package id.go.zensanex.sikd.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.go.zensanex.sikd.R;
import id.go.zensanex.sikd.adapter.AdapterListDisposisi;
import id.go.zensanex.sikd.helper.LineItemDecoration;
import id.go.zensanex.sikd.model.Device;
import id.go.zensanex.sikd.model.DisDocInfo;
import id.go.zensanex.sikd.model.DocumentDetail;
import id.go.zensanex.sikd.model.DocumentMeta;
import id.go.zensanex.sikd.model.HistoryDisposisi;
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

/**
 * Also serves as the pull-to-refresh listener. onRefresh reloads the list in the same way as the
 * drawer's disposisi item.
 */
public class DisposisiAct extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    private RecyclerView recyclerView;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private AdapterListDisposisi mAdapter;
    private ProgressDialog mProgress;
    /**
     * Raw JSON list read from "disposisi" in initComponent. It is parsed into items there.
     */
    private String jsonDisposisi;
    private String tokenfix;
    /**
     * Sent as IdUser in the device record at logout.
     */
    private String userId;
    private String namaUser;
    private String emailUser;
    /**
     * Compared case-insensitively against "sesditjen", "dirjen" and "kasubagtu" to choose titles,
     * visible drawer items and the inbox id. It is also appended as-is to the disposisi URL.
     */
    private String roleUser;
    /**
     * Each URL field holds a prefix. The request methods append path segments to it directly, with
     * no separator added in front.
     */
    private String docMetaUrl;
    private String suratMasukUrl;
    private String disposisiUrl;
    private String uraianUrl;
    private String tujuanListUrl;
    private String historiUrl;
    private String deviceUrl;
    /**
     * Holds the status code of whichever response was last handled. It is written only on the UI
     * thread, inside each response's runnable.
     */
    private int respons;
    /**
     * Media type of the PUT body in ApiSendDeviceId.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Disposition records from the stored JSON. It stays null when nothing was stored.
     */
    List<DisDocInfo> items = null;
    /**
     * Each of these lists is filled on the OkHttp thread and read later in the runnable posted to
     * the UI thread.
     */
    List<DocumentDetail> detailList = null;
    List<HistoryDisposisi> listHistory = null;
    List<DisDocInfo> detailDisposisiList = null;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Zero means there has
     * been none yet.
     */
    private long exitTime = 0;
    private SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disposisi);
        // One dialog is shared by every request path. It cannot be cancelled by the user, so each
        // response or failure path must dismiss it.
        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Processing");
        mProgress.setMessage("Please wait...");
        mProgress.setCancelable(false);
        mProgress.setIndeterminate(true);
        // initComponent must run first, because initToolbar and initNavigationMenu read roleUser,
        // namaUser and emailUser, which it loads.
        initComponent();
        initToolbar();
        initNavigationMenu();

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        // The spinner cycles through these four framework colors.
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull to refresh stops spinning when the dialog of its request is dismissed.
        mProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                swipeLayout.setRefreshing(false);
            }
        });

        // URLs are loaded after the views are built. They are read only by later taps, refreshes
        // and drawer actions. If opening or parsing the asset throws, the stack trace is printed
        // and the URL fields stay null.
        try (InputStream inputStream = getAssets().open("FileUrl.xml")) {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(inputStream);
            doc.getDocumentElement().normalize();

            // Every DisposisiAct element is read. If there are several, the values of the last one
            // win.
            NodeList nodeList = doc.getElementsByTagName("DisposisiAct");
            for (int temp = 0; temp < nodeList.getLength(); temp++) {
                Node node = nodeList.item(temp);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    docMetaUrl = getValue("docMetaUrl", element);
                    suratMasukUrl = getValue("suratMasukUrl",element);
                    disposisiUrl = getValue("disposisiUrl", element);
                    uraianUrl = getValue("uraianUrl", element);
                    tujuanListUrl = getValue("tujuanListUrl", element);
                    historiUrl = getValue("historiUrl", element);
                    deviceUrl = getValue("deviceUrl", element);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first child node of the first descendant element named tag. For
     * example, <uraianUrl>X</uraianUrl> yields "X".
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0).getNodeValue();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarbar);
        ImageView toolbarText = (ImageView) toolbar.findViewById(R.id.toolbarText);
        // The toolbar image is hidden on this screen.
        toolbarText.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        Tools.setSystemBarColor(this);
        // Only the sesditjen role gets a custom toolbar text.
        if(roleUser.equalsIgnoreCase("sesditjen")){
            TextView sesditjenTxt = (TextView) findViewById(R.id.toolbartxt);
            sesditjenTxt.setText("SURAT UNTUK SESDITJEN");
        }
    }

    private void initNavigationMenu() {
        NavigationView nav_view = (NavigationView) findViewById(R.id.nav_view);
        // Marks this screen's entry as the current one in the drawer.
        nav_view.setCheckedItem(R.id.nav_disposisi);
        Menu menu = nav_view.getMenu();
        MenuItem nav_inbox = menu.findItem(R.id.nav_inbox);
        // The inbox entry starts hidden. It is shown again below for the sesditjen, dirjen and
        // kasubagtu roles.
        nav_inbox.setVisible(false);
        View header = nav_view.getHeaderView(0);
        TextView namaTxt = (TextView) header.findViewById(R.id.name);
        namaTxt.setText(namaUser);
        TextView emailTxt = (TextView) header.findViewById(R.id.email);
        emailTxt.setText(emailUser);
        if(roleUser.equalsIgnoreCase("sesditjen")){
            menu.findItem(R.id.nav_disposisi).setTitle("Surat Untuk Sesditjen");
            nav_inbox.setTitle("Surat Untuk Dirjen");
            nav_inbox.setVisible(true);
        }
        if(roleUser.equalsIgnoreCase("dirjen") || roleUser.equalsIgnoreCase("kasubagtu")){
            nav_inbox.setVisible(true);
        }
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close

        ) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // syncState after attaching the toggle makes the toolbar icon match the drawer's current
        // open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each request branch shows the dialog before the call. The dialog is dismissed
                // later, in the response or failure handling.
                switch (item.getItemId()) {
                    case R.id.nav_inbox:
                        mProgress.show();
                        // Each role maps to a fixed inbox id: dirjen 8, sesditjen 6, kasubagtu 4.
                        // The inbox entry is visible only for these three roles.
                        if(roleUser.equalsIgnoreCase("dirjen")){
                            try {
                                ApiGetSuratMasuk(suratMasukUrl,8);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if(roleUser.equalsIgnoreCase("sesditjen")){
                            try {
                                ApiGetSuratMasuk(suratMasukUrl,6);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if(roleUser.equalsIgnoreCase("kasubagtu")){
                            try {
                                ApiGetSuratMasuk(suratMasukUrl,4);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The title changes at once, before the request has answered.
                        actionBar.setTitle(item.getTitle());
                        drawer.closeDrawers();
                        break;
                    case R.id.nav_disposisi:
                        mProgress.show();
                        try {
                            // On success, ApiGetDisposisi stores the new list and restarts this
                            // activity, which then reads it in initComponent.
                            ApiGetDisposisi(disposisiUrl,roleUser);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        actionBar.setTitle(item.getTitle());
                        drawer.closeDrawers();
                        break;
                    case R.id.nav_logout:
                        // keluar only asks for confirmation. Preferences and the device request
                        // are touched only if the user answers "Ya".
                        keluar();
                        actionBar.setTitle(item.getTitle());
                        drawer.closeDrawers();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        drawer.closeDrawer(GravityCompat.START);
    }

    private void initComponent() {
        // Reads values that other screens stored in the "skid" preferences. Any missing key yields
        // null.
        SharedPreferences sharedPreferences = getSharedPreferences("skid", MODE_PRIVATE);
        jsonDisposisi = sharedPreferences.getString("disposisi",null);
        roleUser = sharedPreferences.getString("role", null);
        tokenfix = sharedPreferences.getString("tokenfix", null);
        namaUser = sharedPreferences.getString("namauser", null);
        emailUser = sharedPreferences.getString("emailuser", null);
        userId = sharedPreferences.getString("userid",null);
        if(jsonDisposisi != null){
            Gson gson = new Gson();
            // A TypeToken is needed so Gson parses a List of DisDocInfo rather than generic maps.
            Type type = new TypeToken<List<DisDocInfo>>(){}.getType();
            items = gson.fromJson(jsonDisposisi, type);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineItemDecoration(this, LinearLayout.VERTICAL));
        recyclerView.setHasFixedSize(true);
        final TextView txtTidakAda = (TextView) findViewById(R.id.txtTidakAda);
        List<DisDocInfo> ListUntukSesditjen = new ArrayList<DisDocInfo>();
        // Keeps a record only when Status is 0 and it is not (AsalDisposisi equals "kasubagtu",
        // ignoring case, with Flag 1). For example, Status 0 with "KasubagTU" and Flag 1 is
        // dropped, Status 0 with "kasubagtu" and Flag 0 is kept, and any record with Status 1 is
        // dropped. AsalDisposisi is read only when Status is 0.
        for (int i = 0; items != null && i <items.size() ; i++) {
            if (!(
                    items.get(i).Status != 0 ||
                    (items.get(i).AsalDisposisi.equalsIgnoreCase("kasubagtu") &&  items.get(i).Flag == 1))
                    ){
                ListUntukSesditjen.add(items.get(i));
            }
        }
        if (ListUntukSesditjen.size()>0){
            txtTidakAda.setVisibility(View.GONE);
            //set data and list adapter
            mAdapter = new AdapterListDisposisi(this, ListUntukSesditjen);
            recyclerView.setAdapter(mAdapter);
            mAdapter.setOnClickListener(new AdapterListDisposisi.OnClickListener() {
                @Override
                public void onItemClick(View view, DisDocInfo obj, int pos) {
                    // The record is taken from the adapter at pos.
                    DisDocInfo oneDisposisi = mAdapter.getItem(pos);
                    mProgress.show();
                    try {
                        // Starts the chain: meta, then uraian, then tujuan list, then history.
                        // Each step begins only when the one before got a 200 code.
                        ApiGetDocumentMeta(docMetaUrl, oneDisposisi.IdDocDetail,oneDisposisi);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onItemLongClick(View view, DisDocInfo obj, int pos) {
                }
            });
        } else if (items == null || items.size() == 0){
            txtTidakAda.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First step of the detail chain: document meta, then uraian, then tujuan list, then history.
     * Each step stores its result in "skid" and starts the next. The progress dialog is dismissed
     * only after the last step succeeds or when a step returns a non-200 code or no answer.
     */
    public void ApiGetDocumentMeta(String url, String idDocDetail, final DisDocInfo disposisi) throws IOException {
        // The document id is appended directly to the meta URL. The stored token goes in the
        // "authentication" header.
        Request request = new Request.Builder()
                .url(url + idDocDetail)
                .header("authentication", tokenfix)
                .get()
                .build();
        // OkHttp callbacks run on a background thread, so every view, toast and dialog change is
        // posted with runOnUiThread.
        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString()); // error log
                call.cancel();
                // The Runnable from Tools.failure, built from the dialog and the exception, runs
                // on the UI thread.
                runOnUiThread(Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the background thread, and parsed only on a 200 code,
                // since an error page need not be JSON.
                String dataResponse = response.body().string();
                Gson gson = new Gson();
                final DocumentMeta documentMeta = response.code() == 200 ? gson.fromJson(dataResponse,DocumentMeta.class) : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200) {
                            Gson gson = new Gson();
                            // Both the tapped record and its meta are stored as JSON, under
                            // "disdocdetail" and "disdocmeta". The detail screen opened at the end
                            // of the chain can then find them.
                            String JsonDisposisi = gson.toJson(disposisi); //convert data to json
                            String JsonDocumentMeta = gson.toJson(documentMeta); //convert data to json
                            SharedPreferences sharedPreferences = getSharedPreferences("skid", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("disdocdetail",JsonDisposisi);
                            editor.putString("disdocmeta", JsonDocumentMeta);
                            // commit() writes synchronously, so the values are saved before the
                            // next request starts.
                            editor.commit();
                            try {
                                // asal, tujuan, document id and level all come from the tapped
                                // record.
                                ApiGetUraian(uraianUrl, disposisi.AsalDisposisi, disposisi.TujuanDisposisi, disposisi.IdDocDetail, disposisi.LevelDisposisi);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(DisposisiAct.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * The raw response is stored unparsed under "uraianroles". asalDisposisi is passed on to the
     * tujuan list request.
     */
    public void ApiGetUraian(String url, final String asalDisposisi, String tujuanDisposisi, final String idDocDetail, final String levelDisposisi) throws IOException {
        // Builds url + asal + "/" + tujuan. For example, asal "A" and tujuan "B" give url + "A/B".
        Request request = new Request.Builder()
                .url(url + asalDisposisi + "/" + tujuanDisposisi)
                .header("authentication", tokenfix)
                .get()
                .build();
        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString()); // error log
                call.cancel();
                runOnUiThread(Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, and only off the UI thread. It is read here,
                // kept in a final local, and then used inside the runnable.
                final String dataResponse = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200) {
                            SharedPreferences sharedPreferences = getSharedPreferences("skid", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("uraianroles", dataResponse);
                            editor.commit();
                            try {
                                // asalDisposisi is passed as idRoleDisposisi, so the tujuan list
                                // and history requests both use the origin role.
                                ApiGetTujuanList(tujuanListUrl, idDocDetail, asalDisposisi, levelDisposisi);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(DisposisiAct.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    public void ApiGetTujuanList(String url, final String idDocDetail, final String idRoleDisposisi, String levelDisposisi) throws IOException {
        // Builds url + id + "/" + role + "/" + level. For example, "D", "A" and "2" give url +
        // "D/A/2".
        Request request = new Request.Builder()
                .url(url + idDocDetail + "/" + idRoleDisposisi + "/" + levelDisposisi)
                .header("authentication", tokenfix)
                .get()
                .build();
        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString()); // error log
                call.cancel();
                runOnUiThread(Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String dataResponse = response.body().string();
                Gson gson = new Gson();
                final Uraian listTujuan = response.code() == 200 ? gson.fromJson(dataResponse,Uraian.class) : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200) {
                            Gson gson = new Gson();
                            // The list is parsed into Uraian and then serialized again, so
                            // "listtujuan" keeps only the fields that Uraian maps.
                            String JsonListTujuan = gson.toJson(listTujuan); //convert data to json
                            SharedPreferences sharedPreferences = getSharedPreferences("skid", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("listtujuan", JsonListTujuan);
                            editor.commit();
                            try {
                                ApiGetHistory(historiUrl, idDocDetail, idRoleDisposisi);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(DisposisiAct.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Last step of the detail chain. It is the only step that leaves this screen.
     */
    public void ApiGetHistory(String url, String idDocDetail, String idRoleDisposisi) throws IOException {
        Request request = new Request.Builder()
                .url(url + idDocDetail + "/" + idRoleDisposisi)
                .header("authentication", tokenfix)
                .get()
                .build();
        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString()); // error log
                call.cancel();
                runOnUiThread(Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read only for a 200 code. The response is closed in every case, and
                // its code is still readable afterwards.
                if (response.code() == 200){
                    String dataResponse = response.body().string();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<HistoryDisposisi>>(){}.getType();
                    // Assigned on the OkHttp thread and read in the runnable below. That runnable
                    // is posted after this assignment.
                    listHistory = gson.fromJson(dataResponse,type);
                }
                response.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200) {
                            Gson gson = new Gson();
                            String json = gson.toJson(listHistory); //convert data array json
                            SharedPreferences sharedPreferences = getSharedPreferences("skid", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("histori", json);
                            editor.commit();
                            // The detail screen is started before this activity finishes, so the
                            // user lands on DisposisiDetailAct. This screen is removed from the
                            // back stack.
                            Intent intent = new Intent(DisposisiAct.this,DisposisiDetailAct.class);
                            startActivity(intent);
                            mProgress.dismiss();
                            DisposisiAct.this.finish();
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(DisposisiAct.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * idRole is the number chosen per role in the drawer handler. The list is stored under "inbox"
     * and InboxAct is opened in place of this activity.
     */
    public void ApiGetSuratMasuk(String url,int idRole) throws IOException {
        // The numeric role id is appended as text. For example, id 6 gives url + "6".
        Request request = new Request.Builder()
                .url(url + idRole)
                .header("authentication", tokenfix)
                .get()
                .build();
        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString()); // error log
                call.cancel();
                runOnUiThread(Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.code() == 200) {
                    String dataResponse = response.body().string();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<DocumentDetail>>() {
                    }.getType();
                    detailList = gson.fromJson(dataResponse, type);
                }
                response.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200) {
                            Gson gson = new Gson();
                            String json = gson.toJson(detailList); //convert data array json
                            SharedPreferences sharedPreferences = getSharedPreferences("skid", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // InboxAct is expected to read its list from "inbox".
                            editor.putString("inbox", json);
                            editor.commit();
                            Intent intent = new Intent(getApplicationContext(), InboxAct.class);
                            startActivity(intent);
                            mProgress.dismiss();
                            DisposisiAct.this.finish();
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(DisposisiAct.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * The role name is appended to the URL unchanged.
     */
    public void ApiGetDisposisi(String url,String role) throws IOException {
        Request request = new Request.Builder()
                .url(url + role)
                .header("authentication", tokenfix)
                .get()
                .build();
        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString()); // error log
                call.cancel();
                runOnUiThread(Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.code() == 200){
                    String dataResponse = response.body().string();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<DisDocInfo>>(){}.getType();
                    detailDisposisiList = gson.fromJson(dataResponse,type);
                }
                response.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200){
                            Gson gson = new Gson();
                            String json = gson.toJson(detailDisposisiList); //convert data array json
                            SharedPreferences sharedPreferences = getSharedPreferences("skid", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Replaces the list that initComponent reads when this activity is
                            // created again.
                            editor.putString("disposisi", json);
                            editor.commit();
                            // The list is refreshed by starting a new DisposisiAct and finishing
                            // this one. The new instance rebuilds the list from "disposisi".
                            Intent intent = new Intent(getApplicationContext(),DisposisiAct.class);
                            startActivity(intent);
                            mProgress.dismiss();
                            DisposisiAct.this.finish();
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(DisposisiAct.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the device record as a JSON PUT. Whatever the status code, or with no answer, the user
     * lands on LoginAct; only a non-200 code or no answer adds an error toast.
     */
    public void ApiSendDeviceId(String url, Device device) throws IOException {
        Gson gson = new Gson();
        // Gson writes the Device fields, such as IdUser and Flag from keluar, as the JSON body.
        String json = gson.toJson(device); //convert data to json
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .header("authentication", tokenfix)
                .put(body)
                .build();
        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString()); // error log
                call.cancel();
                // No answer is handled as a non-200 one: the user still lands on LoginAct.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Intent intent = new Intent(getApplicationContext(),LoginAct.class);
                        // CLEAR_TOP removes the activities above LoginAct when it is already in
                        // the task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        Toast.makeText(DisposisiAct.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The response is closed on the OkHttp thread. The runnable reads only its status
                // code.
                response.close(); // only the code is read
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200){
                            mProgress.dismiss();
                            Intent intent = new Intent(getApplicationContext(),LoginAct.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            mProgress.dismiss();
                            Intent intent = new Intent(getApplicationContext(),LoginAct.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            Toast.makeText(DisposisiAct.this, "Error " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        doExitApp();
    }

    /**
     * Back must be pressed twice within 2000 ms to leave. For example, a press at 10000 ms with
     * exitTime 0 gives a gap of 10000, so it shows the toast and sets exitTime to 10000. A second
     * press at 11500 gives a gap of 1500, so it goes home. A press at 12500 instead would give
     * 2500 and show the toast again.
     */
    public void doExitApp() {
        if ((System.currentTimeMillis() - this.exitTime) > 2000) {
            Toast.makeText(this, "Tekan lagi untuk menutup aplikasi", Toast.LENGTH_SHORT).show();
            this.exitTime = System.currentTimeMillis();
        }  else {
            // Brings the launcher to the front with a HOME intent, then finishes this activity.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
            finish();
        }
    }

    private void keluar() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Benarkah anda ingin keluar dari Aplikasi ini?");
        alertDialogBuilder.setPositiveButton("Ya",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences sharedPreferences = getSharedPreferences("skid", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The logged-out flag is saved before the request is sent, so it stays
                        // false whatever the server answers.
                        editor.putBoolean("loggedin", false);
                        editor.commit();
                        Device device = new Device();
                        device.IdUser = userId;
                        // Flag 0 is sent with the user id in the device record.
                        device.Flag = 0;
                        // ApiSendDeviceId dismisses this dialog on both a response and a failure.
                        mProgress.show();
                        try {
                            ApiSendDeviceId(deviceUrl, device);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton("Tidak",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onRefresh() {
        // The dialog listener set in onCreate stops the refresh spinner once this request's dialog
        // is dismissed.
        mProgress.show();
        try {
            ApiGetDisposisi(disposisiUrl,roleUser);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
