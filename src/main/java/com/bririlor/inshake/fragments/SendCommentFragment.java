/*
 * Shows a comment form over a partly transparent backdrop and passes the result to the host
 * activity: a text box, five tappable stars, and Send and Cancel buttons. The host activity is
 * cast to both listener interfaces on attach and released on detach. Views and fonts are set up
 * once per view creation. The click handlers, the text watcher and the soft keyboard are set up
 * again on every resume, and the keyboard is hidden again on stop. Send stays disabled until the
 * box holds at least one character, and the last star tapped gives a rating of 1 to 5 that goes
 * out with the text.
 */
package com.bririlor.inshake.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.utils.Utils;

public class SendCommentFragment extends BaseFragment {

    private View rootView;
    private EditText editBodyComment;
    /**
     * The watcher added on the latest resume, removed on the next so only one stays.
     */
    private TextWatcher commentWatcher;
    private Button btnCancel;
    private Button btnSend;
    private Typeface fontRB;
    private Typeface fontRSB;
    private Typeface fontRR;
    /**
     * Rating from the last star tapped, 1 to 5. It stays at the Java default 0 if no star was
     * tapped, and that 0 is what onSend then receives.
     */
    private int valoration;

    private OnButtonSendListener sendListener;
    private OnButtonCancelListener cancelListener;

    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    public interface OnButtonSendListener {
        void onSend(String comment, int valoration);
    }

    public interface OnButtonCancelListener {
        void onCancel();
    }

