package com.torrovan.sam.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
 * A marker is a visual pushpin for indicating a single geographical point on a map.
 * <p>
 * The anchor point of the marker image is the center of the icon image at the
 * bottom of the icon.
 */
public class Marker extends Overlay {

    private int POPUP_WIDTH;
    private DisplayMetrics dm;
    private float scaleCoefficient = 1f;
    private OnClickListener onClickListener;
    private Bitmap markerIcon;
    private LatLon latLon;
    private String name;
    private String description;
    private Paint markerPaint;
    private SamMapTileView view;
    private BalloonOverlayView popupView;
    private BalloonOverlayView defaultPopupView;

    /**
     * Create an overlay with a given icon at a specified point
     * <p>&nbsp;
     *
     * @param bitmap marker icon, or null for the default pin
     * @param latlon marker position
     */
    public Marker(Bitmap bitmap, LatLon latlon, String name, String description) {
        // A null icon is replaced by the default pin in initUI
        markerIcon = bitmap;

        this.latLon = latlon;
        this.name = name;
        this.description = description;
    }

    private void initUI() {
        markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
        markerPaint.setFilterBitmap(true);
        markerPaint.setDither(true);

        // The default pin is loaded only here, so the icon stays null until initLayer has run.
        if (markerIcon == null)
            markerIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.pin_green);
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

        POPUP_WIDTH = 170;

        dm = new DisplayMetrics();
        WindowManager wmgr = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        wmgr.getDefaultDisplay().getMetrics(dm);
        scaleCoefficient = dm.density;

        // Additionnal scaling for large screens
        float screenSize = Math.min(dm.widthPixels / (dm.density * 160), dm.heightPixels / (dm.density * 160));
        // we assume it's a large screen if > 2.5 inch
        if (screenSize > 2.5)
            scaleCoefficient *= 1.5;
        // The base width of 170 is scaled by density, and by a further 1.5 when the shorter side
        // is over 2.5 inches. For example, at density 2 on a large screen it becomes 510.
        POPUP_WIDTH *= scaleCoefficient;

        initUI();
    }

    @Override
    public void onDraw(Canvas canvas, RotatedTileBox tileBox, SamMapLayer.DrawSettings settings) {
        // The point must lie strictly inside the bounds. As in ImageOverlay, a null icon is not
        // drawn.
        if (markerIcon != null && latLon.getLatitude() < tileBox.getLatLonBounds().top
                && latLon.getLatitude() > tileBox.getLatLonBounds().bottom
                && latLon.getLongitude() > tileBox.getLatLonBounds().left
                && latLon.getLongitude() < tileBox.getLatLonBounds().right) {
            int marginX = markerIcon.getWidth() / 2;
            // A full-height vertical margin puts the bottom centre of the icon on the point, as
            // the class comment describes.
            int marginY = markerIcon.getHeight();

            int locationX = tileBox.getPixXFromLonNoRot(latLon.getLongitude());
            int locationY = tileBox.getPixYFromLatNoRot(latLon.getLatitude());

            // The canvas is rotated about the anchor to keep the pin upright. The rotation is not
            // restored here.
            canvas.rotate(-view.getRotate(), locationX, locationY);
            canvas.drawBitmap(markerIcon, locationX - marginX, locationY - marginY, markerPaint);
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
        return isPressedInMarker(tileBox, point.x, point.y) ? onTap() : false;
    }

    private boolean isPressedInMarker(RotatedTileBox tileBox, float px, float py) {
        if (latLon != null && markerIcon != null) {
            Rect bs = new Rect(0, 0, markerIcon.getWidth(), markerIcon.getHeight());

            int x = (int) (px - tileBox.getPixXFromLatLon(latLon.getLatitude(), latLon.getLongitude()));
            int y = (int) (py - tileBox.getPixYFromLatLon(latLon.getLatitude(), latLon.getLongitude()));

            x += bs.width() / 2;
            // Adding the full height matches the bottom-centre anchor used in drawing, so the hit
            // area covers the drawn icon.
            y += bs.height();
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
                // It's a balloon (or at least a view) overlay
                if (popupView != null) {
                    view.setCurrentBalloonView(popupView);
                    // The marker's own listener is only notified. Its result does not decide the
                    // map move.
                    if (onClickListener != null)
                        onClickListener.onClick(this);
                    // Only the map-wide marker listener decides what happens next. Without it, the
                    // map neither moves nor clears the balloon.
                    if (view.getOnMarkerClickListener() != null)
                        defaultBehavior(view.getOnMarkerClickListener().onClick(this));
                    touched = true;
                }
                // It's a default balloon overlay
                else if (name != null || description != null) {
                    view.setCurrentBalloonView(getDefaultBalloon());
                    if (onClickListener != null)
                        onClickListener.onClick(this);
                    if (view.getOnMarkerClickListener() != null)
                        defaultBehavior(view.getOnMarkerClickListener().onClick(this));
                    touched = true;
                }
            } catch (final Exception e) {
                System.out.println("[ERROR] Marker OnTap>" + e.getMessage());
            }
        }
        return touched;
    }

    private void defaultBehavior(boolean isNoBehave) {
        // A result of false animates the map to the marker. A result of true removes the balloon
        // that was just shown.
        if (!isNoBehave)
            view.getAnimatedDraggingThread().startMoving(latLon.getLatitude(), latLon.getLongitude(), view.getZoom(), true);
        else
            view.clearBalloon();
    }

    private BalloonOverlayView getDefaultBalloon() {
        // The default balloon is built once and cached, so later name or description changes are
        // not shown.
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

            // The offset is the full icon height, so the balloon sits above the top of the pin.
            defaultPopupView = new BalloonOverlayView(view.getContext(), latLon, markerIcon.getHeight(), popuplayout);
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
        // A null view keeps the previous popup; use clearPopupWindow to remove it.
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
     * A null icon here is not replaced by the default pin: the marker is then neither drawn nor
     * tapped.
     */
    public boolean setMarkerIcon(Bitmap bitmap) {
        markerIcon = bitmap;
        return markerIcon != null;
    }

    public Bitmap getMarkerIcon() {
        return markerIcon;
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
         * @param marker The item that has been tapped
         */
        void onClick(Marker marker);
    }
}
