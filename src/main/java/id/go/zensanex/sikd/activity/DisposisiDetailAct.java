package id.go.zensanex.sikd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import id.go.zensanex.sikd.R;

/**
 * Holds DetailDisposisiFrag and HistoryDisposisiFrag, which show the disposition stored under
 * "disdocdetail" and its history.
 */
public class DisposisiDetailAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disposisi_detail);
    }

    /**
     * DisposisiAct finished itself when it opened this screen, so back opens it again.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, DisposisiAct.class));
        finish();
    }
}
