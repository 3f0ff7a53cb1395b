package com.obledor.util.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Disk half of a cache: one file per key in a folder of the root directory named by the cache
 * version, so a new version starts empty. Files the DiskCachePolicy ejects are deleted when the
 * cache is built and when they are looked up.
 */
public abstract class CacheBase {

	/**
	 * Decides, for one cached file, whether it is to be deleted.
	 */
	public interface DiskCachePolicy {
		boolean eject(File file);
	}

	private final File dir;
	private final DiskCachePolicy policy;

	public CacheBase(File root, DiskCachePolicy policy, int version) {
		this.dir = new File(root, "cache-" + version);
		this.policy = policy;
		dir.mkdirs();
		// listFiles gives null when the folder could not be made or read, and then nothing is
		// ejected.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				ejectIfDue(file);
			}
		}
	}

	/**
	 * The cached file of the key, or null when there is none or the policy has just ejected it.
	 */
	protected File getDiskFile(String key) {
		File file = new File(dir, fileName(key));
		// isFile is checked first, so the policy only ever sees files that exist.
		if (!file.isFile() || ejectIfDue(file)) {
			return null;
		}
		return file;
	}

	/**
	 * Copies the stream into the key's file. A temporary file is renamed at the end, so readers
	 * never see a partial file.
	 */
	protected File putDiskFile(String key, InputStream in) throws IOException {
		dir.mkdirs();
		// The temporary file is made inside the cache folder, so the rename below stays within one
		// folder.
		File tmp = File.createTempFile("download", ".tmp", dir);
		try {
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
			File file = new File(dir, fileName(key));
			// The old entry is removed first because renameTo may refuse to overwrite it.
			file.delete();
			if (!tmp.renameTo(file)) {
				throw new IOException("cannot rename " + tmp + " to " + file);
			}
			return file;
		} finally {
			// After a successful rename tmp no longer exists and this does nothing; after a
			// failure it removes the partial copy.
			tmp.delete();
		}
	}

	private boolean ejectIfDue(File file) {
		// True only when the policy ejects the file and the delete succeeds; a file that cannot be
		// deleted is still returned.
		return policy != null && policy.eject(file) && file.delete();
	}

	private static String fileName(String key) {
		try {
			// The MD5 of the key as 32 hex characters gives a name of fixed length, whatever
			// characters the URL holds.
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
			return name.toString();
		} catch (Exception e) {
			// The hash code may be negative, which gives a name starting with '-'.
			return String.valueOf(key.hashCode());
		}
	}
}
