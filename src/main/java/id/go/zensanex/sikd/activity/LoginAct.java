/*
 * Reads the login and roles addresses from the FileUrl.xml asset and checks the form. It then
 * makes two chained asynchronous requests: a JSON POST of the credentials and, after a 200 answer,
 * a GET of the user's roles sent with the returned token. Each OkHttp callback parses its body on
 * the background thread into the user or rolesList field, then passes the status to the UI thread.
 * There the session keys and then the roles are written to the "skid" preferences. The progress
 * dialog that login() opens stays up across both requests and is dismissed when the roles answer
 * arrives or when the login answer is not 200.
 */
package id.go.zensanex.sikd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import id.go.zensanex.sikd.R;
import id.go.zensanex.sikd.model.Roles;
import id.go.zensanex.sikd.model.User;
import id.go.zensanex.sikd.utils.OkHttp;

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
 * The launcher. It logs the user in and stores the session in the "skid" preferences, then hands
 * on to ProcessAct. It stays at the bottom of the back stack, so that logout's CLEAR_TOP comes
 * back here.
 */
public class LoginAct extends AppCompatActivity {

    private EditText edtUsername, edtPassword;
    private ProgressDialog mProgress;
    /**
     * Status code of the most recent answer, set on the UI thread by each callback; the login and
     * roles requests share it.
     */
    private int respons;
    /**
     * Filled from FileUrl.xml in onCreate; if the asset cannot be read or parsed, both stay null.
     */
    private String loginUrl, rolesUrl;
    /**
     * Content type given to the login body, so the POST declares JSON in UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Set by the login callback on the OkHttp thread and read by its UI runnable, which is posted
     * only after the assignment, so it sees the parsed user.
     */
    User user = null;
    /**
     * Filled only by a 200 roles answer; on any other code it is not stored.
     */
    List<Roles> rolesList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Not cancelable, so back cannot close it while a request is in flight.
        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Processing");
        mProgress.setMessage("Please wait...");
        mProgress.setCancelable(false);
        mProgress.setIndeterminate(true);

        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // Every LoginAct element of the asset is read in turn, so if there are several, the last
        // one's addresses win.
        try {
            InputStream is = getAssets().open("FileUrl.xml");
            DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = df.newDocumentBuilder();
            Document doc = builder.parse(is);
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("LoginAct");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) nNode;
                    loginUrl = getValue("loginUrl", element);
                    rolesUrl = getValue("rolesUrl", element);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A stored session skips the form.
        if (getSharedPreferences("skid", MODE_PRIVATE).getBoolean("loggedin", false)) {
            // The form was already built above, so it is still there if the user comes back down
            // the stack.
            openProcess();
        }
    }

    /**
     * Returns the text of the first element named tag under element, taken from that element's
     * first child node. A missing tag makes item(0) return null and the call throw, which the
     * catch in onCreate takes.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0).getNodeValue();
    }

    /**
     * The "from" extra of "inbox" makes ProcessAct try the inbox before the dispositions list.
     */
    private void openProcess() {
        Intent i = new Intent(LoginAct.this, ProcessAct.class);
        i.putExtra("from", "inbox");
        startActivity(i);
    }

    /**
     * Clears earlier field errors, then stops at the first empty field, so only one error shows at
     * a time. The username is trimmed, but the password is sent exactly as typed, spaces included.
     */
    private void login() {
        edtUsername.setError(null);
        edtPassword.setError(null);
        String username = edtUsername.getText().toString().trim();
        String password = edtPassword.getText().toString();

        if (username.isEmpty()) {
            edtUsername.setError("Username Belum Diisi");
            return;
        }
        if (password.isEmpty()) {
            edtPassword.setError("Password Belum Diisi");
            return;
        }

        // Shown before the request is queued; only the callbacks close it.
        mProgress.show();
        try {
            ApiLogin(loginUrl, username, password);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"username": ..., "password": ...} to urlLogin and returns at once; the answer is
     * handled on an OkHttp thread.
     */
    public void ApiLogin(String urlLogin, String username, String password) throws IOException {
        JsonObject login = new JsonObject();
        login.addProperty("username", username);
        login.addProperty("password", password);
        RequestBody body = RequestBody.create(JSON, login.toString());

        Request request = new Request.Builder()
                .url(urlLogin)
                .post(body)
                .build();
        OkHttp.generateDefaultOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("rusak", e.toString());
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, on the OkHttp thread, and only for a 200 answer; other
                // codes leave user as it was.
                if (response.code() == 200) {
                    user = new Gson().fromJson(response.body().string(), User.class);
                }
                LoginAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // response is final so that this runnable can read its code on the UI
                        // thread.
                        respons = response.code();
                        if (respons == 200) {
                            // These keys hold the session for ProcessAct and later screens, and
                            // "loggedin" lets onCreate skip the form on the next launch.
                            SharedPreferences.Editor editor = getSharedPreferences("skid", MODE_PRIVATE).edit();
                            editor.putString("userid", user.IdUser);
                            editor.putString("namauser", user.NamaUser);
                            editor.putString("emailuser", user.EmailUser);
                            editor.putString("role", user.Role);
                            editor.putString("tokenfix", user.Token);
                            editor.putBoolean("loggedin", true);
                            // commit writes synchronously, so the session is saved before the
                            // roles request is made.
                            editor.commit();

                            try {
                                // Chained here so that the roles request carries the token from
                                // this answer; the dialog stays up until that answer comes.
                                ApiGetRoles(rolesUrl, user.Role, user.Token);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mProgress.dismiss();
                            // A 401 answer, for example, shows "Error: 401".
                            Toast.makeText(LoginAct.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the roles that this user may send to under "roledatas", then opens ProcessAct.
     */
    public void ApiGetRoles(String urlRoles, String role, String token) throws IOException {
        // The role is appended to rolesUrl as it is: a rolesUrl ending in "/roles/" with role
        // "dirjen" asks for ".../roles/dirjen". The token goes in the "authentication" header.
        Request request = new Request.Builder()
                .url(urlRoles + role)
                .header("authentication", token)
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
                if (response.code() == 200) {
                    // The TypeToken keeps the List<Roles> element type, which a plain List.class
                    // would lose, so Gson builds Roles objects rather than maps.
                    Type type = new TypeToken<List<Roles>>() {
                    }.getType();
                    rolesList = new Gson().fromJson(response.body().string(), type);
                }
                LoginAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        respons = response.code();
                        // Dismissed before either branch, so the form can be used again after an
                        // error toast.
                        mProgress.dismiss();
                        if (respons == 200) {
                            SharedPreferences.Editor editor = getSharedPreferences("skid", MODE_PRIVATE).edit();
                            // Preferences cannot hold a list of objects, so the roles are saved as
                            // one JSON string.
                            editor.putString("roledatas", new Gson().toJson(rolesList));
                            editor.commit();
                            // Reached only after both answers were 200 and both sets of keys were
                            // saved.
                            openProcess();
                        } else {
                            Toast.makeText(LoginAct.this, "Error: " + respons, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
