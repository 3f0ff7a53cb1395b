/*
 * Holds the icon, name label and tinted next button of one group row.
 */
package com.torrovan.groupmap.adapter.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.torrovan.widget.TintButton;

public class GroupMapViewHolder {
    public ImageView groupIcon;
    public TextView groupName;
    public TintButton groupNextButton;
}
