/*
 * Reads the session role and token from "skid" and the list addresses from the ProcessAct element
 * of the FileUrl.xml asset. It then picks one list to fetch. The role is mapped to a numeric inbox
 * code, and the "from" extra together with that code chooses between the inbox and the
 * dispositions list. The raw body of a 200 answer is stored under "inbox" or "disposisi" and the
 * matching screen is started. Any HTTP answer, good or bad, finishes this screen.
 */
package id.go.zensanex.sikd.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import id.go.zensanex.sikd.R;
import id.go.zensanex.sikd.utils.OkHttp;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The step after login and after every send: it loads the user's list and opens its screen. With
 * "from" = "inbox" a role that has an inbox gets its letters (InboxAct); every other case gets the
 * dispositions sent to the role (DisposisiAct).
 */
public class ProcessAct extends AppCompatActivity {

    /**
     * Status code of the last answer, set on the UI thread.
     */
    private int respons;
    private String suratMasukUrl, disposisiUrl, roleUser, tokenfix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process);

        SharedPreferences prefs = getSharedPreferences("skid", MODE_PRIVATE);
        // Both are written by LoginAct after a 200 login; the token authenticates the list
        // request.
        roleUser = prefs.getString("role", null);
        tokenfix = prefs.getString("tokenfix", null);

        // Parsed the same way as in LoginAct, using the ProcessAct element; if parsing fails, the
        // addresses stay null.
        try {
            InputStream is = getAssets().open("FileUrl.xml");
            DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = df.newDocumentBuilder();
            Document doc = builder.parse(is);
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("ProcessAct");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) nNode;
                    suratMasukUrl = getValue("suratMasukUrl", element);
                    disposisiUrl = getValue("disposisiUrl", element);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same role-to-code mapping as InboxAct's inbox entry.
        int code = 0;
        // Matched ignoring case, so "Dirjen" gives 8; any role not listed keeps code 0, which
        // counts as having no inbox.
        if (roleUser.equalsIgnoreCase("dirjen")) {
            code = 8;
        } else if (roleUser.equalsIgnoreCase("sesditjen")) {
            code = 6;
        } else if (roleUser.equalsIgnoreCase("kasubagtu")) {
            code = 4;
        }

        // Example: "kasubagtu" coming from login fetches suratMasukUrl followed by "4" and opens
        // InboxAct. The same role with any other "from", or any role with code 0, fetches
        // disposisiUrl followed by the role name and opens DisposisiAct.
        if ("inbox".equals(getIntent().getStringExtra("from")) && code != 0) {
            ApiGetList(suratMasukUrl + code, "inbox", InboxAct.class);
        } else {
            ApiGetList(disposisiUrl + roleUser, "disposisi", DisposisiAct.class);
        }
    }

    /**
     * Text of the first element named tag under element, as in LoginAct.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0).getNodeValue();
    }

    /**
     * Stores the list under key, where the list screen reads it, and opens that screen.
     */
    public void ApiGetList(String url, final String key, final Class<?> screen) {
        // The token read from the preferences goes in the "authentication" header.
        Request request = new Request.Builder()
                .url(url)
                .header("authentication", tokenfix)
                .get()
                .build();
        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Read on the OkHttp thread whatever the status; only a 200 body is kept.
                final String list = response.body().string();
                ProcessAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        if (respons == 200) {
                            SharedPreferences.Editor editor = getSharedPreferences("skid", MODE_PRIVATE).edit();
                            // Stored as raw text, not parsed here, so whatever body a 200 answer
                            // carries is saved as it is.
                            editor.putString(key, list);
                            editor.commit();
                            startActivity(new Intent(ProcessAct.this, screen));
                        } else {
                            Toast.makeText(ProcessAct.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                        // Called on both branches, so after an error toast the screen that started
                        // ProcessAct is back on top.
                        finish();
                    }
                });
            }
        });
    }
}
