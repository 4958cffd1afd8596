/*
 * Shows the signed-in user's cached list of incoming documents and starts the requests that lead
 * from it to the detail, disposition and login screens. onCreate first reads the session values
 * and the cached "inbox" JSON from the "skid" preferences, builds the list and the drawer from
 * them, and then loads the endpoint URLs from the FileUrl.xml asset. Each request is enqueued on
 * OkHttp with the stored token in an "authentication" header, and any parsing happens on the
 * callback thread. The result is then posted to the UI thread, written back into the "skid"
 * preferences, and followed by an Intent with no extras, so results are handed on only through
 * those preferences. One ProgressDialog is shown before each request, and its dismissal also stops
 * the pull-to-refresh spinner.
 */
package id.go.zensanex.sikd.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.go.zensanex.sikd.R;
import id.go.zensanex.sikd.adapter.AdapterListInbox;
import id.go.zensanex.sikd.helper.LineItemDecoration;
import id.go.zensanex.sikd.model.Device;
import id.go.zensanex.sikd.model.DisDocInfo;
import id.go.zensanex.sikd.model.DisposisiInfo;
import id.go.zensanex.sikd.model.DocumentDetail;
import id.go.zensanex.sikd.model.DocumentMeta;
import id.go.zensanex.sikd.utils.OkHttp;
import id.go.zensanex.sikd.utils.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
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
 * Implements OnRefreshListener so that a swipe calls onRefresh, which reloads the list with the
 * same role codes as the drawer's inbox item.
 */
