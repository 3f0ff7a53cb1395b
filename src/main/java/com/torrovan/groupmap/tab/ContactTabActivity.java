/*
 * Shows the contact tab for the POI held in Shared.poiInfoSelect: address, website links, phone
 * numbers, email and coordinates, each built into the layout once in initView. Tapping a link
 * opens ShowWebActivity. Tapping a phone, the directions segment or the location segment opens an
 * ECDialog whose item index picks an action such as dialing, copying to the clipboard or opening a
 * map. Phone numbers are normalised into a tel: URI in initCall before ACTION_CALL, and
 * coordinates are passed as strings to the map and copy helpers.
 */
package com.torrovan.groupmap.tab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovan.groupmap.ShowWebActivity;
import com.torrovan.groupmap.service.model.Link;
import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.service.model.Telephone;
import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.ECDialog;

public class ContactTabActivity extends Activity implements View.OnClickListener{
	private LayoutInflater infrater;
	private LinearLayout linkLayout;
	private LinearLayout phoneEmailLayout;
	private ViewGroup getDirectionSegment;
	private ViewGroup locationSegment;
	private TextView addressText;
	private TextView latlonText;
	/**
	 * Taken in initView from the shared selection rather than from the intent; every click handler
	 * below reads lat, lon, name and email from it.
	 */
	private PoiInfo poiInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pointcontent_contact);
		initView();
	}
	public void onResume(){
		super.onResume();
	}
	private void initView(){
		infrater = getLayoutInflater();
		poiInfo = Shared.poiInfoSelect;
		
		//Address Section
		addressText = (TextView)findViewById(R.id.address_text);
		addressText.setText(poiInfo.address);
		addressText.setFocusableInTouchMode(true);
		addressText.requestFocus();
		
		//Link Section
		linkLayout = (LinearLayout)findViewById(R.id.links_layout);
		// A null or empty link list adds no rows; each link gets its own inflated row whose click
		// opens ShowWebActivity with the link under the "URL" extra.
		if( poiInfo.links!=null && poiInfo.links.size()>0 ){
			for( final Link link : poiInfo.links){
				LinearLayout linkItemLayout = (LinearLayout)infrater.inflate(R.layout.detail_item_link, null);
				((TextView)linkItemLayout.findViewById(R.id.item_header)).setText(R.string.website);
				((TextView)linkItemLayout.findViewById(R.id.item_text)).setText(link.link);
				linkItemLayout.findViewById(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getBaseContext(), ShowWebActivity.class).putExtra("URL", link.link));
					}
				});
				linkLayout.addView(linkItemLayout);
			}
		}
		
		//Phone Number Section
		phoneEmailLayout = (LinearLayout)findViewById(R.id.phone_email_layout);
		// Phone rows and the email row share phoneEmailLayout, so phones are listed first, then
		// the email.
		if( poiInfo.tels!=null && poiInfo.tels.size()>0){
			for(final Telephone tel : poiInfo.tels ){
				LinearLayout phoneLayout = (LinearLayout)infrater.inflate(R.layout.detail_item_segment, null);
				((ImageView)phoneLayout.findViewById(R.id.item_image)).setImageResource(R.drawable.icon_tel);
				((TextView)phoneLayout.findViewById(R.id.item_text)).setText(tel.tel);
				phoneLayout.findViewById(R.id.item_segment).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initAlertPhoneCall(tel.tel);
					}
				});
				phoneEmailLayout.addView(phoneLayout);
			}
		}
		
		//Email Section
		if(poiInfo.email!=null){
			// A null or empty email adds no row.
			if( !poiInfo.email.equalsIgnoreCase("") ){
				LinearLayout phoneLayout = (LinearLayout)infrater.inflate(R.layout.detail_item_segment, null);
				((ImageView)phoneLayout.findViewById(R.id.item_image)).setImageResource(R.drawable.icon_contact);
				((TextView)phoneLayout.findViewById(R.id.item_text)).setText(poiInfo.email);
				phoneLayout.findViewById(R.id.item_segment).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initSendMail(poiInfo.email);
					}
				});
				phoneEmailLayout.addView(phoneLayout);
			}
		}
		//Get Diraction Section
		getDirectionSegment = (ViewGroup)findViewById(R.id.get_direction_segment);
		getDirectionSegment.setOnClickListener(this);
		locationSegment = (ViewGroup)findViewById(R.id.location_segment);
		locationSegment.setOnClickListener(this);
		latlonText = (TextView)findViewById(R.id.info_latlon_text);
		// Shown as "lat, lon" by plain string concatenation of the two values.
		latlonText.setText(poiInfo.lat+", "+poiInfo.lon);
	}
	@Override
	public void onClick(View v) {
		// Only the directions and location segments register this activity as listener; link,
		// phone and email rows use their own anonymous listeners.
		switch (v.getId()) {
		case R.id.get_direction_segment:
			initAlertGetDirection();
			break;
		case R.id.location_segment:
			initAlertPoiLocation(String.valueOf(poiInfo.lat),String.valueOf(poiInfo.lon));
	    	break;
		default:
			break;
		}
	}
	
	private void initAlertPhoneCall(final String phone_number){
		final CharSequence[] items = { getString(R.string.call), getString(R.string.copy)};
    	final ECDialog ecDialog = new ECDialog(this,R.style.Window_Dialog);
        ecDialog.setTitle(phone_number);
        // Item indices follow the items array: 0 dials the normalised number, 1 copies the raw
        // number as it was displayed.
        ecDialog.getDialog().setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	switch (item) {
				case 0:
					initCall(phone_number);
					break;
				case 1:
					initCopyClipboard(phone_number,getString(R.string.message_copy_phone_success));
					break;
				default:
					break;
				}
		    }
		});
        // Each of the three dialogs is set up the same way: no buttons, DIALOG type, then shown,
        // so picking a list item is the only action.
        ecDialog.setEnableButton(false);
        ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
        ecDialog.show();
	}
	private void initAlertGetDirection(){
		final CharSequence[] items = { getString(R.string.openmaps)};
    	final ECDialog ecDialog = new ECDialog(this,R.style.Window_Dialog);
        ecDialog.setTitle(getString(R.string.get_diraction));
        ecDialog.getDialog().setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	switch (item) {
				case 0:
					// Coordinates are turned into strings here since the route helper concatenates
					// them into a URL.
					initRoutPathMap(String.valueOf(poiInfo.lat),String.valueOf(poiInfo.lon));
					break;
				default:
					break;
				}
		    }
		});
        ecDialog.setEnableButton(false);
        ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
        ecDialog.show();
	}
	private void initAlertPoiLocation(final String lat,final String lon){
		final CharSequence[] items = { getString(R.string.openmaps),getString(R.string.copy)};
    	final ECDialog ecDialog = new ECDialog(this,R.style.Window_Dialog);
        ecDialog.setTitle(getString(R.string.location));
        ecDialog.getDialog().setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	switch (item) {
				case 0:
					initPoiLocationMap(lat,lon);
					break;
				case 1:
					initCopyClipboard(lat+", "+lon,getString(R.string.message_copy_LatLng_success));
					break;
				default:
					break;
				}
		    }
		});
        ecDialog.setEnableButton(false);
        ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
        ecDialog.show();
	}
	
	/**
	 * Strips spaces and parentheses, then handles dashes: if the segments before the last dash
	 * total 9 to 12 characters, the last segment is dropped. For example 02-1234567-12 splits into
	 * 02, 1234567 and 12, the first two total 9, so s becomes 021234567. Otherwise the dashes are
	 * only removed, so 02-123-4567 (prefix total 5) becomes 021234567 with every digit kept.
	 */
	private void initCall(String phone_number){
		String s = phone_number.trim().replace(" ", "").replace("(", "").replace(")", "");
		if (s.contains("-")){
			String[] cut = s.split("-");
			int sumLenght = 0;
			String cutNumber = "";
			for(int i=0;i<cut.length-1;i++){
				sumLenght = sumLenght+cut[i].length();
				cutNumber = cutNumber+cut[i];
			}
			if (sumLenght >= 9 && sumLenght <= 12)
				s = cutNumber;
		}
		String number = s.replace("-", "");
		String dialString;
		// Build.VERSION.SDK is a string, hence the parse. Above API level 10 the extension markers
		// #, ext. and the localized ext string become a comma pause; on older levels they become
		// p.
		if (Integer.parseInt( android.os.Build.VERSION.SDK ) > android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
			dialString = number.replace("#", ",").replace("ext.", ",").replace(getString(R.string.ext), ",");
		}
		else{
			dialString = number.replace("#", "p").replace("ext.", "p").replace(getString(R.string.ext), "p");
		}
		// ACTION_CALL dials directly. A failure, such as a missing call permission or dialer, is
		// shown to the user.
		try {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + dialString));
			startActivity(intent);
		} catch (Exception e) {
			System.out.println("Failed to invoke call " + e.getMessage());
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	private void initSendMail(String contactEmail){
		// The message/rfc822 type with a chooser offers apps that handle email; the recipient goes
		// in EXTRA_EMAIL as a one-element array.
		Intent i = new Intent(Intent.ACTION_SEND);
    	i.setType("message/rfc822");
    	i.putExtra(Intent.EXTRA_EMAIL, new  String[]{contactEmail});
    	i.putExtra(Intent.EXTRA_SUBJECT, "Subject");
    	i.putExtra(Intent.EXTRA_TEXT   , "Information");
    	try {
    	    startActivity(Intent.createChooser(i, "Send mail..."));
    	} catch (android.content.ActivityNotFoundException ex) {
    	    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    	}
	}
	/**
	 * copyText goes to the clipboard and txt is the success toast. From Honeycomb (API 11) the
	 * content ClipboardManager with a plain-text ClipData is used, otherwise the older text
	 * ClipboardManager; any exception's message is toasted instead.
	 */
	private void initCopyClipboard(String copyText , CharSequence txt){
		try {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
		    	android.content.ClipboardManager clipboard = 
		    		    (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			    android.content.ClipData clip = 
			    		android.content.ClipData.newPlainText("label", copyText);
			    clipboard.setPrimaryClip(clip);
			}else{
			    android.text.ClipboardManager clipboard = 
			        (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			    clipboard.setText(copyText);
			}
		    Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
		}catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Builds a Google Maps directions URL with the start taken from InfradarLocation's current
	 * latitude and longitude and the destination from the given strings, then opens it with
	 * ACTION_VIEW.
	 */
	private void initRoutPathMap(String destLat,String destLon){
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
        	    Uri.parse("http://maps.google.com/maps?" +
        	        "saddr="+InfradarLocation.getLatitude()+","+InfradarLocation.getLongitude()+
        	        "&daddr="+destLat+","+destLon));
    	startActivity(intent);
    }
    /**
     * Opens a geo: URI centred on the point with a query label of the POI name. URLEncoder encodes
     * spaces as +, which are turned into %20, so City Mall becomes City%20Mall; the encoder's
     * checked exception and a missing map app both end in a toast.
     */
    private void initPoiLocationMap(String lat,String lon){
    	
		try{
    	Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
    			Uri.parse("geo:"+lat+","+lon+"?q="+lat+","+lon+"("+java.net.URLEncoder.encode(poiInfo.name, "UTF-8").replace("+", "%20")+")"));
    	startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
    }
}
