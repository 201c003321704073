/*
 * Shows a password-reset form whose send button is enabled only while the typed email passes a
 * simple shape check, then posts that email and closes the screen. onTextChanged re-runs the check
 * on every edit and toggles both the enabled state and the button's opacity. onClick handles the
 * send button (network check, JSON body, async request) and the back arrow.
 */
package com.bririlor.inshake.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.utils.GenericAsyncTask;
import com.bririlor.inshake.utils.MyAlertDialog;
import com.bririlor.inshake.utils.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnTouchListener {


    /**
     * Starts disabled and half-transparent in onCreate; only onTextChanged turns it back on.
     */
    private Button btnSend;
    private EditText edEmail;

    private Typeface fontRR, fontRSB, fontRB, fontDMR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        fontRR = Typeface.createFromAsset(getAssets(), "raleway_regular.ttf");
        fontRSB = Typeface.createFromAsset(getAssets(), "raleway_semi_bold.ttf");
        fontRB = Typeface.createFromAsset(getAssets(), "raleway_bold.ttf");
        fontDMR = Typeface.createFromAsset(getAssets(), "diavlo_medium_regular.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tvHeader = (TextView) findViewById(R.id.textView_header);
        TextView tvHeaderDark = (TextView) findViewById(R.id.textView_headerDark);
        TextView tvInShake = (TextView) findViewById(R.id.textView_inShake);
        edEmail = (EditText) findViewById(R.id.editText_email);
        edEmail.addTextChangedListener(this);
        btnSend = (Button) findViewById(R.id.button_send);
        ImageView ivBack = (ImageView) findViewById(R.id.imageView_back);

        edEmail.setTypeface(fontRR);
        tvHeader.setTypeface(fontRSB);
        tvHeaderDark.setTypeface(fontRR);
        btnSend.setTypeface(fontRB);
        tvInShake.setTypeface(fontDMR);

        btnSend.setOnClickListener(this);
        // Disabled until onTextChanged sees a valid address, so an empty field can never be sent;
        // alpha 50 out of 255 dims it to match.
        btnSend.setEnabled(false);
        btnSend.getBackground().setAlpha(50);
        ivBack.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        track("forgot_inside");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_send) {
            // Without a connection no request is built; an alert with the internet error string is
            // shown instead and the screen stays open.
            if (new Request().isOnline(this)) {
                String urlString = new Request().makeUrl(11, this);
                JSONObject params = new JSONObject();
                try {
                    // If put throws, the trace is printed and the request still goes out with an
                    // empty body.
                    params.put("email", edEmail.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GenericAsyncTask genericAsyncTask = new GenericAsyncTask(true, true, params.toString(), urlString, 11, null, this, new GenericAsyncTask.OnAsyncTaskCompleted() {
                    @Override
                    public void asyncTaskCompleted(String jsonString) {
                        // The callback closes the screen whatever the response text holds.
                        finish();
                    }
                });
                genericAsyncTask.execute();
            } else {
                MyAlertDialog myAlertDialog = new MyAlertDialog(this);
                myAlertDialog.showAlertDialog(getResources().getString(R.string.error_internet), null);
            }

        } else if (view.getId() == R.id.imageView_back) {
            finish();
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String email = edEmail.getText().toString();
        // Needs non-empty text with an '@', a '.', and no space before the index checks below.
        if (email.length() != 0 && email.contains("@") && email.contains(".") && !email.contains(" ")) {
            int ia = email.indexOf("@");
            int ip = email.lastIndexOf(".");

            if (ia > 0
                    && ia < ip - 1
                    && ip < email.length() - 1) {
                btnSend.setEnabled(true);
                btnSend.getBackground().setAlpha(255);

            } else {
                btnSend.setEnabled(false);
                btnSend.getBackground().setAlpha(50);

            }

        } else {
            btnSend.setEnabled(false);
            btnSend.getBackground().setAlpha(50);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
