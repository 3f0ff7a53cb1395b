/*
 * Shows Thai and English radio buttons and checks the one matching the current locale. Changing
 * the choice switches the application resources' locale, sets Shared.LANGUAGE_ID and saves that
 * code to shared preferences. The listener is attached only after the initial check, so opening
 * the screen saves nothing.
 */
package com.torrovan.groupmap.tablet.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.LanguageSupport;

import java.util.Locale;

public class ChangeLanguageTabletFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup languageRadioGroup;
	private RadioButton radThai;
	private RadioButton radEng;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_change_language, container, false);
		languageRadioGroup = (RadioGroup)view.findViewById(R.id.language_tablet_radio_group);
		radThai = (RadioButton)view.findViewById(R.id.more_tablet_language_thai_radio);
		radEng = (RadioButton)view.findViewById(R.id.more_tablet_language_english_radio);		
		
		// The locale's string form is compared to the Thai code with case ignored; any other
		// locale checks English.
		setSeleteLanguage(getActivity().getResources().getConfiguration().locale.toString());
		languageRadioGroup.setOnCheckedChangeListener(this);
		return view;
	}
	
	private void setSeleteLanguage(String langCode) {
		if (langCode.equalsIgnoreCase(LanguageSupport.CONFIG_THAI.getLanguageCode())) {
			radThai.setChecked(true);
		} else {
			radEng.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Updates the application context's Resources, not the activity's own.
		Resources res = getActivity().getApplicationContext().getResources(); // get/set language
		Configuration conf = res.getConfiguration();
		
		// An unknown id leaves the locale and LANGUAGE_ID unchanged, but they are still saved
		// below.
		switch (checkedId) {
			case R.id.more_tablet_language_thai_radio:
				// The stored language id comes from LanguageSupport, not from this Locale.
				conf.locale = new Locale("th", "TH");
				Shared.LANGUAGE_ID = LanguageSupport.CONFIG_THAI.getLanguageCode();
			break;
			case R.id.more_tablet_language_english_radio:
				conf.locale = Locale.ENGLISH;
				Shared.LANGUAGE_ID = LanguageSupport.CONFIG_ENGLISH_US.getLanguageCode();
			break;
		}
		
		// Passing null metrics keeps the current display metrics.
		res.updateConfiguration(conf, null);
		// The file name and key are fixed strings; whatever reads the saved language must use the
		// same ones.
		SharedPreferences preferences = getActivity().getSharedPreferences("com.iplus.infradar.Shared", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("com.iplus.infradar.Shared.LANGUAGE_ID", Shared.LANGUAGE_ID);
		// commit writes synchronously on the calling thread, and its success result is ignored.
		editor.commit();
	}
}
