/*
 * Shows the info tab of a POI passed as the "POI_INFO" intent extra: a collapsible description, an
 * optional promotion list, a showroom link, a floorplan section and a photo grid. Which sections
 * appear depends on the POI's type string and its class. The POI, the gallery list, the grid views
 * and the activity itself sit in static fields so the static updateGallery can refill the grid,
 * which needs onCreate to have run first. Each onResume starts a GetPoiPictureListener request for
 * this POI's pictures.
 */
package com.torrovan.groupmap.tab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrovan.groupmap.GalleryActivity;
import com.torrovan.groupmap.PromotionActivity;
import com.torrovan.groupmap.ShowWebActivity;
import com.torrovan.groupmap.adapter.GaleryImageAdapter;
import com.torrovan.groupmap.service.listener.GetPoiPictureListener;
import com.torrovan.groupmap.service.model.Gallery;
import com.torrovan.groupmap.service.model.MallPoiInfo;
import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.service.model.Promotion;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.CustomGridView;
import com.torrovan.util.ECDialog;
import com.torrovan.util.OpenCamera;

import java.util.ArrayList;

public class InfoTabActivity extends Activity implements View.OnClickListener{
	/**
	 * Request codes for the camera helper and the image picker; both are started on the parent
	 * activity, so the results reach that activity, not this one.
	 */
	private final int ACTIVITY_SELECT_IMAGE = 1;
	private final int ACTIVITY_CAMERA = 2;
	/**
	 * Set in onCreate; the static methods reach views, strings and the parent activity through it.
	 */
	public static InfoTabActivity instance;
	private TextView description;
	/**
	 * Photo grid items, possibly padded with empty Gallery placeholders by initGallery;
	 * updateGallery replaces its contents in place.
	 */
	private static ArrayList<Gallery> galleries;
	private ArrayList<Promotion> promotions;
	private ImageButton descriptionArrow;
	private ImageButton promotionArrow;
	private LinearLayout descriptionLayout;
	private LinearLayout promotionLayout;
	private LinearLayout promotionView;
	private LinearLayout showroomLayout;
	private LinearLayout floorplanLayout;
	private static LinearLayout galleryLayout;
	private static PoiInfo poiInfo;
	private static boolean isMypoint;
	private static CustomGridView galleryGridView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pointcontent_info);
		instance = this;
		initdata();
	}
	
	public void onResume(){
		doGetPoiPicture();
		super.onResume();
	}
	
	private void initdata(){
		poiInfo = (PoiInfo)getIntent().getSerializableExtra("POI_INFO");
		//Floorplan Layout
		floorplanLayout = (LinearLayout)findViewById(R.id.header_floorplan_layout);
		floorplanLayout.setOnClickListener(this);
		
		//Promotion Layout
		promotionLayout = (LinearLayout)findViewById(R.id.header_promotion_layout);
		//Set Promotion Header Onclick
		promotionLayout.setOnClickListener(this);
				
		//Description Layout
		descriptionLayout = (LinearLayout)findViewById(R.id.header_desc_layout);
		descriptionLayout.setFocusableInTouchMode(true);
		descriptionLayout.requestFocus();
		//Description TextView
		description = (TextView) findViewById(R.id.poi_desc);
		
		description.setText(poiInfo.desc, TextView.BufferType.SPANNABLE);
		// An empty description shows N/A instead.
		if(description.getText().toString().equalsIgnoreCase("")){
			description.setText("N/A");
		}
		descriptionArrow = (ImageButton) findViewById(R.id.description_arrow);
		
		//Show Room Layout
		showroomLayout = (LinearLayout)findViewById(R.id.header_showroom_layout);
		
		// Type strings containing S keep only the description, which becomes collapsible. B or G
		// also get promotions when isPromotion is Y and the list is non-empty, and a showroom row
		// only for a non-empty URL. Other types skip both branches, so the description header gets
		// no click listener. The arrow's view id is reused as the expanded flag, 0 meaning
		// collapsed.
		if(poiInfo.type.contains("S") ){
			descriptionLayout.setOnClickListener(this);
			descriptionArrow.setId(0);
			((LinearLayout)findViewById(R.id.promotion_layout)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.showroom_layout)).setVisibility(View.GONE);
		}else if(poiInfo.type.contains("B") || poiInfo.type.contains("G")){
			descriptionLayout.setOnClickListener(this);
			descriptionArrow.setId(0);
			
			promotionLayout.setOnClickListener(this);
			if(poiInfo.isPromotion.equalsIgnoreCase("Y") && poiInfo.promotions.size()>0){
				initPromotion();
				((LinearLayout)findViewById(R.id.promotion_layout)).setVisibility(View.VISIBLE);
			}else{
				((LinearLayout)findViewById(R.id.promotion_layout)).setVisibility(View.GONE);
			}
			if(poiInfo.showroomUrl!=null && poiInfo.showroomUrl.length()>0){
				showroomLayout.setOnClickListener(this);
			}else{
				((LinearLayout)findViewById(R.id.showroom_layout)).setVisibility(View.GONE);
			}
		}
		
		// MallPoiInfo instances show the floorplan section; any other PoiInfo hides it.
		if(poiInfo instanceof MallPoiInfo){
			((LinearLayout)findViewById(R.id.floorplan_layout)).setVisibility(View.VISIBLE);
		}else if(poiInfo instanceof PoiInfo){
			((LinearLayout)findViewById(R.id.floorplan_layout)).setVisibility(View.GONE);
		}
		
		// Read from the parent activity's intent, since this activity runs inside it; defaults to
		// false.
		isMypoint = instance.getParent().getIntent().getBooleanExtra("IS_MYPOINT", false);
		
		galleryLayout = (LinearLayout)findViewById(R.id.gallery_layout);
		galleryGridView = (CustomGridView)findViewById(R.id.gallery_gridView);
		// Starts empty, so until updateGallery supplies photos the grid holds only placeholders
		// for owners and is hidden for others.
		galleries = new ArrayList<Gallery>();
		initGallery();
	}
	
	private void initPromotion(){
		promotionArrow = (ImageButton) findViewById(R.id.promotions_arrow);
		promotionView = (LinearLayout)findViewById(R.id.promotion_view);
		promotions = poiInfo.promotions;
		if(promotions!=null ){
			boolean isfirst = true;
			for(final Promotion promo : promotions){
				LinearLayout promotionLayout = (LinearLayout)instance.getLayoutInflater().inflate(R.layout.item_promotion_list, null);
				// The first row hides its top divider so dividers appear only between rows.
				if(isfirst){
					isfirst = false;
					promotionLayout.findViewById(R.id.top_divider).setVisibility(View.GONE);
				}
				LinearLayout promotionItem = (LinearLayout)promotionLayout.findViewById(R.id.promotionItem);
				
				((TextView)promotionLayout.findViewById(R.id.promotion_name)).setText(promo.shortdesc);
				((TextView)promotionLayout.findViewById(R.id.pomotion_desc)).setText(Html.fromHtml(promo.desc));
				// Each - in the valid-date text becomes a bold to label, so a range A-B reads as
				// bold valid-from label, A, bold to label, B.
				String validdate = "<b>"+getString(R.string.valid_from)+"</b> "+promo.validdate.replace("-", "<b>"+getString(R.string.to)+"</b>");
				((TextView)promotionLayout.findViewById(R.id.promotion_duration)).setText(Html.fromHtml(validdate));
				if(promo.image!=null&&promo.image.length()>0)((ImageView)promotionLayout.findViewById(R.id.promotion_image)).setImageBitmap(Shared.imageManager.getBitmap(promo.image));
				promotionItem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
							startActivity(new Intent(instance.getBaseContext(), PromotionActivity.class).putExtra("PROMOTION_OBJECT", promo));
					}
				});
				promotionView.addView(promotionLayout);
			}
		}
		
	}
	
	private static void initGallery(){
		// Copies the real photos before padding, so GalleryActivity gets only them. For the owner
		// or a my-point view the list is padded with empty Gallery objects up to six cells: with 2
		// photos, 4 placeholders are added; with 6 or more, none.
		final ArrayList<Gallery> realGallerryList = new ArrayList<Gallery>();
		realGallerryList.addAll(galleries);
		if(poiInfo.flagOwner || isMypoint){
			for(int i=galleries.size();i<6;i++)galleries.add(new Gallery());
		}
		galleryGridView.setAdapter(new GaleryImageAdapter(instance, galleries, isMypoint));
		galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped cell's tag is taken as its Gallery. A cell with an image opens
				// GalleryActivity at that position with a header of Photo n of 6, while an empty
				// placeholder offers photo options only to the owner or in my-point mode.
				Gallery gal = (Gallery)view.getTag();
				if(gal.image!=null){
					try {
						instance.startActivity(new Intent(instance.getBaseContext(), GalleryActivity.class).putExtra("HEAD_DESC",
            					"Photo "+(position+1)+" of 6").putExtra("GALLERIES", realGallerryList).putExtra("GALLERT_OBJECT",position).putExtra("IS_MYPOINT", isMypoint));
					} catch (Exception e) {
						e.getMessage();
					}
				}else{
					if(poiInfo.flagOwner || isMypoint){
						setAlertPhotoOption();
					}
				}
			}
		});
		galleryGridView.setExpanded(true);
		// The section is shown only when the list, placeholders included, is non-empty.
		if(galleries.size()>0)galleryLayout.setVisibility(View.VISIBLE);else galleryLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Both options start on the parent activity with the matching request code; camera capture
	 * goes through OpenCamera, and choosing a photo uses ACTION_PICK on external image storage.
	 */
	private static void setAlertPhotoOption(){
		final CharSequence[] items = { instance.getString(R.string.open_camera), instance.getString(R.string.choose_existing_photo)};
		final ECDialog ecDialog = new ECDialog(instance,R.style.Window_Dialog);
		ecDialog.setTitle(instance.getString(R.string.attach_photo));
		ecDialog.getDialog().setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				//Open Camera
				case 0:
					OpenCamera openCamera = new OpenCamera(instance.getParent(), instance.ACTIVITY_CAMERA);
					openCamera.doTakePhoto();
					break;
				//From Gallery
				case 1:
					Intent galleryIntent = new Intent( Intent.ACTION_PICK,  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					instance.getParent().startActivityForResult(galleryIntent, instance.ACTIVITY_SELECT_IMAGE);
					break;
				}
			}
		});
		ecDialog.setEnableButton(false);
		ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
		ecDialog.show();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_desc_layout:
			// Toggles between one line and unlimited lines, storing the state in the arrow's id
			// and swapping its icon.
			if(descriptionArrow.getId()==0){
				description.setMaxLines(Integer.MAX_VALUE);
				descriptionArrow.setImageResource(R.drawable.arrow_custom_up);
				descriptionArrow.setId(1);
			}else{
				description.setMaxLines(1);
				descriptionArrow.setImageResource(R.drawable.arrow_custom_down);
				descriptionArrow.setId(0);
			}
			break;
		case R.id.header_promotion_layout:
			// promotionView is only set by initPromotion, so the header does nothing when no
			// promotions were built.
			if(promotionView!=null){
				if(promotionView.getVisibility()==View.VISIBLE){
					promotionView.setVisibility(View.GONE);
					promotionArrow.setImageResource(R.drawable.arrow_custom_down);
				}else{
					promotionView.setVisibility(View.VISIBLE);
					promotionArrow.setImageResource(R.drawable.arrow_custom_up);
				}
			}
			break;
		case R.id.header_showroom_layout:
			startActivity(new Intent(instance.getBaseContext(), ShowWebActivity.class).putExtra("URL", poiInfo.showroomUrl));
			break;
		default:
			break;
		}
		
	}
	private void doGetPoiPicture(){
		new GetPoiPictureListener(instance, poiInfo.id,poiInfo.type).doRequest();
	}
	/**
	 * Shows the section, replaces the static list's contents with the given photos (a null list
	 * leaves it empty), then rebuilds the grid through initGallery, which re-pads it and hides the
	 * section again if nothing remains.
	 */
	public static void updateGallery(Activity activity,ArrayList<Gallery> gallerieList){
		galleryLayout.setVisibility(View.VISIBLE);
		if(galleries!=null)galleries.clear();
		if(gallerieList!=null){
			for(Gallery gal : gallerieList)galleries.add(gal);
		}
		initGallery();
	}
}
