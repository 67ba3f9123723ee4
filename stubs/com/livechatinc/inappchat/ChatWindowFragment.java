// Stand-in for LiveChat's in-app chat fragment (com.livechatinc.inappchat.ChatWindowFragment), a
// chat service that can't be had here. MainActivity adds it through the framework fragment
// manager, so it is an android.app.Fragment; it only says that chat is not available.
package com.livechatinc.inappchat;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChatWindowFragment extends Fragment {

    public static ChatWindowFragment newInstance(String licenceNumber, String groupId) {
        return new ChatWindowFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createNotAvailableView(getActivity());
    }

    static View createNotAvailableView(Context context) {
        TextView text = new TextView(context);
        text.setText("Chat is not available here.");
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setTextColor(Color.DKGRAY);
        text.setBackgroundColor(Color.WHITE);
        return text;
    }
}
