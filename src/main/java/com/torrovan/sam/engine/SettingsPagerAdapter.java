/*
 * Feeds a ViewPager with a stack of settings pages built from a SettingLayout. Positions already
 * in the layout's view list are returned as they are; any other position gets a new page with a
 * header bar, a grey rule and the layout's setting view for that position. The page count lives in
 * pageNum and starts at one. The root page carries Close, which dismisses the dialog; deeper pages
 * carry Back, which trims the view list, restores the previous topic, lowers the count by one and
 * scrolls to the page before. Each built page is tagged with its position, which getItemPosition
 * reads.
 */
package com.torrovan.sam.engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrovan.sam.system.UnitUtils;

import java.util.ArrayList;

public class SettingsPagerAdapter extends PagerAdapter{
	public static enum StateSetting {Main,Traffic,Tools,Settings,Language};
	private StateSetting stateSetting = StateSetting.Main;
	private Context context;
	/**
	 * Page count reported by getCount. It is reset to 1 whenever page 0 is built, lowered by one
	 * on each Back press, and otherwise changes only through setPageNum.
	 */
	private int pageNum = 1;
	private ViewPager viewPager ;
	private SettingLayout settingLayout;
	/**
	 * Only the second constructor sets this; the Close button on page 0 calls dismiss on it.
	 */
	private SettingsDialog dialoq;
	public SettingsPagerAdapter(Context context,ViewPager viewPager,SettingLayout settingLayout) {
		super();
		this.context = context;
		this.viewPager = viewPager;
		this.settingLayout = settingLayout;
	}
	public SettingsPagerAdapter(Context context,ViewPager viewPager,SettingsDialog dialoq) {
		super();
		this.context = context;
		this.viewPager = viewPager;
		this.dialoq = dialoq;
	}

	public void setSettingLayout(SettingLayout settingLayout) {
		this.settingLayout = settingLayout;
	}
	public SettingLayout getSettingLayout() {
		return settingLayout;
	}
	public void setStateSetting(StateSetting state){
		this.stateSetting = state;
	}
	
	@Override
	public int getCount() {
		return pageNum;
	}
	
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * Forces the view tagged 1 to be rebuilt only when the pager sits on page 0 and exactly two
	 * pages exist; every other view returns POSITION_UNCHANGED.
	 */
	@Override
	public int getItemPosition(Object object) {
		return ((viewPager.getCurrentItem() ==0) && ((ViewGroup)object).getTag().equals(1) && (getPageNum()==2) ? (POSITION_NONE) : POSITION_UNCHANGED);
	}
	@Override
	public Object instantiateItem(View container, final int position) {
		LinearLayout instantiateView = null;
		
		// Without a layout there is nothing to build from, so a stack trace is printed and null is
		// returned in place of a page.
		if(settingLayout ==null){
			new Exception("SettingLayout is null").printStackTrace();
			return null;
		}
			
		// Positions already held in the layout's view list reuse that view directly, with no
		// header added and no position tag set here.
		if(position < settingLayout.getViews().size()) return settingLayout.getViews().get(position) ;
		else{
				instantiateView = new LinearLayout(context);
				instantiateView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				instantiateView.setOrientation(LinearLayout.VERTICAL);
				
				RelativeLayout headLayout = new RelativeLayout(context);
				// The header height is 40 dp, scaled to the screen density, while its padding is
				// given in raw pixels.
				headLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,  UnitUtils.dipToPixel(context, 40)));
				headLayout.setPadding(10, 5, 10, 5);
			
				GradientDrawable gradientHead = new GradientDrawable(
	                    GradientDrawable.Orientation.TOP_BOTTOM,
	                    new int[] { 0xff2C3437, 0xff00080B });
				gradientHead.setShape(GradientDrawable.RECTANGLE);	
				headLayout.setBackgroundDrawable(gradientHead);
				
