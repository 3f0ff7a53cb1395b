package com.torrovan.sam.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrovan.sam.R;
import com.torrovan.sam.views.SamMapLayer;
import com.torrovan.sam.views.SamMapTileView;

import net.osmand.Location;
import net.osmand.data.LatLon;
import net.osmand.data.RotatedTileBox;

/**
 * Draws a image overlay centered at a given point on the map.
 */
public class ImageOverlay extends Overlay {

    /**
     * This stays 0 until initLayer runs, and getDefaultBalloon relies on it as the minimum width.
     */
    private int POPUP_WIDTH;
    private DisplayMetrics dm;
    private float scaleCoefficient = 1f;
    private OnClickListener onClickListener;
    private Bitmap bitmap;
    private LatLon latLon;
    private String name;
    private String description;
    private Paint paint;
    private SamMapTileView view;
    private BalloonOverlayView popupView;
    private BalloonOverlayView defaultPopupView;

    /**
     * Create an overlay with a given image at a specified point
     * <p>&nbsp;
     *
     * @param latlon location of the image center
     */
    public ImageOverlay(Bitmap bitmap, LatLon latlon, String name, String description) {
        this.bitmap = bitmap;
        this.latLon = latlon;
        this.name = name;
        this.description = description;
    }

    private void initUI() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    /**
     * Set click listener
     *
     * @param listener click callback
     */
    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public void initLayer(SamMapTileView view) {
        this.view = view;

        // The base width of 170 is scaled by density, and by a further 1.5 on screens whose
        // shorter side is over 2.5 inches. For example, at density 2 on a large screen it becomes
        // 170*2*1.5 = 510.
        POPUP_WIDTH = 170;

        dm = new DisplayMetrics();
        WindowManager wmgr = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        wmgr.getDefaultDisplay().getMetrics(dm);
        // The short side in inches is pixels / (density*160). For example, 1080 / (3*160) = 2.25,
        // which does not count as large.
        scaleCoefficient = dm.density;

        // Additionnal scaling for large screens
        float screenSize = Math.min(dm.widthPixels / (dm.density * 160), dm.heightPixels / (dm.density * 160));
        // we assume it's a large screen if > 2.5 inch
        if (screenSize > 2.5)
            scaleCoefficient *= 1.5;
        POPUP_WIDTH *= scaleCoefficient;

        initUI();
    }

    @Override
    public void onDraw(Canvas canvas, RotatedTileBox tileBox, SamMapLayer.DrawSettings settings) {
        if (bitmap != null) {
            // The point must lie strictly inside the bounds, so an image centred on an edge is not
            // drawn at all.
            if (latLon.getLatitude() < tileBox.getLatLonBounds().top
                    && latLon.getLatitude() > tileBox.getLatLonBounds().bottom
                    && latLon.getLongitude() > tileBox.getLatLonBounds().left
                    && latLon.getLongitude() < tileBox.getLatLonBounds().right) {
                int marginX = bitmap.getWidth() / 2;
                int marginY = bitmap.getHeight() / 2;

                int locationX = tileBox.getPixXFromLonNoRot(latLon.getLongitude());
                int locationY = tileBox.getPixYFromLatNoRot(latLon.getLatitude());

                // The canvas is counter-rotated about the anchor so the image stays upright while
                // the map turns. The rotation is not restored here.
                canvas.rotate(-view.getRotate(), locationX, locationY);
                // Subtracting half the width and height centres the bitmap on the point.
                canvas.drawBitmap(bitmap, locationX - marginX, locationY - marginY, paint);
            }
        }
    }

    public boolean isLocationVisible(Location l) {
        if (l == null || view == null)
            return false;

        return view.isPointOnTheRotatedMap(l.getLatitude(), l.getLongitude());
    }

    @Override
    public void destroyLayer() {
    }

    @Override
    public boolean drawInScreenPixels() {
        return false;
    }

    @Override
    public boolean onSingleTap(PointF point, RotatedTileBox tileBox) {
        return singletabAction(tileBox, point);
    }

    private boolean singletabAction(RotatedTileBox tileBox, PointF point) {
        return isPressedInBitmap(tileBox, point.x, point.y) ? onTap() : false;
    }

