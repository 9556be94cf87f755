// Stand-in for PushPole SDK PushPoleListenerService: no push arrives here.
package com.pushpole.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

public class PushPoleListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(JSONObject customContent, JSONObject pushMessage) {
    }
}