public class InboxAct extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar;
    private AdapterListInbox mAdapter;
    private RecyclerView recyclerView;
    private ActionBar actionBar;
    private SwipeRefreshLayout swipeLayout;
    private ProgressDialog mProgress;
    /**
     * Last HTTP status seen by any callback, shared by all requests. Each callback sets it on the
     * UI thread just before testing it and showing it in the error toast.
     */
    private int respons;
    /**
     * Session values are filled by initComponent from the "skid" preferences, and the URLs by
     * onCreate from the asset. Each URL is a prefix to which a request appends an id, a role code
     * or a role name.
     */
    private String suratMasukUrl, jsonSuratMasuk, roleUser, tokenfix, namaUser, emailUser, userId,
            docMetaUrl, disposisiUrl, imageSignerUrl, deviceUrl;
    /**
     * Content type for the JSON body that ApiSendDeviceId sends with PUT.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * List shown when the activity starts, decoded from the cached "inbox" JSON. It stays null
     * when nothing is cached.
     */
    List<DocumentDetail> items = null;
    /**
     * Fresh list decoded by ApiGetSuratMasuk on the callback thread, then serialized again on the
     * UI thread into "inbox".
     */
    List<DocumentDetail> detailList = null;
    /**
     * Signer entries from ApiGetSignerImage; only the first two are read, for "image1" and
     * "image2".
     */
    List<DisposisiInfo> disposisiInfoList = null;
    /**
     * Disposition list from ApiGetDisposisi, saved as "disposisi" before DisposisiAct starts.
     */
    List<DisDocInfo> detailDisposisiList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

        // One dialog serves every request in this activity. Because it is not cancelable, it stays
        // up until code dismisses it.
        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Processing");
        mProgress.setMessage("Please wait...");
        mProgress.setCancelable(false);
        mProgress.setIndeterminate(true);

        // Must run before initToolbar and initNavigationMenu, because both read roleUser and the
        // header values that initComponent loads from preferences.
        initComponent();

        initToolbar();
        initNavigationMenu();

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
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

        // The URLs are read only inside click, refresh and logout handlers, which run after
        // onCreate, so loading them last still sets them in time. A parse error is only printed,
        // and any URL not yet read stays null.
        try (InputStream is = getAssets().open("FileUrl.xml")) {
            DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = df.newDocumentBuilder();
            Document doc = builder.parse(is);
            doc.getDocumentElement().normalize();

            // Every <InboxAct> element is read in turn and overwrites the same fields, so when
            // there are several, the last one wins.
            NodeList nList = doc.getElementsByTagName("InboxAct");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) nNode;
                    docMetaUrl = getValue("docMetaUrl", element);
                    suratMasukUrl = getValue("suratMasukUrl", element);
                    disposisiUrl = getValue("disposisiUrl", element);
                    imageSignerUrl = getValue("imageSignerUrl", element);
                    deviceUrl = getValue("deviceUrl", element);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first child of the first descendant named tag. For example,
     * <deviceUrl>abc</deviceUrl> gives "abc".
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0).getNodeValue();
    }

    /**
     * Sets the toolbar as the action bar with home/up enabled and hides its image view. For role
     * "sesditjen" it also sets the toolbar text to the same title that role's inbox menu item
     * gets.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarbar);
        ImageView img = (ImageView) toolbar.findViewById(R.id.toolbarText);
        img.setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        Tools.setSystemBarColor(this);

        if (roleUser.equalsIgnoreCase("sesditjen")){
            TextView txt = (TextView) findViewById(R.id.toolbartxt);
            txt.setText("SURAT UNTUK DIRJEN");
        }
    }

    /**
     * Fills the drawer header with the name and email from preferences and adjusts the menu by
     * role. "dirjen" loses the disposition item, and "sesditjen" has both items retitled. The item
     * listener then maps each choice to a request.
     */
    private void initNavigationMenu() {
        NavigationView nav_view = (NavigationView) findViewById(R.id.nav_view);
        nav_view.setCheckedItem(R.id.nav_inbox);

        View headerView = nav_view.getHeaderView(0);
        TextView txtNama = (TextView) headerView.findViewById(R.id.name);
        txtNama.setText(namaUser);
        TextView txtEmail = (TextView) headerView.findViewById(R.id.email);
        txtEmail.setText(emailUser);

        if (roleUser.equalsIgnoreCase("dirjen")){
            Menu nav_Menu = nav_view.getMenu();
            nav_Menu.findItem(R.id.nav_disposisi).setVisible(false);
        }
        else if (roleUser.equalsIgnoreCase("sesditjen")){
            Menu nav_Menu = nav_view.getMenu();
            nav_Menu.findItem(R.id.nav_disposisi).setTitle("Surat Untuk Sesditjen");
            nav_Menu.findItem(R.id.nav_inbox).setTitle("Surat Untuk Dirjen");
        }

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open as we dont want anything to happen so we leave this blank
                super.onDrawerOpened(drawerView);
            }
        };

        // The toggle is registered as the drawer listener, and syncState aligns its icon with the
        // drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                switch (menuItem.getItemId()) {

                    // The role decides the numeric code appended to the list URL. For example,
                    // "dirjen" requests suratMasukUrl followed by "8". Other roles send no request
                    // from here, and the dialog closes again.
                    case R.id.nav_inbox:
                        mProgress.show();
                        if (roleUser.equalsIgnoreCase("dirjen")){
                            try {
                                ApiGetSuratMasuk(suratMasukUrl, 8);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if (roleUser.equalsIgnoreCase("sesditjen")) {
                            try {
                                ApiGetSuratMasuk(suratMasukUrl, 6);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }else if (roleUser.equalsIgnoreCase("kasubagtu")) {
                            try {
                                ApiGetSuratMasuk(suratMasukUrl, 4);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mProgress.dismiss();
                        }
                        // The title changes at once, before the request has answered.
                        actionBar.setTitle(menuItem.getTitle());
                        drawer.closeDrawers();
                        break;

                    case R.id.nav_disposisi:
                        mProgress.show();
                        try {
                            // The role name itself is appended to the URL, so "sesditjen" requests
                            // disposisiUrl followed by "sesditjen".
                            ApiGetDisposisi(disposisiUrl, roleUser);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        actionBar.setTitle(menuItem.getTitle());
                        drawer.closeDrawers();
                        break;

                    case R.id.nav_logout:
                        // keluar only asks for confirmation; the logout request starts from its
                        // positive button.
                        keluar();
                        actionBar.setTitle(menuItem.getTitle());
                        drawer.closeDrawers();
                        break;

                    default:
                        break;
                }
                return true;
            }


        });

        // The drawer starts closed on every launch, including the relaunch made after a list
        // refresh.
        drawer.closeDrawer(Gravity.START);
    }

    /**
     * Loads the session fields, decodes the cached list and sets up the RecyclerView. It either
     * attaches an adapter with a click handler or, when there is nothing to show, shows the
     * empty-state text and hides the list.
     */
    private void initComponent() {
        SharedPreferences prefs = getSharedPreferences("skid", MODE_PRIVATE);
        jsonSuratMasuk = prefs.getString("inbox", null);
        roleUser = prefs.getString("role", null);
        tokenfix = prefs.getString("tokenfix", null);
        namaUser = prefs.getString("namauser", null);
        emailUser = prefs.getString("emailuser", null);
        userId = prefs.getString("userid", null);

        // With no "inbox" key, items stays null, and the branch below then shows the empty-state
        // text.
        if (jsonSuratMasuk != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<DocumentDetail>>() {
            }.getType();
            items = gson.fromJson(jsonSuratMasuk, type);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineItemDecoration(this, LinearLayoutManager.VERTICAL));
        // Declares that item changes do not resize the RecyclerView, so it can skip relayout when
        // the adapter contents change.
        recyclerView.setHasFixedSize(true);
        TextView textView = (TextView) findViewById(R.id.txtTidakAda);

        //set data and list adapter
        if (items != null && items.size() > 0) {
            textView.setVisibility(View.GONE);
            mAdapter = new AdapterListInbox(this, items);
            recyclerView.setAdapter(mAdapter);

            // on item list clicked
            mAdapter.setOnClickListener(new AdapterListInbox.OnClickListener() {
                @Override
                public void onItemClick(View view, DocumentDetail obj, int position) {
                    // The item is fetched from the adapter by position, not taken from the obj
                    // argument.
                    DocumentDetail docDetail = mAdapter.getItem(position);

                    mProgress.show();
                    try {
                        // The id is appended to docMetaUrl. docDetail is passed along so that the
                        // chain can store it once the metadata arrives.
                        ApiGetDocumentMeta(docMetaUrl, docDetail.IdDocDetail, docDetail);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onItemLongClick(View view, DocumentDetail obj, int pos) {

                }
            });

        } else if (items == null || items.size() == 0) {
            // Reached when items is null or empty. The list is hidden, so no adapter or click
            // handler is ever set up.
            textView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * This starts a three-step chain: fetch the metadata, then the signer images, then open
     * InboxDetailAct. The progress dialog is dismissed only at the end of the chain, on a non-200
     * response or with no answer. The URL is plain concatenation, so getMetaUrl must already end
     * with whatever comes before the id.
     */
    public void ApiGetDocumentMeta(String getMetaUrl, String idDocDetail, final DocumentDetail docDetail) throws IOException {
        // A plain GET whose only credential is the stored token in the "authentication" header.
        Request request = new Request.Builder()
                .url(getMetaUrl + idDocDetail)
                .header("authentication", tokenfix)
                .get()
                .build();
        Call call = OkHttp.generateDefaultOkHttp().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                InboxAct.this.runOnUiThread(Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Gson gson = new Gson();
                // OkHttp callbacks run off the main thread. Parsing happens here, only on a 200
                // code since an error page need not be JSON, and all view and dialog work is
                // posted with runOnUiThread.
                String body = response.body().string();
                // On a non-200 code docMeta stays null, and the UI branch below then shows an
                // error toast instead of using it.
                final DocumentMeta docMeta = response.code() == 200 ? gson.fromJson(body, DocumentMeta.class) : null;

                InboxAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200) {
                            Gson gson = new Gson();
                            String strDocMeta = gson.toJson(docMeta);
                            String strDocDetail = gson.toJson(docDetail);
                            // commit writes synchronously, so "docdetail" and "docmeta" are stored
                            // before the second step of the chain is enqueued.
                            SharedPreferences.Editor editor = getSharedPreferences("skid", MODE_PRIVATE).edit();
                            editor.putString("docdetail", strDocDetail);
                            editor.putString("docmeta", strDocMeta);
                            editor.commit();

                            try {
                                // The second step always asks for level "1" for the same document
                                // id.
                                ApiGetSignerImage(imageSignerUrl, docDetail.IdDocDetail, "1");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(InboxAct.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * The URL is joined as getImageUrl + id + "&level=" + level. getImageUrl must therefore
     * already hold a query string that ends just before the id value. The dialog from the first
     * step stays up until this step's answer is handled.
     */
    public void ApiGetSignerImage(String getImageUrl, String idDocDetail, String level) throws IOException {
        Request request = new Request.Builder()
                .url(getImageUrl + idDocDetail + "&level=" + level)
                .header("authentication", tokenfix)
                .get()
                .build();
        Call call = OkHttp.generateDefaultOkHttp().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                InboxAct.this.runOnUiThread(Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is parsed only on a 200 code; otherwise disposisiInfoList keeps
                // whatever an earlier call left in it.
                if (response.code() == 200) {
                    String resp = response.body().string();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<DisposisiInfo>>() {
                    }.getType();
                    disposisiInfoList = gson.fromJson(resp, type);
                }

                // The response is closed here on the callback thread. The UI runnable reads only
                // its status code afterwards.
                response.close();
                InboxAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200) {
                            // The number of entries decides the stored images. With no entries
                            // both stay null, with one only image1 is set, and any entries after
                            // the second are ignored.
                            String strImgSigner1 = null;
                            String strImgSigner2 = null;

                            if (disposisiInfoList.size() > 0)
                                strImgSigner1 = disposisiInfoList.get(0).SignerImage;

                            if (disposisiInfoList.size() > 1)
                                strImgSigner2 = disposisiInfoList.get(1).SignerImage;

                            SharedPreferences.Editor editor = getSharedPreferences("skid", MODE_PRIVATE).edit();
                            editor.putString("image1", strImgSigner1);
                            editor.putString("image2", strImgSigner2);
                            editor.commit();

                            // InboxDetailAct is started with no extras. This activity stays on the
                            // back stack, and the dialog is dismissed after startActivity.
                            Intent i = new Intent(InboxAct.this, InboxDetailAct.class);
                            startActivity(i);
                            mProgress.dismiss();

                        } else {
                            mProgress.dismiss();
                            Toast.makeText(InboxAct.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * The int is appended as text, so role code 6 requests getListUrl followed by "6". Success
     * replaces this activity rather than updating its adapter.
     */
    public void ApiGetSuratMasuk(String getListUrl, int role) throws IOException {
        Request request = new Request.Builder()
                .url(getListUrl + role)
                .header("authentication", tokenfix)
                .get()
                .build();
        Call call = OkHttp.generateDefaultOkHttp().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                InboxAct.this.runOnUiThread(Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.code() == 200) {
                    String resp = response.body().string();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<DocumentDetail>>() {
                    }.getType();
                    detailList = gson.fromJson(resp, type);
                }
                // Closed whether or not the body was read. Only the status code is needed after
                // this point.
                response.close();
                InboxAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200) {
                            Gson gson = new Gson();
                            String strInbox = gson.toJson(detailList);
                            SharedPreferences.Editor editor = getSharedPreferences("skid", MODE_PRIVATE).edit();
                            editor.putString("inbox", strInbox);
                            editor.commit();

                            // The list is not updated in place. A new InboxAct is started in place
                            // of this one, and its initComponent rebuilds the adapter from the
                            // "inbox" value just committed.
                            Intent inbox = new Intent(getApplicationContext(), InboxAct.class);
                            // The new InboxAct is started first, then the dialog is dismissed, and
                            // this activity finishes so that only the refreshed copy remains.
                            startActivity(inbox);
                            mProgress.dismiss();
                            InboxAct.this.finish();
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(InboxAct.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * GETs the disposition list for roleUser. Unlike a list refresh, this activity stays behind
     * DisposisiAct on the back stack.
     */
    public void ApiGetDisposisi(String getListDispUrl, String roleUser) throws IOException {
        Request request = new Request.Builder()
                .url(getListDispUrl + roleUser)
                .header("authentication", tokenfix)
                .get()
                .build();
        Call call = OkHttp.generateDefaultOkHttp().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                InboxAct.this.runOnUiThread(Tools.failure(mProgress, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.code() == 200) {
                    String resp = response.body().string();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<DisDocInfo>>() {
                    }.getType();
                    // Decoded only on a 200 code, into the shared field that the UI runnable
                    // serializes.
                    detailDisposisiList = gson.fromJson(resp, type);
                }

                response.close();
                InboxAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200) {
                            Gson gson = new Gson();
                            String strDisposisi = gson.toJson(detailDisposisiList);
                            SharedPreferences.Editor editor = getSharedPreferences("skid", MODE_PRIVATE).edit();
                            editor.putString("disposisi", strDisposisi);
                            editor.commit();

                            // Started with no extras; DisposisiAct gets its data only from the
                            // "disposisi" value committed just above.
                            Intent disposisi = new Intent(InboxAct.this, DisposisiAct.class);
                            startActivity(disposisi);
                            mProgress.dismiss();
                        } else {
                            mProgress.dismiss();
                            Toast.makeText(InboxAct.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * The device record is sent as a JSON PUT body. Whatever status comes back, or with no answer,
     * the user is taken to LoginAct with CLEAR_TOP; the error toast is the only difference on a
     * non-200 status or no answer.
     */
    public void ApiSendDeviceId(String urlDevice, Device device) throws IOException {
        // The Device object is serialized whole with Gson and sent as the PUT body.
        Gson gson = new Gson();
        String jsonDevice = gson.toJson(device);
        RequestBody body = RequestBody.create(JSON, jsonDevice);

        Request request = new Request.Builder()
                .url(urlDevice)
                .header("authentication", tokenfix)
                .put(body)
                .build();
        Call call = OkHttp.generateDefaultOkHttp().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
                // No answer is handled as a non-200 one: the user still lands on LoginAct.
                InboxAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        Intent i = new Intent(getApplicationContext(), LoginAct.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        Toast.makeText(InboxAct.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                response.close(); // only the code is read
                InboxAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        // Both branches dismiss the dialog and start LoginAct with CLEAR_TOP. Only
                        // the non-200 branch adds a toast.
                        if (respons == 200) {
                            mProgress.dismiss();
                            Intent i = new Intent(getApplicationContext(), LoginAct.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);

                        } else {
                            mProgress.dismiss();
                            Intent i = new Intent(getApplicationContext(), LoginAct.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            Toast.makeText(InboxAct.this, "Error " + respons, Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });
    }

    /**
     * Time of the last back press that showed the exit prompt. Starting at 0 means the first press
     * always shows the prompt.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        doExitApp();
    }

    public void doExitApp() {

        // Two presses within 2000 ms leave the app. For example, a press at t and another at
        // t+1500 goes home, but a second press at t+2500 shows the prompt again and resets
        // exitTime.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "Tekan lagi untuk menutup aplikasi", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();

        } else {

            // Sends the user to the home screen in a new task and then finishes this activity,
            // instead of only finishing it.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            this.finish();
        }
    }

    /**
     * Shows a yes/no dialog. Only "Ya" logs out, and "Tidak" just closes the dialog.
     */
    private void keluar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Benarkah anda ingin keluar dari Aplikasi ini?");
        builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "loggedin" is set to false and committed before the device request, so the local
                // logout stands even if that request fails.
                SharedPreferences.Editor editor = getSharedPreferences("skid", MODE_PRIVATE).edit();
                editor.putBoolean("loggedin", false);
                editor.commit();

                // The device record carries the user id with Flag 0 and goes to deviceUrl. Every
                // reply, or no reply at all, ends on LoginAct.
                Device device = new Device();
                device.IdUser = userId;
                device.Flag = 0;
                mProgress.show();

                try {
                    ApiSendDeviceId(deviceUrl, device);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses the same role-to-code mapping as the drawer's inbox item. For roles outside those
     * three, the dialog is dismissed at once, and the dismiss listener set in onCreate stops the
     * spinner.
     */
    @Override
    public void onRefresh() {
        mProgress.show();
        if (roleUser.equalsIgnoreCase("dirjen")){
            try {
                ApiGetSuratMasuk(suratMasukUrl, 8);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (roleUser.equalsIgnoreCase("sesditjen")) {
            try {
                ApiGetSuratMasuk(suratMasukUrl, 6);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if (roleUser.equalsIgnoreCase("kasubagtu")) {
            try {
                ApiGetSuratMasuk(suratMasukUrl, 4);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mProgress.dismiss();
        }
    }
}
