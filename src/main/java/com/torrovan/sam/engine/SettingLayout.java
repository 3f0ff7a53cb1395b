/*
 * Builds the pages of a nested settings menu inside a ViewPager, one scrollable column of rows per
 * menu level. Callers fill the current level with addTopic or setSettingTopic. getSettingView then
 * turns the current topic list into a ScrollView and caches each built page in views by index.
 * Clicking a row whose topic has child topics calls setNextContent, which pushes the current list
 * onto backTopics, makes the child list current, takes the row's title, grows the pager by one
 * page and moves to it. getLastBackTopics pops a saved list, which a caller can pass to
 * setSettingTopic to restore that level.
 */
package com.torrovan.sam.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrovan.sam.R;
import com.torrovan.sam.system.UnitUtils;

import java.util.ArrayList;

class SettingLayout {
	/**
	 * Topic list for the level now shown; getSettingView builds from it and setNextContent
	 * replaces it.
	 */
	private ArrayList<SettingTopic> topics;
	/**
	 * Stack of parent levels with the newest last; setNextContent pushes onto it and
	 * getLastBackTopics pops from it.
	 */
	private ArrayList<ArrayList<SettingTopic>> backTopics;

	/**
	 * Built pages indexed by pager position; each entry is created once and reused after that.
	 */
	private ArrayList<View> views;
	private Context context;
	/**
	 * Horizontal gap between the parts of a row, 5dp converted to pixels in the constructor.
	 */
	int margin;
	private String title;
	private ViewPager viewPager;
	/**
	 * View ids for row children. Each row is its own RelativeLayout, so the same ids can be reused
	 * in every row for the RIGHT_OF and LEFT_OF rules, which resolve among siblings.
	 */
	final int ID_ICON = 1;
	final int ID_TITLE = 2;
	final int ID_TEXT_RIGHT = 3;
	final int ID_TOGGLE = 4;
	final int ID_RADIO = 5;
	final int ID_MORE = 6;

	/**
	 * Text size in sp for the title and the right-hand text.
	 */
	final int FONT_SIZE = 16;

	public SettingLayout(Context context, ViewPager viewPager) {
		views = new ArrayList<View>();
		this.context = context;
		topics = new ArrayList<SettingTopic>();
		backTopics = new ArrayList<ArrayList<SettingTopic>>();
		this.viewPager = viewPager;
		margin = UnitUtils.UnitToPixel(context, TypedValue.COMPLEX_UNIT_DIP, 5);
		// Initial page title; setNextContent later replaces it with the clicked row's title.
		title = context.getResources().getString(R.string.sam_head_options);
	}

	/**
	 * Appends a row to the current level. The listener passed to the constructor is null, so
	 * toggle and radio rows added this way report no check changes unless setOnCheckListener is
	 * called on the topic later. settingTopics may be null; getSettingView and setNextContent
	 * treat that as no children.
	 */
	public void addTopic(LayoutType type, int res, Bitmap bmp, String leftString, String rightString,
						 boolean isOn, boolean isSelected, ArrayList<SettingTopic> settingTopics) {

		SettingTopic settingTopic = new SettingTopic(type, res, bmp, leftString, rightString,
				isOn, isSelected, null);
		settingTopic.setSettingTopics(settingTopics);
		topics.add(settingTopic);
	}

	/**
	 * When position is not built yet, a new page is built from the current topics and appended at
	 * index views.size(). For example, with two pages built, a call for position 2 builds and
	 * stores the third page, and a call for position 1 returns the cached second page.
	 */
	public View getSettingView(int position) {

		if (position >= views.size()) {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			// Tablets get an extra 5 raw pixels of padding around the column.
			if(UnitUtils.isTablet(context)) {
				linearLayout.setPadding(5, 5, 5, 5);
			}
			
			for (SettingTopic topic : topics) {
				switch (topic.getLayoutType()) {
				case ICON_TEXT:

					// The arrow is shown only when the topic has at least one child topic; a null
					// child list counts as none.
					linearLayout.addView(getIconText(topic.getIconRes(), topic.getIconBmp(),
							topic.getTitle(), topic.getRightString(),
							topic.getSettingTopics() == null ? false : topic
									.getSettingTopics().size() > 0, topic));
					break;
				case ICON_TEXT_TOGGLE:
					linearLayout.addView(getIconTextToggle(topic.getIconRes(), topic.getIconBmp(),
							topic.getTitle(), topic.isToggleOn(), topic, topic
									.getOnCheckListener()));
					break;
				case ICON_TEXT_RADIO:
					linearLayout.addView(getIconTextRadio(topic.getIconRes(), topic.getIconBmp(),
							topic.getTitle(), topic.isRadioSelected(), topic, topic.getOnCheckListener()));
					break;
				// ICON_TEXT_TEXT topics fall through to here and add no row.
				default:
					break;
				}
			}

			ScrollView scrollView = new ScrollView(context);
			scrollView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			scrollView.addView(linearLayout);
			views.add(scrollView);
			return scrollView;
		}
		return views.get(position);
	}

