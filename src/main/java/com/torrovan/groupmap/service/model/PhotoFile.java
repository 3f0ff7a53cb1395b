/*
 * Pairs a photo's File with its Bitmap so both travel together.
 */
package com.torrovan.groupmap.service.model;

import android.graphics.Bitmap;

import java.io.File;
import java.io.Serializable;

public class PhotoFile implements Serializable {
	private static final long serialVersionUID = 3510444204255593779L;
	public File photoFile;
	public Bitmap photoBitmap;

}