    public SendCommentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fonts are loaded here because onCreateView applies them and onCreate always runs first.
        // fontRB goes to Send, fontRSB to the title, and fontRR to the text box and Cancel.
        fontRB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_bold.ttf");
        fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");
        fontRR = Typeface.createFromAsset(getActivity().getAssets(), "raleway_regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_send_comment, container, false);

        FrameLayout fr = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // Alpha 110 of 255 leaves the frame's background about 43% opaque, so the screen behind
        // shows through.
        fr.getBackground().setAlpha(110);

        TextView titleComment = (TextView) rootView.findViewById(R.id.what_did_you_think);
        titleComment.setTypeface(fontRSB);

        editBodyComment = (EditText) rootView.findViewById(R.id.edit_text_comment);
        editBodyComment.setTypeface(fontRR);
        editBodyComment.setSelectAllOnFocus(true);

        btnCancel = (Button) rootView.findViewById(R.id.cancel_button_comment);
        btnCancel.setTypeface(fontRR);

        btnSend = (Button) rootView.findViewById(R.id.send_button_comment);
        btnSend.setTypeface(fontRB);
        // Send starts disabled and dimmed to alpha 50 of 255 because the box is empty. The watcher
        // added in onResume is what enables it.
        btnSend.setEnabled(false);
        btnSend.getBackground().setAlpha(50);

        star1 = (ImageView) rootView.findViewById(R.id.star1_comment);
        star2 = (ImageView) rootView.findViewById(R.id.star2_comment);
        star3 = (ImageView) rootView.findViewById(R.id.star3_comment);
        star4 = (ImageView) rootView.findViewById(R.id.star4_comment);
        star5 = (ImageView) rootView.findViewById(R.id.star5_comment);

        // Runs before every draw of the box, so the height is corrected whenever the width
        // changes. Example: a box 900 px wide gets a height of 300, and integer division makes a
        // 1000 px box 333 px high. Once the height matches, the check is false and the params are
        // left alone instead of being reset on each frame.
        editBodyComment.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (editBodyComment.getHeight() != (editBodyComment.getWidth() / 3)) {
                    try {
                        // Keep the comment box a third as high as it is wide
                        LinearLayout.LayoutParams layoutParams =
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        editBodyComment.getWidth() / 3);

                        // All four margins get the same value: what Utils.getDpScaleDensity
                        // returns for 20 and this activity, truncated to int. The new params
                        // replace any margins the layout file gave the box.
                        layoutParams.setMargins((int) new Utils().getDpScaleDensity(20, getActivity()),
                                (int) new Utils().getDpScaleDensity(20, getActivity()),
                                (int) new Utils().getDpScaleDensity(20, getActivity()),
                                (int) new Utils().getDpScaleDensity(20, getActivity()));

                        editBodyComment.setLayoutParams(layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true lets the current draw go ahead; the new params take effect on a
                // later layout pass.
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the hide in onStop, so the keyboard comes up each time the form returns to
        // the foreground.
        new Utils().showSoftKeyboardFragment(getActivity());

        // Text watchers stack rather than replace each other, unlike the click listeners below,
        // which is why this one is removed first.
        editBodyComment.removeTextChangedListener(commentWatcher);
        editBodyComment.addTextChangedListener(commentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character counts, spaces included. Typing one space enables Send, and
                // deleting the last character disables it again and restores alpha 50.
                if (editBodyComment.getText().toString().length() != 0) {
                    btnSend.setEnabled(true);
                    btnSend.getBackground().setAlpha(255);
                } else {
                    btnSend.setEnabled(false);
                    btnSend.getBackground().setAlpha(50);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // setOnClickListener replaces the previous handler, so resetting it on each resume does
        // not pile handlers up. The text is sent exactly as typed, and valoration is read at click
        // time, so the last star tapped wins.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendListener.onSend(editBodyComment.getText().toString(), valoration);
                trackEvent("SendComment");
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only notifies the host; the fragment itself changes no state.
                cancelListener.onCancel();
            }
        });

        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each star handler stores its own number, then redraws all five stars from it.
                valoration = 1;
                changeStarValoration(valoration);
            }
        });

        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valoration = 2;
                changeStarValoration(valoration);
            }
        });

        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valoration = 3;
                changeStarValoration(valoration);
            }
        });

        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valoration = 4;
                changeStarValoration(valoration);
            }
        });

        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valoration = 5;
                changeStarValoration(valoration);
            }
        });
    }

    /**
     * Fills stars 1 to n with rating_g and sets the rest to rating_line_g, so every tap redraws
     * the whole row. For n = 3, stars 1 to 3 are filled and 4 and 5 outlined; tapping star 2
     * afterwards empties star 3 again. A value outside 1 to 5 reaches default and leaves the stars
     * as they are.
     */
    private void changeStarValoration(int valoration) {
        switch (valoration) {
            case 1:
                // Switch star1 to green
                star1.setImageResource(R.drawable.rating_g);
                star2.setImageResource(R.drawable.rating_line_g);
                star3.setImageResource(R.drawable.rating_line_g);
                star4.setImageResource(R.drawable.rating_line_g);
                star5.setImageResource(R.drawable.rating_line_g);
                break;
            case 2:
                // Switch star2 to green
                star1.setImageResource(R.drawable.rating_g);
                star2.setImageResource(R.drawable.rating_g);
                star3.setImageResource(R.drawable.rating_line_g);
                star4.setImageResource(R.drawable.rating_line_g);
                star5.setImageResource(R.drawable.rating_line_g);
                break;
            case 3:
                // Switch star3 to green
                star1.setImageResource(R.drawable.rating_g);
                star2.setImageResource(R.drawable.rating_g);
                star3.setImageResource(R.drawable.rating_g);
                star4.setImageResource(R.drawable.rating_line_g);
                star5.setImageResource(R.drawable.rating_line_g);
                break;
            case 4:
                // Switch star4 to green
                star1.setImageResource(R.drawable.rating_g);
                star2.setImageResource(R.drawable.rating_g);
                star3.setImageResource(R.drawable.rating_g);
                star4.setImageResource(R.drawable.rating_g);
                star5.setImageResource(R.drawable.rating_line_g);
                break;
            case 5:
                // Switch star5 to green
                star1.setImageResource(R.drawable.rating_g);
                star2.setImageResource(R.drawable.rating_g);
                star3.setImageResource(R.drawable.rating_g);
                star4.setImageResource(R.drawable.rating_g);
                star5.setImageResource(R.drawable.rating_g);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both casts must succeed. An activity that implements only one of the interfaces ends up
        // in the rethrown ClassCastException, whose message names the activity.
        try {
            cancelListener = (OnButtonCancelListener) activity;
            sendListener = (OnButtonSendListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Interfaces");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // rootView is the view inflated in onCreateView; hiding the keyboard here mirrors the show
        // in onResume.
        new Utils().hideSoftKeyboardFragment(rootView, getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing both references drops the fragment's hold on the activity once it is detached.
        cancelListener = null;
        sendListener = null;
    }
}
