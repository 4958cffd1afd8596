package id.go.zensanex.sikd.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import id.go.zensanex.sikd.R;

/**
 * Holds DetailInboxFrag, which shows the letter stored under "docdetail".
 */
public class InboxDetailAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_detail);
    }
}
