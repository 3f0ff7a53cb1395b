package com.torrovan.sam.views.mapwidgets;

import android.content.Context;
import android.widget.ImageView;

/**
 * Base ImageView for map widgets that can be updated with draw settings.
 */
public abstract class ImageViewWidget extends ImageView implements UpdateableWidget {


     /**
      * Only a code-created constructor is declared; subclasses pass the context straight through.
      */
     public ImageViewWidget(Context context) {
        super(context);
    }
}
