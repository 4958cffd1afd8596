package id.go.zensanex.sikd.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import id.go.zensanex.sikd.R;

/**
 * Holds CreateDisposisiFrag, which reads the "key" extra of this activity's intent.
 */
public class CreateDisposisiAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_disposisi);
    }
}
