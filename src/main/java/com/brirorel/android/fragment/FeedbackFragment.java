package com.brirorel.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.brirorel.android.R;

/**
 * Feedback page of the side menu. The user writes a message and Send opens the device's email
 * app with it addressed to the support address; nothing goes through the backend.
 */
public class FeedbackFragment extends Fragment {

    private EditText feedbackEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        feedbackEditText = (EditText) view.findViewById(R.id.et_feedback);
        view.findViewById(R.id.btn_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackEmail();
            }
        });

        return view;
    }

    /**
     * SENDTO with a mailto address offers only email apps.
     */
    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.fragment_feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fragment_feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, feedbackEditText.getText().toString());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(R.string.fragment_feedback_no_email_app), Toast.LENGTH_LONG).show();
        }
    }
}
