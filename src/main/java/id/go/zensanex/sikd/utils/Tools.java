package id.go.zensanex.sikd.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import id.go.zensanex.sikd.R;

public class Tools {

    public static void setSystemBarColor(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            act.getWindow().setStatusBarColor(ContextCompat.getColor(act, R.color.colorPrimaryDark));
        }
    }
}
