/*
 * Renders a GeoJSON feature collection as pins, polylines and filled polygons on the map canvas. A
 * constructor reads the JSON from a file or takes it as a string, and parseGeoJsonToObject turns
 * it once into Feature and Geometry objects held in featureList. On each onDraw where the view's
 * zoom is in range, every geometry is routed by type through a prepareDraw method to drawPoint,
 * drawLine or drawPolygon. Each of these skips a shape with no vertex inside the tile box's
 * lat/lon bounds. initLayer must supply the view before onDraw runs, since zoom, rotation and
 * resources come from it, and pin bitmaps fetched by URL are cached in hashPinBitmap.
 */
package com.torrovan.sam.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.torrovan.sam.ContextMenuAdapter;
import com.torrovan.sam.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.osmand.data.LatLon;
import net.osmand.data.RotatedTileBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoJsonLayer extends SamMapLayer {
    private SamMapTileView view;
    private Activity activity;
    private Path path;
    private String GeoJson_String = "";
    private Bitmap markerIcon;
    private int minZoom;
    private int maxZoom;
    /**
     * Pin bitmaps keyed by icon URL; a failed decode stores null under its URL, so later lookups
     * return null and drawPoint falls back to the bundled pin.
     */
    private HashMap<String, Bitmap> hashPinBitmap = new HashMap<String, Bitmap>();
    /**
     * Null when parsing failed or the string constructor got null or empty text; onDraw then draws
     * nothing.
     */
    private ArrayList<Feature> featureList;
    /**
     * Stroke and fill paints, rebuilt on each draw call rather than reused between calls.
     */
    private Paint sPaint;
    private Paint fPaint;

    /**
     * ARGB colours with alpha 0x7F; drawLine and the polygon fill replace that alpha through
     * setAlpha(opacity), while the polygon stroke keeps it.
     */
    private final int linecolor = 0x7F0000FF;
    private final int polycolor = 0x7F0000FF;
    private final int strokecolor = 0x7F0000FF;
    private final int opacity = 0xFF;

    /**
     * One GeoJSON feature; the parser always puts exactly one geometry in geometries, and
     * properties holds the feature's properties value as text.
     */
    private class Feature {
        ArrayList<Geometry> geometries;
        String properties;
    }

    /**
     * coordinates holds positions as LatLon with GeoJSON's [lon, lat] order swapped, and for a
     * polygon only its outer ring; coordinateString keeps the raw JSON coordinates array.
     */
    private class Geometry {
        GeoType type;
        ArrayList<LatLon> coordinates;
        String coordinateString;
    }

    /**
     * The parser assigns only POINT, LINESTRING and POLYGON; any other GeoJSON type leaves a
     * geometry's type null.
     */
    public enum GeoType {
        POINT(1),
        LINESTRING(2),
        POLYGON(3),
        MULTIPLE(4);

        private int value;

        GeoType(int value) {
            this.value = value;
        }
    }

    /**
     * A missing or empty file gives a null string, and any parse error is caught inside
     * parseGeoJsonToObject, leaving featureList null.
     */
    public GeoJsonLayer(Activity activity, File GeoJsonFile, int minZoom, int maxZoom) {
        this.activity = activity;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.GeoJson_String = getGeoJsonFromFile(GeoJsonFile);

        this.featureList = parseGeoJsonToObject(GeoJson_String);
    }

    /**
     * Null or empty text skips parsing, so featureList stays null.
     */
    public GeoJsonLayer(Activity activity, String geojson_string, int minZoom, int maxZoom) {
        this.activity = activity;
        this.GeoJson_String = geojson_string;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        if (GeoJson_String != null && !GeoJson_String.equalsIgnoreCase("")) {
            this.featureList = parseGeoJsonToObject(geojson_string);
        }
    }

    @Override
    public void initLayer(SamMapTileView view) {
        this.view = view;
    }

    @Override
    public void onDraw(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings) {
        // Both zoom bounds are inclusive: with minZoom 10 and maxZoom 15, drawing happens at zooms
        // 10 through 15 only.
        if (view.getZoom() <= maxZoom && view.getZoom() >= minZoom) {
            if (featureList != null) {
                if (featureList.size() > 0) {
                    for (Feature feature : featureList) {
                        for (Geometry geometry : feature.geometries) {
                            // Geometries with a null type or MULTIPLE match none of these branches
                            // and are not drawn.
                            if (geometry.type == GeoType.POINT) {
                                // A parsed Point always holds exactly one coordinate.
                                prepareDrawPoint(canvas, geometry.coordinates.get(0), tileBox);
                            }
                            if (geometry.type == GeoType.LINESTRING) {
                                prepareDrawline(canvas, geometry.coordinates, tileBox);
                            }
                            if (geometry.type == GeoType.POLYGON) {
                                prepareDrawPolygon(canvas, geometry.coordinates, tileBox);
                            }
                        }
                    }
                }
            }
        }
    }

    private void prepareDrawPoint(Canvas canvas, LatLon point, RotatedTileBox tileBox) {
        // Null URL, colour 0 and scale 0: the icon is the bundled pin or whatever markerIcon last
        // held, the paint colour is left unset and no scaling applies.
        drawPoint(canvas, point, null, opacity, 0,0, tileBox);
    }

    private void prepareDrawline(Canvas canvas, ArrayList<LatLon> coordiantes, RotatedTileBox tileBox) {
        drawLine(canvas, coordiantes,linecolor, 5.0f, opacity, tileBox);
    }
    private void prepareDrawPolygon(Canvas canvas, ArrayList<LatLon> coordinates, RotatedTileBox tileBox) {
       // No inner rings are passed, so only the outer ring is drawn and filled.
       drawPolygon(canvas, coordinates,null,strokecolor, polycolor, 5.0f, opacity, tileBox);
    }

   /**
     * Draw a single point on given coordinates on Canvas.
     * @param canvas Canvas
     * @param latLon One set of lat and lon coordinates
     * @param iconUrl Icon that should be displayed on given coordinates.
     * @param opacity Opacity of the point
     * @param color Filling color of icon
     * @param scale Scale factor for a downloaded icon
     * @param tileBox Visible tile box
     */
    @SuppressWarnings("Duplicates")
    private void drawPoint(Canvas canvas, LatLon latLon, String iconUrl, int opacity, int color, float scale,RotatedTileBox tileBox) {
        //Draw only if point is with bounds.
        if (latLon.getLatitude() < tileBox.getLatLonBounds().top &&
                latLon.getLatitude() > tileBox.getLatLonBounds().bottom &&
                latLon.getLongitude() > tileBox.getLatLonBounds().left &&
                latLon.getLongitude() < tileBox.getLatLonBounds().right) {
            // Reached only for a point strictly inside the bounds, so one lying exactly on an edge
            // is skipped; an opacity of 0 or below draws nothing.
            if (opacity > 0) {
                fPaint = new Paint();
                fPaint.setAntiAlias(true);
                fPaint.setFilterBitmap(true);
                fPaint.setDither(true);

                fPaint.setAlpha((opacity <= 0 ? 0xFF : opacity));
                // Colour 0 means the paint keeps its default colour.
                if (color != 0) {
                    fPaint.setColor(color);
                }

                if (iconUrl != null) {
                    markerIcon = getPinBitmap(iconUrl,scale);
                }

                // markerIcon is a field, so it persists between calls: with a null iconUrl the
                // previous icon is reused and the resource is decoded only once.
                if (markerIcon == null) {
                    markerIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.pin_green);
                }

                int marginX,marginY;
                // Anchors the icon so its bottom edge sits on the point and it begins a third of
                // its width to the left: a 48x48 icon at pixel (100, 200) is drawn from (84, 152).
                marginX = markerIcon.getWidth() / 3;
                marginY = markerIcon.getHeight();

                int locationX = tileBox.getPixXFromLonNoRot(latLon.getLongitude());
                int locationY = tileBox.getPixYFromLatNoRot(latLon.getLatitude());
                // save and restore bracket the rotation so it applies only to this bitmap and not
                // to later drawing on the shared canvas.
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                // Counter-rotates about the anchor by the view's rotation, so the pin is turned
                // the opposite way to the map.
                canvas.rotate(-view.getRotate(), locationX, locationY);
                canvas.drawBitmap(markerIcon, locationX - marginX, locationY - marginY, fPaint);
                canvas.restore();
            }
        }
    }

    private void drawLine(Canvas canvas, ArrayList<LatLon> coordinates, int color, float lineWidth, int opacity, RotatedTileBox tileBox) {
        // Set only if at least one vertex lies strictly inside the bounds; a segment crossing the
        // box between two outside vertices is not drawn, and an empty list stays false so get(0)
        // below is never reached.
        boolean continueDraw = false;
        for (LatLon latLon : coordinates) {
            if (latLon.getLatitude() < tileBox.getLatLonBounds().top &&
                    latLon.getLatitude() > tileBox.getLatLonBounds().bottom &&
                    latLon.getLongitude() > tileBox.getLatLonBounds().left &&
                    latLon.getLongitude() < tileBox.getLatLonBounds().right) {
                continueDraw = true;
                break;
            }
        }
        if (continueDraw) {
            sPaint = new Paint();
            sPaint.setDither(true);
            sPaint.setAntiAlias(true);
            sPaint.setColor(color);
            sPaint.setStyle(Paint.Style.STROKE);
            sPaint.setStrokeJoin(Paint.Join.ROUND);
            sPaint.setStrokeCap(Paint.Cap.ROUND);
            // Alpha is set after the colour, so it overrides the colour's own alpha byte.
            sPaint.setAlpha((opacity <= 0 ? 0xFF : opacity));
            sPaint.setStrokeWidth(lineWidth);

            path = new Path();
            // Starts at the first vertex; the loop then also lines to that same vertex, giving a
            // zero-length first segment.
            path.moveTo(tileBox.getPixXFromLonNoRot(coordinates.get(0).getLongitude()), tileBox.getPixYFromLatNoRot(coordinates.get(0).getLatitude()));
            for (LatLon latlon : coordinates) {
                path.lineTo(tileBox.getPixXFromLonNoRot(latlon.getLongitude()), tileBox.getPixYFromLatNoRot(latlon.getLatitude()));
            }
            canvas.drawPath(path, sPaint);
        }
    }

    private void drawPolygon(Canvas canvas, ArrayList<LatLon> outerCoordinates, ArrayList<ArrayList<LatLon>> innerCoordinates, int strokeColor, int fillColor, float lineWidth, int opacity, RotatedTileBox tileBox) {
        // The outer ring is tested first; inner rings are scanned only if no outer vertex is
        // inside.
        boolean continueDraw = false;
        for (LatLon latLon : outerCoordinates) {
            if (latLon.getLatitude() < tileBox.getLatLonBounds().top &&
                    latLon.getLatitude() > tileBox.getLatLonBounds().bottom &&
                    latLon.getLongitude() > tileBox.getLatLonBounds().left &&
                    latLon.getLongitude() < tileBox.getLatLonBounds().right) {
                continueDraw = true;
                break;
            }
        }
        if (!continueDraw) {
            if (innerCoordinates != null) {
                for (ArrayList<LatLon> latlonList : innerCoordinates) {
                    for (LatLon latLon : latlonList) {
                        if (latLon.getLatitude() < tileBox.getLatLonBounds().top &&
                                latLon.getLatitude() > tileBox.getLatLonBounds().bottom &&
                                latLon.getLongitude() > tileBox.getLatLonBounds().left &&
                                latLon.getLongitude() < tileBox.getLatLonBounds().right) {
                            continueDraw = true;
                            break;
                        }
                    }
                    if (continueDraw) {
                        break;
                    }
                }
            }
        }
        if (continueDraw) {
            sPaint = new Paint();
            sPaint.setDither(true);
            sPaint.setAntiAlias(true);
            // No setAlpha follows, so the stroke keeps the alpha carried in strokeColor.
            sPaint.setColor(strokeColor);
            sPaint.setStyle(Paint.Style.STROKE);
            sPaint.setStrokeJoin(Paint.Join.ROUND);
            sPaint.setStrokeCap(Paint.Cap.ROUND);
            sPaint.setStrokeWidth(lineWidth);

            fPaint = new Paint();
            fPaint.setStyle(Paint.Style.FILL);
            fPaint.setColor(fillColor);
            fPaint.setAlpha((opacity <= 0 ? 0xFF : opacity));

            path = new Path();
            // EVEN_ODD leaves areas enclosed by both the outer ring and an inner ring unfilled, so
            // inner rings become holes.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(tileBox.getPixXFromLonNoRot(outerCoordinates.get(0).getLongitude()), tileBox.getPixYFromLatNoRot(outerCoordinates.get(0).getLatitude()));
            for (LatLon latLon : outerCoordinates) {
                path.lineTo(tileBox.getPixXFromLonNoRot(latLon.getLongitude()), tileBox.getPixYFromLatNoRot(latLon.getLatitude()));
            }
            //Last time draw line to first coordinate.
            path.lineTo(tileBox.getPixXFromLonNoRot(outerCoordinates.get(0).getLongitude()), tileBox.getPixYFromLatNoRot(outerCoordinates.get(0).getLatitude()));

            if (innerCoordinates != null) {
                for (ArrayList<LatLon> latlonList : innerCoordinates) {
                    // Each inner ring begins a new subpath so it is not joined to the end of the
                    // previous ring.
                    path.moveTo(tileBox.getPixXFromLonNoRot(latlonList.get(0).getLongitude()), tileBox.getPixYFromLatNoRot(latlonList.get(0).getLatitude()));
                    for (LatLon latLon : latlonList) {
                        path.lineTo(tileBox.getPixXFromLonNoRot(latLon.getLongitude()), tileBox.getPixYFromLatNoRot(latLon.getLatitude()));
                    }
                    //Last time draw line to first coordinate.
                    path.lineTo(tileBox.getPixXFromLonNoRot(latlonList.get(0).getLongitude()), tileBox.getPixYFromLatNoRot(latlonList.get(0).getLatitude()));
                }
            }
            // The stroke is painted first and the fill second, both with the same path.
            canvas.drawPath(path, sPaint);
            canvas.drawPath(path, fPaint);
        }
    }

    /**
     * Parses base-16 text: "7F0000FF" gives 2130706687, while a value above Integer.MAX_VALUE such
     * as "FF0000FF", or non-hex text, throws NumberFormatException.
     */
    private int hexStringToInt(String hex) {
        return Integer.parseInt(hex, 16);
    }

    private String parseColorKMLtoRGB(String kmlcolor) {
        // Keeps the first two characters and swaps the third pair with the second: "aabbggrr"
        // becomes "aarrggbb". Input shorter than six characters throws
        // StringIndexOutOfBoundsException.
        return kmlcolor.substring(0, 2) + kmlcolor.substring(6) + kmlcolor.substring(4, 6) + kmlcolor.substring(2, 4);
    }

    @Override
    public boolean drawInScreenPixels() {
        return false;
    }

    @Override
    public void populateObjectContextMenu(Object o, ContextMenuAdapter adapter) {

    }

    @Override
    public boolean onSingleTap(PointF point, RotatedTileBox tileBox) {
        return false;
    }

    @Override
    public void destroyLayer() {

    }

    /**
     * Lines are joined without separators, dropping newlines, and available() only sizes the
     * buffer; null comes back for an empty asset, any exception or OutOfMemoryError.
     */
    public String getGeojsonAsset(Activity activity, String name) {
        try {
            InputStream in = activity.getAssets().open(name);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            StringBuilder geoJson = new StringBuilder(in.available());
            String strLine;
            while ((strLine = br.readLine()) != null) {
                geoJson.append(strLine);
            }
            br.close();
            in.close();

            if (!geoJson.toString().equalsIgnoreCase("")) {
                return geoJson.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a missing file, empty content, or any read failure or OutOfMemoryError.
     */
    public String getGeoJsonFromFile(File file) {
        if (file.exists()) {
            // The reader and the file are closed on every path, a failed read too.
            try (InputStream in = new FileInputStream(file);
                 BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
                StringBuilder geoJson = new StringBuilder(in.available());
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    geoJson.append(strLine);
                }
                br.close();
                in.close();
                if (!geoJson.toString().equalsIgnoreCase("")) {
                    return geoJson.toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Any missing key or wrong type, such as a feature whose geometry is null or that lacks
     * properties, throws and is caught below, so the whole list becomes null rather than partial.
     */
    private ArrayList<Feature> parseGeoJsonToObject(String json) {
        try {
            ArrayList<Feature> featureArrayList = new ArrayList<Feature>();
            JSONArray featuresArr = new JSONObject(json).getJSONArray("features");
            for (int i = 0; i < featuresArr.length(); i++) {
                JSONObject featureObj = featuresArr.getJSONObject(i);
                Feature feature = new Feature();
                ArrayList<Geometry> geometryList = new ArrayList<Geometry>();

                JSONObject geometryObj = featureObj.getJSONObject("geometry");
                Geometry geometry = new Geometry();

                String type = geometryObj.getString("type");
                JSONArray coordinatesArr = geometryObj.getJSONArray("coordinates");
                ArrayList<LatLon> latlonList = new ArrayList<LatLon>();

                if (type.equals("Point")) {
                    geometry.type = GeoType.POINT;
                    // A GeoJSON position is [longitude, latitude], so index 1 is passed as the
                    // latitude.
                    latlonList.add(new LatLon(coordinatesArr.getDouble(1), coordinatesArr.getDouble(0)));
                } else if (type.equals("LineString")) {
                    geometry.type = GeoType.LINESTRING;
                    for (int j = 0; j < coordinatesArr.length(); j++) {
                        latlonList.add(new LatLon(coordinatesArr.getJSONArray(j).getDouble(1), coordinatesArr.getJSONArray(j).getDouble(0)));
                    }
                } else if (type.equals("Polygon")) {
                    geometry.type = GeoType.POLYGON;
                    // Only ring 0, the outer boundary, is read; any hole rings are ignored.
                    for (int j = 0; j < coordinatesArr.getJSONArray(0).length(); j++) {
                        latlonList.add(new LatLon(coordinatesArr.getJSONArray(0).getJSONArray(j).getDouble(1), coordinatesArr.getJSONArray(0).getJSONArray(j).getDouble(0)));
                    }
                }

                // Unrecognised geometry types still reach here, with a null type and an empty
                // coordinate list.
                geometry.coordinateString = coordinatesArr.toString();
                geometry.coordinates = latlonList;
                geometryList.add(geometry);
                feature.geometries = geometryList;
                // A properties object comes back as its JSON text.
                feature.properties = featureObj.getString("properties");
                featureArrayList.add(feature);
            }

            return featureArrayList;
        } catch (Exception ex) {
            System.out.println("[ERROR] parseGeoJson>" + ex.getMessage());
            return null;
        }
    }

    private Bitmap getPinBitmap(String bitmapUrl,float scale) {
        // A cache hit can return null for a URL whose earlier decode failed.
        if (hashPinBitmap.containsKey(bitmapUrl)) {
            return hashPinBitmap.get(bitmapUrl);
        } else {
            return downloadBitmap(bitmapUrl,scale);
        }
    }

    private Bitmap downloadBitmap(String bitmapUrl,float scale) {
        URL myFileUrl = null;

        try {
            myFileUrl = new URL(bitmapUrl);
            System.out.println("[Bitmap] URL: " + bitmapUrl);

        } catch (MalformedURLException e) {
            e.printStackTrace();

            return null;
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

            // A length of -1 means the server sent none; the method then returns null without
            // caching, so the URL is fetched again on the next draw.
            if (conn.getContentLength() > -1) {
                // RGB_565 stores no alpha channel, so transparent pixels of the icon lose their
                // transparency.
                bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream(), null, bitmapOptions);
                // Scale 0 or below keeps the original size, while 0.5 turns a 64x64 icon into
                // 32x32; if scaling throws, the unscaled bitmap is kept.
                if(scale > 0f){
                    try{
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale), true);
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
                // Caches the result even when decoding returned null.
                hashPinBitmap.put(bitmapUrl, bitmap);

                return bitmap;
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after an I/O or other failure, with nothing cached for the URL.
        return null;
    }

}
