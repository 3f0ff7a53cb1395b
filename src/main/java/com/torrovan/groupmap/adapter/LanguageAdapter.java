/*
 * Lists language codes as rows, each with a flag, the code as text, and a radio button. The row
 * and all three child views use this adapter as their click listener and carry their position as
 * an Integer tag. A click on any of them calls select, which checks that row's radio button and
 * unchecks those of every other row built so far, and then notifies the AdapterClickListener with
 * the position. checkItem only sets the initial checked state when a row is built.
 */
package com.torrovan.groupmap.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrovan.groupmap.sipa.R;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter implements View.OnClickListener{

	private	Activity							context;
	private	ArrayList<String>					languageCode;
	/**
	 * Holds the built row of each position; getItem, getItemId and select read it, so they need
	 * the position to have been built by getView first.
	 */
	private	ArrayList<RelativeLayout>			languageChoice;
	private	int									checkItem = 0;
	private	AdapterClickListener				adapterClickListener;
	
	
	public LanguageAdapter(	Activity activity,
							ArrayList<String> languageCode,
							int checkedItem,
							AdapterClickListener adapterClickListener)
	{
		this.context = activity;
		this.languageChoice	= new ArrayList<RelativeLayout>();
		this.languageCode   = languageCode;
		this.adapterClickListener = adapterClickListener;
		this.checkItem = checkedItem;
	}

	public int getCount()
	{
		return languageCode.size();
	}

	public Object getItem(int arg0)
	{
		// Returns the row view rather than the language code, and throws for a position not yet
		// built.
		return languageChoice.get(arg0);
	}

	public long getItemId(int arg0)
	{
		// The id is the view id of the inflated row layout, not a value derived from the position.
		return languageChoice.get(arg0).getId();
	}
	
	public String getLanguageCode(int position)
	{
		return languageCode.get(position);
	}
	
	public View getView(	int position,
							View convertView,
							ViewGroup parent)
	{
		RelativeLayout listItem = (RelativeLayout)context.getLayoutInflater().inflate(R.layout.language_row, null);
		listItem.setTag(position);
		listItem.setOnClickListener(this);
		
		//Image
		ImageView imgFlag = (ImageView)listItem.findViewById(R.id.flagIcon);
		// Codes that match neither language string get resource 0.
		imgFlag.setImageResource(getFlagResource(languageCode.get(position)));
		imgFlag.setTag(position);
		imgFlag.setOnClickListener(this);
		
		//TextView
		TextView txtLang = (TextView)listItem.findViewById(R.id.languageName);
		txtLang.setText(languageCode.get(position));
		txtLang.setTag(position);
		txtLang.setOnClickListener(this);
		
		//RadioButton
		RadioButton rbtnRadio = (RadioButton)listItem.findViewById(R.id.radio);
		// Only the position given to the constructor starts checked; later selections change the
		// radio buttons directly.
		rbtnRadio.setChecked((position == checkItem) ? true : false);
		rbtnRadio.setTag(position);
		rbtnRadio.setOnClickListener(this);
		
		
		// A row built again for a position replaces that position's row.
		if (position < languageChoice.size()) languageChoice.set(position, listItem);
		else languageChoice.add(listItem);
		return listItem;
	}
	
	private int getFlagResource(String langCode)
	{
		int resource = 0;
		// Codes are compared with the localized language strings, so a code matches only when it
		// equals the string exactly.
		if (langCode.equals(context.getString(R.string.lang_thai))) {
			resource = R.drawable.flg_thai;
		} else if (langCode.equals(context.getString(R.string.lang_eng))) {
			resource = R.drawable.flg_eng;
		}
		return resource;
	}
	
	/**
	 * getChildAt(2) requires the radio button to be the third child of the row layout; the cast
	 * fails if the layout order changes.
	 */
	public void select(int position)
	{
		((RadioButton)languageChoice.get(position).getChildAt(2)).setChecked(true);
		
		for(int i=0; i<getCount(); i++)
		{
			// The size check skips positions that have not been built yet, so a list with 5 codes
			// but 3 built rows unchecks only rows 0 to 2.
			if(i != position && i < languageChoice.size())
			{
				((RadioButton)languageChoice.get(i).getChildAt(2)).setChecked(false);
			}
		}
	}
	
	public void setOnAdapterClickListener(AdapterClickListener adapterClickListener)
	{
		this.adapterClickListener = adapterClickListener;
	}
	
	public interface AdapterClickListener
	{
		public void onAdapterClick(int position);
	}

	@Override
	public void onClick(View v) {
		// Every view this adapter listens to has an Integer position tag, which is what makes this
		// cast hold.
		select((Integer)v.getTag());
		if(null != adapterClickListener) adapterClickListener.onAdapterClick((Integer)v.getTag());
	}
}
