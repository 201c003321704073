/*
 * Collects an email address and turns the send button on only while the text passes a simple shape
 * check. A tap on the button hands the address to the host activity as a JSON string. Fonts load
 * in onCreate, views are bound in onCreateView with the button starting disabled and dimmed, and
 * the text, touch and click listeners are attached in onResume. Touches on anything but a text
 * field hide the keyboard, and so does onStop.
 */
package com.bririlor.inshake.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends BaseFragment implements TextWatcher, View.OnTouchListener {

    private EditText editTextEmail;
    private Typeface fontDMR;
    private Typeface fontRSB;
    private ScrollView scrollView;
    private RelativeLayout relativeLayoutRoot;
    private Button btnSend;
    private View rootView;
    private OnSendClickButtonListener sendClickButtonListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        fontDMR = Typeface.createFromAsset(getActivity().getAssets(), "diavlo_medium_regular.ttf");

        fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        relativeLayoutRoot = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        TextView title = (TextView) rootView.findViewById(R.id.title_home);
        title.setTypeface(fontDMR);
        editTextEmail = (EditText) rootView.findViewById(R.id.email);
        editTextEmail.setTypeface(fontRSB);
        btnSend = (Button) rootView.findViewById(R.id.init_button);
        btnSend.setTypeface(fontRSB);
        btnSend.setEnabled(false);
        // The disabled look is alpha 50 out of 255. A valid address raises it to 255.
        btnSend.getBackground().setAlpha(50);

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        track("forgot");

        editTextEmail.addTextChangedListener(this);
        relativeLayoutRoot.setOnTouchListener(this);
        scrollView.setOnTouchListener(this);

        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The host receives whatever getJsonEmail returns, including null if building the
                // JSON failed.
                sendClickButtonListener.onSendClickButton(getJsonEmail());
            }
        });
    }

    @Override
    public void onStop() {

        super.onStop();

        new Utils().hideSoftKeyboardFragment(rootView, getActivity());
    }

    @Override
    public void onAttach(Context activity) {

        super.onAttach(activity);

        try {

            // Casts the fragment's activity rather than the context parameter, and rethrows with a
            // message when the host lacks the interface.
            sendClickButtonListener = (OnSendClickButtonListener) getActivity();

        } catch (ClassCastException e) {

            throw new ClassCastException(getActivity().toString() + " must implement interfaces");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();

        if (sendClickButtonListener != null) {

            sendClickButtonListener = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String email = editTextEmail.getText().toString();

        // Rejects text that is empty, has no '@' or no '.', or contains any space.
        if ((email.length() == 0) || !(email.contains("@")) || !(email.contains(".")) || (email.contains(" "))) {

            btnSend.setEnabled(false);
            btnSend.getBackground().setAlpha(50);

        } else {

            int aIndex = email.indexOf("@");

            int pIndex = email.lastIndexOf(".");

            if (((aIndex > 0) && (aIndex < (pIndex - 1)) && (pIndex < (email.length() - 1)))) {

                btnSend.setEnabled(true);
                btnSend.getBackground().setAlpha(255);

            } else {

                btnSend.setEnabled(false);
                btnSend.getBackground().setAlpha(50);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (!(v instanceof EditText)) {

            new Utils().hideSoftKeyboardFragment(rootView, getActivity());
        }

        // Returning false lets the touch go on to the view, so the scroll view still scrolls.
        return false;
    }

    /**
     * Builds {"email": text} from the field. It returns null only if JSONObject.put throws.
     */
    public String getJsonEmail() {

        JSONObject jsonObject = new JSONObject();

        String jsonEmail = null;

        try {

            jsonObject.put("email", editTextEmail.getText().toString());

            jsonEmail = jsonObject.toString();

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jsonEmail;
    }

    public interface OnSendClickButtonListener {

        void onSendClickButton(String jsonEmail);
    }
}
