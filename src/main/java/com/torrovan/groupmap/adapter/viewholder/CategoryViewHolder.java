/*
 * Holds the icon, name label and tinted next button of one category row.
 */
package com.torrovan.groupmap.adapter.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.torrovan.widget.TintButton;

public class CategoryViewHolder {
    public ImageView catIcon;
    public TextView catName;
    public TintButton catNextButton;
}
