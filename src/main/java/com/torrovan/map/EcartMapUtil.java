/*
 * Turns a zoom, tile column and tile row into a relative path inside a tile tree, and reads that
 * tile's bytes from a mounted OBB image through StorageManager. The path getters store their
 * arguments in the zoom, row and column fields, and generateFilePath then rewrites those same
 * fields, so each call changes state that the no-argument getFilePath reuses. setOBBPath must run
 * before isExistOBBTile or getOBBTile, which put the OBB's mount directory in front of the
 * generated path.
 */
package com.torrovan.map;

import android.content.Context;
import android.os.storage.StorageManager;

import com.obledor.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EcartMapUtil {

	/**
	 * Tile image formats; toString gives the upper-case suffix placed after the dot in generated
	 * paths.
	 */
	public enum Extension {
		JPG("JPG"), GIF("GIF"), PNG("PNG");

		private String value;

		private Extension(String value) {
			this.value = value;
		}

		public String toString() {
			return value;
		}
	}

	private static final int BUFFER_SIZE = 16384;

	private int row;
	private int column;
	private int zoom;
	private Context context;
	private Extension extension;
	private String obbPath;
	private String realObbPath;
	private StorageManager storageManager;

	public EcartMapUtil(Context context) {
		this.zoom = 5;
		this.row = 4569;
		this.column = -627;
		this.extension = Extension.PNG;
		this.context = context;
		storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
	}

	public EcartMapUtil(Context context, int zoom, int row, int column,
			Extension extension) {
		this.zoom = zoom;
		this.row = row;
		this.column = column;
		this.extension = extension;
		this.context = context;
		storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
	}

	public void setExtension(Extension extension) {
		this.extension = extension;
	}

	public String getFilePath() {
		return generateFilePath();
	}

	public void setOBBPath(String path) {
		obbPath = path;
	}

	public String getFilePath(int zoom, int x, int y) {
		this.zoom = zoom;
		this.column = x;
		this.row = y;
		return generateFilePath();
	}

	public byte[] getOBBTile(int z, int x, int y) {
		return readTileImageFromObb(x, y, z);
	}

	public String getExternalFilePath(int zoom, int row, int column,
			String extFolder) {
		return FileUtil.getExternalSdCard()
				+ "/"
				+ extFolder
				+ getFilePath(zoom, row, column);

	}

	private String generateFilePath() {
		// The fields are rewritten in place, so running this twice on the same values shifts them
		// twice. Example with zoom 5, row 4569, column -627: offset is 2 << 3 = 16, zoom becomes
		// 14, row 4553, column -643, and the folder parts are 4553/50 = 91 and -643/50 = -12
		// (integer division truncates toward zero), giving /14/91_-12/14_4553_-643.PNG. For zoom 1
		// the shift distance -1 is masked to 31, so the offset is 0.
		int offset = 2 << (zoom - 2);
		zoom = (19 - zoom);
		row = row - offset;
		column = column - offset;

		final String path = String.format("/%1$d/%5$d_%6$d/%1$d_%2$d_%3$d.%4$s", zoom,
				row, column, extension.toString(),row/50,column/50);
		System.out.println("Path : " + path);
		return path;
	}

	public boolean isExistOBBTile(int x, int y, int z) {
		if (realObbPath == null) {
			// The mount directory is looked up once and cached; a null result is looked up again
			// on the next call.
			realObbPath = storageManager.getMountedObbPath(obbPath);
		}

		File tileFile = new File(realObbPath + getFilePath(z, x, y));
		return tileFile.exists();
	}

	/**
	 * Reads the whole tile file in BUFFER_SIZE chunks and returns null if the file can't be opened
	 * or read or memory runs out; whichever streams were opened are closed either way.
	 */
	private byte[] readTileImageFromObb(int x, int y, int z) {
		InputStream in = null;
		ByteArrayOutputStream dataStream = null;
		byte[] data = null;
		try {
			// realObbPath is refreshed while the OBB is mounted, the only time a mount path
			// exists. Otherwise the cached value is used.
			if (storageManager.isObbMounted(obbPath)) {
				realObbPath = storageManager.getMountedObbPath(obbPath);
			}
			in = new BufferedInputStream(new FileInputStream(realObbPath
					+ getFilePath(z, x, y)), BUFFER_SIZE);
			// read in data
			int nRead;
			byte[] dataBuffer = new byte[BUFFER_SIZE];
			dataStream = new ByteArrayOutputStream();
			while ((nRead = in.read(dataBuffer, 0, dataBuffer.length)) != -1) {
				dataStream.write(dataBuffer, 0, nRead);
			}
			dataStream.flush();
			data = dataStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}
}
