package com.torrovan.sam.views.mapwidgets;

import com.torrovan.sam.views.SamMapLayer;

// Interface to update widgets
public interface UpdateableWidget {

	/**
	 * Update widget.
	 * 
	 * @param parameters
	 *            the settings
	 */
	boolean updateInfo(SamMapLayer.DrawSettings parameters);

}
