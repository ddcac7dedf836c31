/*
 * U8SDK keeps a list of these and, when its own method of the same name runs, calls the matching
 * method on each one in registration order.
 */
package com.raldeto.sdk;

import android.content.Intent;

/** Activity lifecycle calls forwarded by U8SDK. */
public interface IActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onRestart();
}
