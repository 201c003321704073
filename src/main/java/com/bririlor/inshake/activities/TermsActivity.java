/*
 * Shows a static terms screen. onCreate sets up a toolbar whose arrow acts as back, and applies
 * three Raleway typefaces: bold to the toolbar title, semi bold to the seven term headings, and
 * regular to the seven term bodies. onResume records the "terms" view and recolours the toolbar on
 * each resume. Back plays a left-to-right exit transition.
 */
package com.bririlor.inshake.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bririlor.inshake.R;

public class TermsActivity extends BaseActivity {
  private Toolbar toolbar;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_terms);
    // Clears the window background so only the layout's own background is drawn.
    getWindow().setBackgroundDrawable(null);
    toolbar = (Toolbar) findViewById(R.id.tool_bar);
    setSupportActionBar(toolbar);
    // assert checks nothing unless assertions are enabled at runtime, so the calls below rely on
    // setSupportActionBar having set the bar.
    assert getSupportActionBar() != null;
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    //Listeners
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
    //Typeface
    Typeface fontRB = Typeface.createFromAsset(getAssets(), "raleway_bold.ttf");
    TextView titleToolbar = (TextView) findViewById(R.id.title_toolbar);
    titleToolbar.setTypeface(fontRB);
    Typeface fontRSB = Typeface.createFromAsset(getAssets(), "raleway_semi_bold.ttf");
    // Each id must exist in activity_terms. Otherwise findViewById returns null and the
    // setTypeface calls below throw.
    TextView titleTerm1 = (TextView) findViewById(R.id.text_view_title_term_1);
    TextView titleTerm2 = (TextView) findViewById(R.id.text_view_title_term_2);
    TextView titleTerm3 = (TextView) findViewById(R.id.text_view_title_term_3);
    TextView titleTerm4 = (TextView) findViewById(R.id.text_view_title_term_4);
    TextView titleTerm5 = (TextView) findViewById(R.id.text_view_title_term_5);
    TextView titleTerm6 = (TextView) findViewById(R.id.text_view_title_term_6);
    TextView titleTerm7 = (TextView) findViewById(R.id.text_view_title_term_7);
    titleTerm1.setTypeface(fontRSB);
    titleTerm2.setTypeface(fontRSB);
    titleTerm3.setTypeface(fontRSB);
    titleTerm4.setTypeface(fontRSB);
    titleTerm5.setTypeface(fontRSB);
    titleTerm6.setTypeface(fontRSB);
    titleTerm7.setTypeface(fontRSB);
    Typeface fontRR = Typeface.createFromAsset(getAssets(), "raleway_regular.ttf");
    TextView term1 = (TextView) findViewById(R.id.text_view_term_1);
    TextView term2 = (TextView) findViewById(R.id.text_view_term_2);
    TextView term3 = (TextView) findViewById(R.id.text_view_term_3);
    TextView term4 = (TextView) findViewById(R.id.text_view_term_4);
    TextView term5 = (TextView) findViewById(R.id.text_view_term_5);
    TextView term6 = (TextView) findViewById(R.id.text_view_term_6);
    TextView term7 = (TextView) findViewById(R.id.text_view_term_7);
    term1.setTypeface(fontRR);
    term2.setTypeface(fontRR);
    term3.setTypeface(fontRR);
    term4.setTypeface(fontRR);
    term5.setTypeface(fontRR);
    term6.setTypeface(fontRR);
    term7.setTypeface(fontRR);
  }

  @Override protected void onResume() {
    super.onResume();
    // Runs on every resume, including a return from another screen, not only on first display.
    track("terms");
    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.coralAppColor));
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    // super.onBackPressed finishes the activity first, so this transition is the one used for its
    // exit.
    overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
  }
}
