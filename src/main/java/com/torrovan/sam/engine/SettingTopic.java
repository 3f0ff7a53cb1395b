/*
 * Holds the data for one settings row: its row kind, an icon as a resource id or a bitmap, a
 * title, right-hand text, toggle and radio states, a check listener, and the child topics that
 * form the next level. SettingLayout reads these fields to build rows, and a non-empty child list
 * makes a row open a deeper page when clicked.
 */
package com.torrovan.sam.engine;

import android.graphics.Bitmap;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.torrovan.sam.engine.SettingLayout.LayoutType;

import java.util.ArrayList;

class SettingTopic {
	private LayoutType layoutType;
	/**
	 * Child rows for the next level; starts empty, and setSettingTopics may replace it with any
	 * list or null.
	 */
	private ArrayList<SettingTopic> settingTopics ;
	/**
	 * 0 means no resource; a non-null iconBmp takes precedence when the row is built.
	 */
	private int iconRes;
	private Bitmap iconBmp;
	private String titleString;
	private String rightString;
	private boolean isToggleOn;
	private boolean isRadioSelected;
	/**
	 * Attached to the row's toggle or radio button; may be null.
	 */
	private OnCheckedChangeListener onCheckListener;
	/**
	 * leftString is stored as the row title returned by getTitle.
	 */
	public SettingTopic(LayoutType layoutType, int iconRes, Bitmap iconBmp, String leftString, String rightString,
			boolean isToggleOn, boolean isRadioSelected,OnCheckedChangeListener onCheckListener) {
		settingTopics= new ArrayList<SettingTopic>();
		this.layoutType = layoutType;
		this.iconRes = iconRes;
		this.iconBmp = iconBmp;
		this.titleString = leftString;
		this.rightString = rightString;
		this.isToggleOn = isToggleOn;
		this.isRadioSelected = isRadioSelected;
		this.onCheckListener = onCheckListener;
	}


	public void setLayoutType(LayoutType layoutType){
		this.layoutType = layoutType;
	}
	public void setIconRes(int iconRes){
		this.iconRes = iconRes;
	}
	public void setTitle(String titleString){
		this.titleString = titleString;
	}
	public void setRightString(String rightString){
		this.rightString = rightString;
	}
	public void setToggleOn(boolean isToggleOn){
		this.isToggleOn = isToggleOn;
	}
	public void setRadioSelected(boolean isRadioSelected){
		this.isRadioSelected = isRadioSelected;
	}
	public void setSettingTopics(ArrayList<SettingTopic> settingTopics){
		this.settingTopics = settingTopics;
	}
	public LayoutType getLayoutType(){
		return layoutType;
	}
	public int getIconRes(){
		return iconRes;
	}
	public String getTitle(){
		return titleString;
	}
	public String getRightString(){
		return rightString;
	}
	public boolean isToggleOn(){
		return isToggleOn;
	}
	public boolean isRadioSelected(){
		return isRadioSelected;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller alter this topic's children.
	 */
	public ArrayList<SettingTopic> getSettingTopics(){
		return settingTopics ;
	}

	public OnCheckedChangeListener getOnCheckListener() {
		return onCheckListener;
	}

	public void setOnCheckListener(OnCheckedChangeListener onCheckListener) {
		this.onCheckListener = onCheckListener;
	}


	public Bitmap getIconBmp() {
		return iconBmp;
	}


	public void setIconBmp(Bitmap iconBmp) {
		this.iconBmp = iconBmp;
	}



}
