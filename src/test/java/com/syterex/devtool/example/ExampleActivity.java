/*
 * Minimal host Activity. In onCreate it builds the devtool over itself and shows it. It then
 * forwards activity results and permission answers to the devtool as callback entries stamped with
 * the current time.
 */
package com.syterex.devtool.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syterex.devtool.ui.BRUIDevtool;

/**
 * The game's Activity: it opens the devtool and forwards the two Android callbacks to it.
 */
public class ExampleActivity extends Activity {
    BRUIDevtool devtool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The devtool needs the live Activity, so it is built only once onCreate runs; before
        // that, the field is null.
        devtool = new BRUIDevtool(this);
        devtool.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are passed as the entry's values, which is the pair the
        // devtool's result test checks.
        devtool.onInvoke("callback", "onActivityResult", System.currentTimeMillis(), requestCode, resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        devtool.onInvoke("callback", "onRequestPermissionsResult", System.currentTimeMillis(), requestCode, permissions, grantResults);
    }
}
