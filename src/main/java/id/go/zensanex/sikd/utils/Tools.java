package id.go.zensanex.sikd.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import id.go.zensanex.sikd.R;

import java.io.IOException;

public class Tools {

    public static void setSystemBarColor(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            act.getWindow().setStatusBarColor(ContextCompat.getColor(act, R.color.colorPrimaryDark));
        }
    }

    /**
     * Runs action on the UI thread while fragment is still on its screen. An answer that comes
     * after the user has left that screen is dropped.
     */
    public static void runOnUiThread(final Fragment fragment, final Runnable action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    action.run();
                }
            }
        });
    }

    /**
     * What a request that got no answer does on the UI thread: the dialog that waits for it closes
     * and the user is told why.
     */
    public static Runnable failure(final ProgressDialog progress, final IOException e) {
        return new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
                Toast.makeText(progress.getContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }
}