    /**
     * The tap offset is shifted by half the bitmap so that the bitmap rectangle can test it,
     * matching the centred drawing. Without a bitmap nothing is drawn, so nothing is pressed.
     */
    private boolean isPressedInBitmap(RotatedTileBox tileBox, float px, float py) {
        if (latLon != null && bitmap != null) {
            Rect bs = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            int x = (int) (px - tileBox.getPixXFromLatLon(latLon.getLatitude(), latLon.getLongitude()));
            int y = (int) (py - tileBox.getPixYFromLatLon(latLon.getLatitude(), latLon.getLongitude()));

            x += bs.width() / 2;
            y += bs.height() / 2;
            return bs.contains(x, y);
        } else
            return false;
    }

    /**
     * Called when the item has been clicked.
     * Shows the popup balloon of this item, if there is one.
     *
     * @return true if a balloon was shown
     */
    public boolean onTap() {
        boolean touched = false;
        if (view != null) {
            // Move this overlay to the end of the overlay list
            view.getOverlayManager().remove(this);
            view.getOverlayManager().add(this);

            try {
                // It's a balloon overlay
                if (popupView != null) {
                    view.setCurrentBalloonView(popupView);
                    if (onClickListener != null)
                        defaultBehavior(onClickListener.onClick(this));
                    touched = true;
                }
                // It's a default balloon overlay
                else if (name != null || description != null) {
                    view.setCurrentBalloonView(getDefaultBalloon());
                    if (onClickListener != null)
                        defaultBehavior(onClickListener.onClick(this));
                    touched = true;
                }
            } catch (final Exception e) {
                System.out.println("[ERROR] Marker OnTap>" + e.getMessage());
            }
        }
        return touched;
    }

    private void defaultBehavior(boolean isNoBehave) {
        if (!isNoBehave)
            view.getAnimatedDraggingThread().startMoving(latLon.getLatitude(), latLon.getLongitude(), view.getZoom(), true);
    }

    private BalloonOverlayView getDefaultBalloon() {
        // The default balloon is built once and cached, so later changes to the name or
        // description do not reach it.
        if (defaultPopupView == null) {
            LinearLayout popuplayout = new LinearLayout(view.getContext());
            popuplayout.setMinimumWidth(POPUP_WIDTH);
            popuplayout.setGravity(Gravity.CENTER);
            popuplayout.setOrientation(LinearLayout.VERTICAL);
            popuplayout.setBackgroundDrawable(view.getContext().getResources().getDrawable(R.drawable.balloon_overlay));

            if (name != null) {
                TextView tvName = new TextView(view.getContext());
                tvName.setTextColor(Color.WHITE);
                tvName.setText(name);
                tvName.setGravity(Gravity.CENTER);
                tvName.setTypeface(null, Typeface.BOLD);
                tvName.setTextSize(16);
                popuplayout.addView(tvName);
            }
            if (description != null) {
                TextView tvDesc = new TextView(view.getContext());
                tvDesc.setTextColor(Color.WHITE);
                tvDesc.setGravity(Gravity.CENTER);
                tvDesc.setText(description);
                tvDesc.setTextSize(14);
                popuplayout.addView(tvDesc);
            }

            // The bottom offset is half the bitmap height because the image is centred on its
            // point.
            defaultPopupView = new BalloonOverlayView(view.getContext(), latLon, bitmap.getHeight() / 2, popuplayout);
            // The empty click listener makes the balloon consume taps on itself.
            defaultPopupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        return defaultPopupView;
    }

    public View getPopupView() {
        return popupView;
    }

    /**
     * Set the view that will be shown on tap on the item
     *
     * @param view         a view suitable to be shown in a BalloonOverlayView
     * @param yBaseOffset  vertical offset, in pixel, from the marker bottom
     * @see BalloonOverlayView
     */
    public void setPopupView(View view, int yBaseOffset) {
        // A null view leaves any earlier popup in place; use clearPopupWindow to remove it.
        if (view != null) {
            this.popupView = new BalloonOverlayView(view.getContext(), latLon, yBaseOffset, view);
        }
    }

    /**
     * Clear the ballon of the item
     */
    public void clearPopupWindow() {
        this.popupView = null;
    }

    /**
     * Returns whether a bitmap is now set. Passing null stops drawing.
     */
    public boolean setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this.bitmap != null;
    }

    public LatLon getLatLon() {
        return latLon;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public interface OnClickListener {
        /**
         * Called when item has been clicked
         *
         * @param overlay The item that has been tapped
         * @return true to skip moving the map to the item
         */
        boolean onClick(ImageOverlay overlay);
    }
}
