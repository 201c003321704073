/*
 * Shows a premium-unlock dialog whose sign-up text uses the price passed to show(fm, tag, price),
 * and whose two-page pager is wrapped by CircularViewPagerHandler. A Handler runnable advances the
 * pager every 3000 ms, and page selection swaps the two dot images and writes the current item
 * back into pos. Tapping the close image dismits nothing else but the dialog. Tapping the bottom
 * layout posts OnStartPurchasePremium on the bus when a "token" preference exists; otherwise it
 * opens EnterLoginActivity with request code 110. A successful result from that login posts the
 * same event after 300 ms.
 */
package com.bririlor.inshake.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.activities.EnterLoginActivity;
import com.bririlor.inshake.adapters.UnlockPageAdapter;
import com.bririlor.inshake.events.OnStartPurchasePremium;
import com.bririlor.inshake.utils.BusProvider;
import com.bririlor.inshake.utils.Preferences;
import com.tobishiba.circularviewpager.library.CircularViewPagerHandler;

import java.util.ArrayList;
import java.util.List;

public class UnlockDialogFragment extends DialogFragment implements View.OnClickListener
{
	private ImageView ivClose;
	private ImageView ivElipseFirst;
	private ImageView ivElipseSecond;
	private LinearLayout llPurchasePremium;
	private TextView tvSignup;
	private TextView tvBecomePremium;

	private Typeface fontRobotoBold;

	private ViewPager mViewPager;
	private UnlockPageAdapter mAdapter;
	/**
	 * Next page index for the auto-advance timer. It starts at 1 and is overwritten with the
	 * pager's current item whenever a page is selected.
	 */
	private int pos = 1;
	private Preferences preferences = new Preferences();

	private Handler handler;
	private Runnable timedTask;

	/**
	 * Set only by the three-argument show, so it is null if the dialog is shown through the
	 * inherited show.
	 */
	String price;

	/**
	 * Stores price before showing, so it is already in place when onCreateView formats it into the
	 * sign-up text.
	 */
	public void show(FragmentManager fm, String tag, String price)
	{
		this.price = price;
		super.show(fm, tag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		preferences = new Preferences();
		preferences.initPreferences(getActivity());
		// setStyle takes effect only when called before the dialog is created, which is why it
		// runs here rather than in onCreateView.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.UnlockDialog);
	}

	/**
	 * Starts a self-rescheduling chain on a Handler for the current thread. Each run moves the
	 * pager to pos, advances pos and posts itself again 3000 ms later. The first run happens at
	 * once, so with pos at 1 the pager goes to item 1 immediately and item 2 is requested three
	 * seconds later.
	 */
	private void setTimerTask()
	{
		handler = new Handler();
		timedTask = new Runnable()
		{
			@Override
			public void run()
			{
				// The chain ends at the first run after the fragment is detached or being removed,
				// and from then on nothing is reposted.
				if (isAdded() && !isRemoving())
				{
					mViewPager.setCurrentItem(pos);
					pos++;
					handler.postDelayed(timedTask, 3000);
				}
			}
		};
		timedTask.run();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fontRobotoBold = Typeface.createFromAsset(getActivity().getAssets(), "roboto_bold.ttf");

		View v = inflater.inflate(R.layout.fragment_unlock_dialog, container, false);

		tvSignup = (TextView) v.findViewById(R.id.texteView_signup);

		llPurchasePremium = (LinearLayout) v.findViewById(R.id.linearLayout_bottom);
		llPurchasePremium.setOnClickListener(this);

		tvSignup.setTypeface(fontRobotoBold);

		tvSignup.setText(getString(R.string.sign_up_by, price));

		this.ivElipseFirst = (ImageView) v.findViewById(R.id.imageView_elipse_first);

		this.ivElipseSecond = (ImageView) v.findViewById(R.id.imageView_elipse_second);

		this.ivClose = (ImageView) v.findViewById(R.id.imageView_close);
		ivClose.setOnClickListener(this);

		this.tvBecomePremium = (TextView) v.findViewById(R.id.textView_becomePremium);
		tvBecomePremium.setTypeface(fontRobotoBold);

		mViewPager = (ViewPager) v.findViewById(R.id.viewPager_unlock);

		// Two page keys, 1 and 2, matching the only two cases handled in onPageSelected.
		List<Integer> list = new ArrayList<>();
		list.add(1);
		list.add(2);
		mAdapter = new UnlockPageAdapter(getChildFragmentManager(), list);
		mViewPager.setAdapter(mAdapter);

		// The circular handler is registered as the pager's listener and forwards to the listener
		// built below, so selection events pass through it first.
		CircularViewPagerHandler circularViewPagerHandler = new CircularViewPagerHandler(mViewPager);
		circularViewPagerHandler.setOnPageChangeListener(createOnPageChangeListener());
		mViewPager.setOnPageChangeListener(circularViewPagerHandler);

		this.setTimerTask();

		return v;
	}

	private ViewPager.OnPageChangeListener createOnPageChangeListener()
	{
		return new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onPageSelected(int position)
			{
				// Syncing pos here makes the timer continue from the page the user swiped to. Only
				// items 1 and 2 change the dots; any other value leaves them as they are.
				if (isAdded() && !isRemoving())
				{
					pos = mViewPager.getCurrentItem();
					switch (pos)
					{
						case 1:
						{
							ivElipseFirst.setImageDrawable(getResources().getDrawable(R.drawable.elipse_selected));
							ivElipseSecond.setImageDrawable(getResources().getDrawable(R.drawable.elipse_unselected));
						}
						break;

						case 2:
						{
							ivElipseFirst.setImageDrawable(getResources().getDrawable(R.drawable.elipse_unselected));
							ivElipseSecond.setImageDrawable(getResources().getDrawable(R.drawable.elipse_selected));
						}
						break;
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		};
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.imageView_close)
		{
			this.dismiss();
		} else if (view.getId() == R.id.linearLayout_bottom)
		{
			// A stored token is taken as signed in, so the purchase starts at once through the
			// bus. Otherwise login runs first and onActivityResult resumes the purchase.
			if (preferences.loadStringPreferences("token") != null)
			{
				BusProvider.getInstance().post(new OnStartPurchasePremium());
			} else
			{
				Intent showLoginActivity = new Intent(getActivity(), EnterLoginActivity.class);
				showLoginActivity.putExtra("login_activity_to_unlock_intent", "");
				// request code 110: login before unlocking
				startActivityForResult(showLoginActivity, 110);
				// Must follow the start call so that the slide animation applies to the login
				// activity's transition.
				this.getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login with request code 110 continues. A cancelled login posts nothing
		// and leaves the dialog as it was.
		if (requestCode == 110 && resultCode == Activity.RESULT_OK)
		{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					BusProvider.getInstance().post(new OnStartPurchasePremium());
				}
			}, 300);
		}
	}
}
