/*
 * Serves map tiles stored in an OBB file as an ITileSource. The constructor takes the name from
 * the file name, looks for an online template whose name matches the part after the remaining dot,
 * and asks StorageManager to mount the file; the mount path arrives later through the listener.
 * exists creates the shared EcartMapUtil on first use and points it at the OBB, and getImage reads
 * and decodes tiles through that helper, so exists must have run before getImage. Zoom limits,
 * tile size and format come from the matched template, else from local defaults.
 */
package com.torrovan.sam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import com.torrovan.map.EcartMapUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import net.osmand.map.ITileSource;
import net.osmand.map.TileSourceManager;

public class ObbTileSource implements ITileSource {
    public static final String EXT_OBB = ".obb";
    private static final int BUF_SIZE = 1024;
    private final File file;
    private ClientContext ctx;
    private String name;
    private String urlTemplate = null;
    private int minZoom = 1;
    private int maxZoom = 17;
    private int baseZoom = 17;
    private boolean inversiveZoom = true;
    private boolean timeSupported = false;
    private ITileSource base;
    static final int tileSize = 256;
    static final int minScaledSize = 8;
    static final int margin = 1;
    private StorageManager mgr;
    private String obbFileMountPath;
    private String obbFileRawPath;
    private final String obbPassword = "OBB_PASSWORD_PLACEHOLDER";
    private EcartMapUtil ecartMapUtil;


    /**
     * Mounting is asynchronous: the mount path is stored only when the MOUNTED state arrives,
     * which is what isLocked and getUrlToLoad wait for; other states are just logged.
     */
    OnObbStateChangeListener obbStateChangeListener = new OnObbStateChangeListener() {
        @Override
        public void onObbStateChange(String path, int state) {
            System.out.println("OBB>>" + String.format("onObbStateChange:Path [%s] State=%d", path, state));
            if (state == OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT) {
                System.out.println("OBB>>THIS IS THE ERROR I GET");
            }
            if (state == OnObbStateChangeListener.MOUNTED) {
                obbFileMountPath = mgr.getMountedObbPath(obbFileRawPath);
            }
        }
    };

    public ObbTileSource(ClientContext ctx, File f, List<TileSourceManager.TileSourceTemplate> toFindUrl) {
        this.ctx = ctx;
        this.file = f;
        if (f != null) {
            // Example: europe.cycle.obb gives the name europe.cycle and the source name cycle,
            // compared case-insensitively with each template; a name whose remaining dot is
            // missing or at index 0 gets no template.
            int i = f.getName().lastIndexOf('.');
            name = f.getName().substring(0, i);
            i = name.lastIndexOf('.');
            if (i > 0) {
                String sourceName = name.substring(i + 1);
                for (TileSourceManager.TileSourceTemplate ts : toFindUrl) {
                    if (ts.getName().equalsIgnoreCase(sourceName)) {
                        this.base = ts;
                        urlTemplate = ((TileSourceManager.TileSourceTemplate) this.base).getUrlTemplate();
                        break;
                    }
                }
            }
            obbFileRawPath = f.getAbsolutePath();
            // mgr has not been assigned yet at this point, so the else branch runs and
            // mountOOBfile both creates the manager and requests the mount.
            if (mgr != null && !mgr.isObbMounted(obbFileRawPath)) {
                obbFileMountPath = mgr.getMountedObbPath(obbFileRawPath);
            } else {
                mountOOBfile();
            }
        }
    }


    public int getBitDensity() {
        return base != null ? base.getBitDensity() : 16;
    }

    public int getMaximumZoomSupported() {
        return base != null ? base.getMaximumZoomSupported() : maxZoom;
    }

    public int getMinimumZoomSupported() {
        return base != null ? base.getMinimumZoomSupported() : minZoom;
    }

    public String getName() {
        return name;
    }

    public String getTileFormat() {
        return base != null ? base.getTileFormat() : ".png";
    }

    public int getTileSize() {
        return base != null ? base.getTileSize() : tileSize;
    }

