/*
 * Handles incoming PushPole push messages by copying the "type" and "id" custom fields into the
 * app's preference manager.
 */
package app.prinenix.helper;

import android.util.Log;

import app.prinenix.app.AppController;

import com.pushpole.sdk.PushPoleListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushListener extends PushPoleListenerService {
    @Override
    public void onMessageReceived(JSONObject customfields, JSONObject content) {
        // Messages without custom fields are ignored, so the previously stored values are kept.
        if (customfields == null || customfields.length() == 0)
            return;

        Log.i("Pushe", "Custom json Message: " + customfields.toString());
        try {
            // If either key is missing, getString throws before any setter runs, so neither stored
            // value changes.
            String type = customfields.getString("type");
            String id = customfields.getString("id");
            AppController.getInstance().getPrefManger().setNotifId(id);
            AppController.getInstance().getPrefManger().setNotifType(type);

        } catch (JSONException e) {
            Log.e("TAG", "Exception in parsing json", e);
        }
    }

}
