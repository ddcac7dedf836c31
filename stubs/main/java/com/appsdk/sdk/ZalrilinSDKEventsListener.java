// Stand-in for the LeYou SDK's event listener.
package com.appsdk.sdk;

import android.content.Intent;

public interface ZalrilinSDKEventsListener {
    void onEventDispatch(int actionCode, Intent data);
}
