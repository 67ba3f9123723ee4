// Stand-in for LiveChat's in-app chat screen (com.livechatinc.inappchat.ChatWindowActivity), a
// chat service that can't be had here. Started by PromotionActivity, PlaceActivity and
// AreaSelectionActivity with the extras KEY_GROUP_ID and KEY_LICENCE_NUMBER; it only says that
// chat is not available.
package com.livechatinc.inappchat;

import android.app.Activity;
import android.os.Bundle;

public class ChatWindowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ChatWindowFragment.createNotAvailableView(this));
    }
}
