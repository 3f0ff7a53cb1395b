package com.torrovan.groupmap.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrovan.groupmap.service.model.Gallery;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.imageloader.ImageLoader;

import java.util.ArrayList;

/**
 * Square photo cells of a POI's gallery, at most 6. Each cell's tag is its Gallery; a Gallery
 * without an image is an "add photo" cell.
 */
public class GaleryImageAdapter extends BaseAdapter {
	private static final int MAX_CELLS = 6;

	private final Activity act;
	private final ArrayList<Gallery> galleries;
	private final ImageLoader imageLoader;

	/**
	 * isMypoint changes nothing here: the caller has already padded the list with the empty cells
	 * an owner may fill.
	 */
	public GaleryImageAdapter(Activity act, ArrayList<Gallery> galleries, boolean isMypoint) {
		this.act = act;
		this.galleries = galleries;
		this.imageLoader = new ImageLoader(act);
	}

	@Override
	public int getCount() {
		// Cells past the sixth are never shown, however long the list is.
		return Math.min(galleries.size(), MAX_CELLS);
	}

	@Override
	public Gallery getItem(int position) {
		return galleries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused cells are the ImageViews made below; their tag and image are set again on every
		// bind.
		ImageView cell = (ImageView) convertView;
		if (cell == null) {
			cell = new ImageView(act) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// As high as wide.
					super.onMeasure(widthMeasureSpec, widthMeasureSpec);
				}
			};
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		Gallery gallery = getItem(position);
		// Set again on every bind, so a reused cell never keeps another photo's Gallery.
		cell.setTag(gallery);
		// The add icon also replaces whatever image a reused cell still showed.
		if (gallery.image == null) {
			cell.setImageResource(R.drawable.add_photo);
		} else {
			String thumb = gallery.thumb_image;
			// The thumbnail is used first; a null or empty thumb_image falls back to the full
			// image.
			imageLoader.DisplayImage(thumb != null && thumb.length() > 0 ? thumb : gallery.image, cell);
		}
		return cell;
	}
}
