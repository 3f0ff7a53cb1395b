/*
 * Pairs a display title and icon with an Intent to start.
 */
package com.torrovan.groupmap.service.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