    /**
     * Returns null until the mount listener has stored a non-empty mount path, when no online
     * template matched the file name, and also for zooms above baseZoom.
     */
    public String getUrlToLoad(int x, int y, int zoom) {

        // only offer a URL while the OBB file is mounted and a template gives its form
        if (zoom <= baseZoom && obbFileMountPath != null && !obbFileMountPath.equalsIgnoreCase("")
                && urlTemplate != null) {
            // The numbers are passed as strings, so MessageFormat puts them unformatted into {0},
            // {1}, {2} as zoom, x, y; x = 12345 stays 12345 rather than becoming 12,345.
            return MessageFormat.format(urlTemplate, zoom + "", x + "", y + "");
        }
        return null;

    }


    /**
     * Identity rests only on the base template and the name, so sources built from same-named
     * files with the same template are equal even at different paths; equals checks the same two
     * fields.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((base == null) ? 0 : base.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ObbTileSource other = (ObbTileSource) obj;
        if (base == null) {
            if (other.base != null)
                return false;
        } else if (!base.equals(other.base))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    /**
     * Lookups stop above baseZoom. The helper's existence check reuses the mount directory it
     * cached on its first lookup, while its reads refresh it whenever the OBB is mounted.
     */
    public boolean exists(int x, int y, int zoom) {
        if (obbFileRawPath != null && zoom <= baseZoom) {
            if (ecartMapUtil == null) {
                ecartMapUtil = new EcartMapUtil(this.ctx.getApplicationContext());
            }

            ecartMapUtil.setOBBPath(obbFileRawPath);
            final boolean b = ecartMapUtil.isExistOBBTile(x, y, zoom);
            if (b) {
                System.out.println();
                return true;
            } else {
                System.out.println();
            }
        }
        return false;
    }

    /**
     * True once the mount listener has stored a mount path.
     */
    public boolean isLocked() {
        return obbFileMountPath != null;
    }

    private Bitmap getMetaTile(int tx, int ty, int fileZoom, int x31) {
        if (obbFileMountPath != null && obbFileMountPath.equalsIgnoreCase("")) {
        }
        return null;
    }

    /**
     * Returns null above baseZoom or when the helper read no bytes; decodeByteArray also yields
     * null for bytes that are not a decodable image.
     */
    public Bitmap getImage(int x, int y, int zoom) {
        if (zoom <= baseZoom) {
            final byte[] blob = ecartMapUtil.getOBBTile(zoom, x, y);
            if (blob == null) {
                return null;
            }
            return BitmapFactory.decodeByteArray(blob, 0, blob.length);
        }
        return null;
    }

    public ITileSource getBase() {
        return base;
    }

    private int getFileZoom(int i) {
        return inversiveZoom ? 17 - i : i;
    }

    /**
     * True only when the constructor matched a template, the same condition getUrlToLoad needs.
     */
    public boolean couldBeDownloadedFromInternet() {
        return urlTemplate != null;
    }

    public boolean isEllipticYTile() {
        return false;
    }

    public String getSchema() {
        return "xyz";
    }

    public int getExpirationTimeMillis() {
        return -1;
    }

    @Override
    public int getExpirationTimeMinutes() {
        return -1;
    }


    /**
     * Needs mgr from an earlier mount call; exceptions are logged, not thrown, and the outcome
     * reaches the listener.
     */
    public void unmountOBBfile() {
        try {
            mgr.unmountObb(obbFileRawPath, false, obbStateChangeListener);
        } catch (Exception e) {
            System.out.println("[ERROR]UnmountObb>" + e.getMessage());
        }
    }

    /**
     * mountObb only reports whether the request was accepted; success or failure arrives later in
     * obbStateChangeListener, with obbPassword passed as the key.
     */
    private void mountOOBfile() {
        mgr = (StorageManager) ctx.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
        if (mgr.mountObb(obbFileRawPath, obbPassword, obbStateChangeListener)) {
            System.out.println("OBB>>" + "Attempting to mount");
        } else {
            System.out.println("OBB>>" + "Mount failed");
        }
    }
}