	// Outer border for the line item in settings
	private Drawable getRowDrawable(){
		ShapeDrawable outer = new ShapeDrawable(new RectShape());
		outer.getPaint().setColor(0xff999999);
		outer.getPaint().setStyle(Style.STROKE);
		outer.getPaint().setStrokeWidth(1);


		ShapeDrawable bg = new ShapeDrawable(new RectShape());
		bg.getPaint().setColor(0xff0c0c0c);
		bg.getPaint().setStyle(Style.FILL);
		bg.setPadding(-1,-1,-1,0);


		// Layers draw in array order, so the 1px grey outline is painted over the dark fill.
		return new LayerDrawable(new Drawable[]{bg, outer});
	}

	/**
	 * Builds a 50dp-high row with an optional icon, a title, an arrow when isMore is true, and
	 * optional right-hand text. Clicking the row descends into the topic's children if it has any.
	 */
	private View getIconText(int res, Bitmap bmp, final String titleString, String rightString,
			boolean isMore, final SettingTopic topic) {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setPadding(5, 5, 5, 5);
		relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				UnitUtils.dipToPixel(context,50)));
		
		relativeLayout.setBackgroundDrawable(getRowDrawable());

		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setNextContent(titleString, topic);
			}
		});

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(margin, 0, 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		ImageView imageView = new ImageView(context);
		imageView.setId(ID_ICON);
		imageView.setAdjustViewBounds(true);
		imageView.setBackgroundResource(android.R.color.transparent);
		imageView.setLayoutParams(layoutParams);
		// A bitmap takes precedence over a resource id; with neither, the icon is GONE and takes
		// no space.
		if(bmp != null){
			imageView.setImageBitmap(bmp);
		}else if (res != 0) {
			imageView.setImageResource(res);
		} else {
			imageView.setVisibility(View.GONE);
		}
		relativeLayout.addView(imageView);

		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, 0, margin, 0);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		TextView textView = new TextView(context);
		textView.setId(ID_TITLE);
		textView.setTextColor(Color.WHITE);
		textView.setText(titleString);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE);
		textView.setLayoutParams(layoutParams);
		relativeLayout.addView(textView);

		if (isMore) {
			layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(margin * 2, 0, margin * 2, 0);

			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

			ImageView more = new ImageView(context);
			more.setId(ID_MORE);
			more.setAdjustViewBounds(true);
			more.setBackgroundResource(android.R.color.transparent);
			more.setImageResource(R.drawable.arrow);
			more.setLayoutParams(layoutParams);
			relativeLayout.addView(more);

		}

		if (rightString != null) {
			layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(margin, 0, margin, 0);
			// With the arrow present, the right text sits just left of it; otherwise it is pinned
			// to the right edge.
			if (isMore) {
				layoutParams.addRule(RelativeLayout.LEFT_OF, ID_MORE);
			} else {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

			TextView textViewRight = new TextView(context);
			textViewRight.setId(ID_TEXT_RIGHT);
			textViewRight.setTextColor(Color.WHITE);
			textViewRight.setText(rightString);
			textViewRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE);
			textViewRight.setLayoutParams(layoutParams);
			relativeLayout.addView(textViewRight);
		}

		return relativeLayout;
	}

	/**
	 * Builds a row like getIconText but with a radio button on the right. The button is the row's
	 * third child (index 2), which the click handler below relies on.
	 */
	private View getIconTextRadio(int res, Bitmap bmp, final String titleString, boolean isSelected,
			final SettingTopic topic, OnCheckedChangeListener onCheckListener) {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setPadding(5, 5, 5, 5);
		relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				UnitUtils.dipToPixel(context,50)));
		
		relativeLayout.setBackgroundDrawable(getRowDrawable());

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(margin, 0, 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		ImageView imageView = new ImageView(context);
		imageView.setId(ID_ICON);
		imageView.setAdjustViewBounds(true);
		imageView.setBackgroundResource(android.R.color.transparent);
		imageView.setLayoutParams(layoutParams);
		if(bmp != null){
			imageView.setImageBitmap(bmp);
		}else if (res != 0) {
			imageView.setImageResource(res);
		} else {
			imageView.setVisibility(View.GONE);
		}
		relativeLayout.addView(imageView);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, 0, margin, 0);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		TextView textView = new TextView(context);
		textView.setId(ID_TITLE);
		textView.setTextColor(Color.WHITE);
		textView.setText(titleString);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE);
		textView.setLayoutParams(layoutParams);
		relativeLayout.addView(textView);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, 0, margin, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		RadioButton radioButton = new RadioButton(context);
		radioButton.setLayoutParams(layoutParams);
		radioButton.setSelected(isSelected);
		radioButton.setChecked(isSelected);

		radioButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uncheck the radio buttons of all other rows
				LinearLayout lLayout = (LinearLayout) v.getParent().getParent();
				// v is the radio button, its parent is the row, and the row's parent is the page's
				// LinearLayout. Child 2 of each row is the radio or toggle, the arrow or right
				// text, or null in a row with only an icon and a title.
				for (int i = 0; i < lLayout.getChildCount(); i++)
				{
					View rb = ((RelativeLayout) lLayout.getChildAt(i)).getChildAt(2);

					// The code clears the others by hand because these buttons are not in a
					// RadioGroup. Toggle and icon-text rows on the same page hold no radio button.
					if (v instanceof RadioButton && rb instanceof RadioButton) {
						// The clicked button keeps its state and every other radio is cleared, so
						// at most one stays checked on the page.
						if(!rb.equals(v))
						{
							rb.setSelected(false);
							((RadioButton) rb).setChecked(false);
						}
					}
				}
			}
		});
		// Clearing other buttons in the handler above also fires their own check listeners with
		// false.
		radioButton.setOnCheckedChangeListener(onCheckListener);
		relativeLayout.addView(radioButton);

		// performClick checks the radio and runs its click handler, which clears the others,
		// before the row tries to descend into child topics.
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				radioButton.performClick();
				setNextContent(titleString, topic);

			}
		});
		return relativeLayout;
	}

	private View getIconTextText(int res, String leftString, String rightString) {
		return null;
	}

	/**
	 * isSelected carries the topic's toggle state from getSettingView.
	 */
	private View getIconTextToggle(int res, Bitmap bmp, final String titleString, boolean isSelected,
			final SettingTopic topic, OnCheckedChangeListener onCheckListener)
	{
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setPadding(5, 5, 5, 5);
		relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				UnitUtils.dipToPixel(context,50)));
		
		relativeLayout.setBackgroundDrawable(getRowDrawable());

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(margin, 0, 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		ImageView imageView = new ImageView(context);
		imageView.setId(ID_ICON);
		imageView.setAdjustViewBounds(true);
		imageView.setBackgroundResource(android.R.color.transparent);
		imageView.setLayoutParams(layoutParams);
		if(bmp != null){
			imageView.setImageBitmap(bmp);
		}else if (res != 0) {
			imageView.setImageResource(res);
		} else {
			imageView.setVisibility(View.GONE);
		}
		relativeLayout.addView(imageView);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, 0, margin, 0);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		TextView textView = new TextView(context);
		textView.setId(ID_TITLE);
		textView.setTextColor(Color.WHITE);
		textView.setText(titleString);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE);
		textView.setLayoutParams(layoutParams);
		relativeLayout.addView(textView);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, 0, margin, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		final ToggleButton toggle = new ToggleButton(context);
		toggle.setLayoutParams(layoutParams);
		toggle.setSelected(isSelected);
		toggle.setChecked(isSelected);
		toggle.setOnCheckedChangeListener(onCheckListener);
		relativeLayout.addView(toggle);

		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// performClick flips the toggle, which fires onCheckListener; then the row
				// descends if the topic has children.
				toggle.performClick();
				setNextContent(titleString, topic);

			}
		});
		return relativeLayout;
	}

	public String getTitle(){
		return title;
	}
	/**
	 * Removes and returns the most recently saved parent list. It does not change topics or title.
	 * With nothing saved, get(-1) throws IndexOutOfBoundsException.
	 */
	public ArrayList<SettingTopic> getLastBackTopics(){
		ArrayList<SettingTopic> topic = backTopics.get(backTopics.size() - 1);
		backTopics.remove(topic);
		return topic;
	}
	/**
	 * Replaces the current level; pages already in views are not rebuilt.
	 */
	public void setSettingTopic(ArrayList<SettingTopic> topics){
		this.topics = topics;
	}
	/**
	 * Returns the live cache list itself, not a copy.
	 */
	public ArrayList<View> getViews() {
		return views;
	}

	/**
	 * Row kinds; getSettingView builds rows for three of them and skips ICON_TEXT_TEXT.
	 */
	enum LayoutType {
		ICON_TEXT, ICON_TEXT_TEXT, ICON_TEXT_TOGGLE, ICON_TEXT_RADIO
	}
		
	/**
	 * Does nothing for a topic without children. Otherwise it saves the current list, makes the
	 * children current, and raises the adapter's page count by one before scrolling forward one
	 * item. A page built afterwards by getSettingView then uses the children; for example,
	 * setPageNum receives 2 when the adapter reports a count of 1.
	 */
	private void setNextContent(String titleString, SettingTopic topic){
		if(topic.getSettingTopics() != null && topic.getSettingTopics().size() > 0){
			backTopics.add(topics);
			title = titleString;
			topics = topic.getSettingTopics();
			// The pager's adapter must be a SettingsPagerAdapter, or this cast throws
			// ClassCastException.
			SettingsPagerAdapter adapter = ((SettingsPagerAdapter) viewPager.getAdapter());
			adapter.setPageNum(adapter.getCount() + 1);
			adapter.notifyDataSetChanged();
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,  true);

		}
	}
}
