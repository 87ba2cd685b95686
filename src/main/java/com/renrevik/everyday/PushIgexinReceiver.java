/*
 * Tags this device with the push library once it reports a client id, so pushes can target the app
 * version and channels.
 */
package com.renrevik.everyday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.renrevik.MainApp;
import com.renrevik.util.StringUtils;

public class PushIgexinReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Only action 10002, the client-id event, is handled; every other action is ignored.
        switch (bundle.getInt("action")) {
            // 获取ClientID(CID)
            case 10002:
                String cid = bundle.getString("clientid");
                if (!StringUtils.isBlank(cid)) {
                    // Three tags are sent in one call: the app version, the channel prefixed with
                    // 'ys_', and the channel read from the manifest.
                    String[] tags = {MainApp.getInstance().getAppVersion(),
                            "ys_" + MainApp.getInstance().getChannel(),
                            MainApp.getInstance().readChannelFromManifest()};
                    Tag[] pushTags = new Tag[tags.length];
                    for (int i = 0; i < tags.length; i++) {
                        Tag tag = new Tag();
                        tag.setName(tags[i]);
                        pushTags[i] = tag;
                    }
                    PushManager.getInstance().setTag(context, pushTags);
                }
                break;
            default:
                break;
        }
    }
}
