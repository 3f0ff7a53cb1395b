/*
 * Shows one promotion passed in the intent as a serialized object. Its short description becomes
 * the action-bar title and its image comes from the shared image manager. A promotion list row is
 * inflated, filled and appended below the image. Leaving through up or back plays the reverse of
 * the opening transition.
 */
package com.torrovan.groupmap;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torrovan.groupmap.service.model.Promotion;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;

public class PromotionActivity extends SherlockFragmentActivity implements View.OnClickListener {
	
	private PromotionActivity instance;
	private LinearLayout parentLayout;
	private ImageView imagePromotion;
	private Promotion promotion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.scr_promotion);
		init();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			// Up behaves like back: the screen finishes, then the closing animation is set.
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void init(){
		// The caller must put a Promotion under PROMOTION_OBJECT, because every field read below
		// assumes it is present.
		promotion =  (Promotion) getIntent().getSerializableExtra("PROMOTION_OBJECT");
		getSupportActionBar().setTitle(promotion.shortdesc);
		parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
		imagePromotion = (ImageView) findViewById(R.id.imagePromotion);
		imagePromotion.setImageBitmap(Shared.imageManager.getBitmap(promotion.image));

		LinearLayout itemPromotion = (LinearLayout) instance.getLayoutInflater().inflate(R.layout.item_promotion_list, null);
		// The reused list row hides its divider and, further down, its own image, since the image
		// is already shown full-size above.
		itemPromotion.findViewById(R.id.top_divider).setVisibility(View.GONE);
		((TextView) itemPromotion.findViewById(R.id.promotion_name)).setText(promotion.shortdesc);
		((TextView) itemPromotion.findViewById(R.id.pomotion_desc)).setText(Html.fromHtml(promotion.desc));
		// Every hyphen in validdate becomes the bold "to" word, so a range written as 1-5 reads as
		// the bold valid-from label, 1, the bold to word, then 5.
		String date = "<b>" + getString(R.string.valid_from) + "</b> " + promotion.validdate.replace("-", "<b>" + getString(R.string.to) + "</b>");
		((TextView) itemPromotion.findViewById(R.id.promotion_duration)).setText(Html.fromHtml(date));
		((ImageView) itemPromotion.findViewById(R.id.promotion_image)).setVisibility(View.GONE);
		parentLayout.addView(itemPromotion);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onBackPressed() {
		// The transition is overridden after the back handling so that it applies to this closing.
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}
}
