package br.com.prirorex.nsgames;

import android.content.Context;
import android.widget.Toast;

/**
 * Debug messages: a Toast is shown only while DEBUG is on.
 */
class Debug {

    private static final boolean DEBUG = false;

    static void showToast(Context context, String message) {
        if (DEBUG)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