				// The 2-pixel grey rule that separates the header from the content.
				ViewGroup.LayoutParams separateHeadparams = new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, 2);
				View separateHead = new View(context);
				separateHead.setLayoutParams(separateHeadparams);
				separateHead.setBackgroundColor(0xffAAAAAA);
				// Position 0 is the root page. Building it discards every deeper view and resets
				// the count to 1, so the pager then offers only this page.
				if(position <=0 ){
					ArrayList<View> views = settingLayout.getViews();
					// Every view past index 0 goes, removed from the end so none is skipped.
					for (int i = views.size() - 1; i >= 1; i--) {
						views.remove(i);
					}
					((SettingsPagerAdapter) viewPager.getAdapter()).setPageNum(1);
					
					TextView closeButton = new TextView(context);
					GradientDrawable full = new GradientDrawable(
		                    GradientDrawable.Orientation.TOP_BOTTOM,
		                    new int[] { 0xff546064, 0xff3E4C51 });
					full.setShape(GradientDrawable.RECTANGLE);
					full.setCornerRadius(5);

					closeButton.setBackgroundDrawable(full);
					RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(UnitUtils.dipToPixel(context, 60), UnitUtils.dipToPixel(context, 25));
					closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
					closeButton.setLayoutParams(closeButtonParams);
					closeButton.setText(" Close ");
					closeButton.setTextColor(Color.WHITE);
					closeButton.setGravity(Gravity.CENTER);
					closeButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Dismisses the dialog passed to the second constructor.
							dialoq.dismiss();
						}
					});
					headLayout.addView(closeButton);
					
				}else{
					// Any page past the root gets Back, aligned left, in place of the
					// right-aligned Close.
					TextView backButton = new TextView(context);
					GradientDrawable full = new GradientDrawable(
		                    GradientDrawable.Orientation.TOP_BOTTOM,
		                    new int[] { 0xff546064, 0xff3E4C51 });
					full.setShape(GradientDrawable.RECTANGLE);
					full.setCornerRadius(5);

					backButton.setBackgroundDrawable(full);
					RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(UnitUtils.dipToPixel(context, 60), UnitUtils.dipToPixel(context, 25));
					closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
					backButton.setLayoutParams(closeButtonParams);
					backButton.setText(" Back ");
					backButton.setTextColor(Color.WHITE);
					backButton.setGravity(Gravity.CENTER);
					backButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							ArrayList<View> views = settingLayout.getViews();
							// Every view past index 0 goes, removed from the end so none is
							// skipped.
							for (int i = views.size() - 1; i >= 1; i--) {
								views.remove(i);
							}
							// Switches the layout back to its previous topic before the pager
							// rebuilds its pages.
							settingLayout.setSettingTopic(settingLayout.getLastBackTopics());
							SettingsPagerAdapter settingPager = (SettingsPagerAdapter) viewPager.getAdapter();
							// Drops one page, for example from 3 to 2. The notify that follows
							// makes the pager ask getItemPosition about each live page.
							settingPager.setPageNum(settingPager.getCount()-1);
							settingPager.notifyDataSetChanged();
							// Scrolls with animation to the page before the one whose Back was
							// pressed. With two pages and Back pressed on page 1, the count
							// becomes 1 and the pager lands on page 0.
							viewPager.setCurrentItem(position-1, true);
							
						}
					});
					headLayout.addView(backButton);
				}
				
				// Centered bold title, taken from the layout's current title.
				TextView titleText =  new TextView(context);
				titleText.setText(settingLayout.getTitle());
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				titleText.setTypeface(null, Typeface.BOLD);
				titleText.setTextColor(Color.parseColor("#B5B5B5"));
				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				titleText.setLayoutParams(titleParams);
				headLayout.addView(titleText);
				
				instantiateView.addView(headLayout);
				instantiateView.addView(separateHead);
				// Content for this position comes from the layout and sits below the header and
				// the rule.
				instantiateView.addView(settingLayout.getSettingView(position));
				
				((ViewPager) container).addView(instantiateView);
				
				// This Integer tag is the value that getItemPosition compares with 1.
				instantiateView.setTag(position);
		}
		return instantiateView;
		
	}
	/**
	 * Takes the page off the pager. The cast means each page object must be a LinearLayout.
	 */
	@Override
	public void destroyItem(View container, int position, Object view) {
	((ViewPager) container).removeView((LinearLayout) view);
		
	}
	
	
	/**
	 * A view matches an object only when both are the same instance, because instantiateItem
	 * returns the page view itself as the key.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((LinearLayout) object);
	}

	
	
	
	@Override
	public void finishUpdate(View container) {
		
		
	}


	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	/**
	 * Nothing is saved, so the pager keeps no adapter state across recreation and restoreState has
	 * nothing to read.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}
	
}
