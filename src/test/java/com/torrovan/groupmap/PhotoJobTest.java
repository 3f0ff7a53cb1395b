/*
 * Drives the point info screen's photo grid and gallery end to end under Robolectric. Each test
 * opens a POI through PointInfoJobTest's helpers, taps a grid cell and answers the list dialog. It
 * then feeds results into the pick, crop or camera activity the screen started, by hand with
 * receiveResult. Uploads run in the background, so each check first waits with AppHost.runUntil
 * for the grid or pager to change. The crop app is registered before every test so crop intents
 * resolve; a fake media store provider answers the pick's path lookup in the first test.
 */
package com.torrovan.groupmap;

import static com.torrovan.groupmap.PointInfoJobTest.chooseItem;
import static com.torrovan.groupmap.PointInfoJobTest.openPoint;
import static com.torrovan.groupmap.PointInfoJobTest.photos;
import static com.torrovan.groupmap.PointInfoJobTest.startTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.torrovan.groupmap.service.model.Gallery;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;

/** Job 8: adding a photo to a POI (picked, cropped, uploaded; a failed upload) and changing or deleting one in the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
public class PhotoJobTest {

	@Before
	public void reset() throws Exception {
		// Shared.poiPoints is static and outlives a test in the same JVM; clearing it makes
		// openPoint wait for a fresh search result instead of passing at once on stale points.
		Shared.poiPoints = null;
		installCropApp();
	}

	/** The device's crop app, which the photo and review screens hand a picked image to. */
	static void installCropApp() throws Exception {
		ComponentName crop = new ComponentName("com.android.gallery3d", "com.android.gallery3d.CropActivity");
		// Intents started with startActivity carry the default category, so the filter must list
		// it as well as the CROP action and image type to match.
		IntentFilter filter = new IntentFilter("com.android.camera.action.CROP", "image/*");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// addActivityIfNotPresent lets this run before every test, here and in ReviewJobTest,
		// without adding the activity twice.
		shadowOf(AppHost.context().getPackageManager()).addActivityIfNotPresent(crop);
		shadowOf(AppHost.context().getPackageManager()).addIntentFilterForActivity(crop, filter);
	}

	@Test
	public void addedPhotoIsUploadedAndShownInTheGrid() throws Exception {
		Robolectric.setupContentProvider(MediaStoreOfTheDevice.class, MediaStore.AUTHORITY);
		PointInfoActivity info = openPoint("Acme Soft");
		Activity tab = startTab(info, "TAB_INFO");
		int before = photos(tab);
		// Position before is one past the photo count; with the photos in the first cells that is
		// the first cell with no image, the add-photo cell. Tapping a photo instead opens the
		// gallery, as in galleryChangesAndDeletesAPhoto.
		tapCell(tab, before);
		chooseItem(1); // choose an existing photo
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The returned URI is media store row 7, so MediaStoreOfTheDevice answers it with
		// /sdcard/DCIM/7.jpg.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 300 by 300 blue bitmap in the data extra.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.BLUE)));
		// The upload is asynchronous; the wait has a limit of 20000, and the assert after it
		// reports the count if the limit ran out.
		AppHost.runUntil(() -> photos(tab) == before + 1, 20000);
		assertEquals(before + 1, photos(tab));
		assertEquals(info.getString(R.string.message_uploaded_picture_success), ShadowToast.getTextOfLatestToast());
	}

	/** A photo picked as a file (no media store row): it is cropped and uploaded, and the file stays. */
	@Test
	public void photoPickedAsAFileIsUploadedAndTheFileStays() throws Exception {
		PointInfoActivity info = openPoint("Acme Soft");
		Activity tab = startTab(info, "TAB_INFO");
		int before = photos(tab);
		tapCell(tab, before);
		chooseItem(1);
		File picked = File.createTempFile("picked", ".jpg");
		// Each result goes to the activity started most recently: first the pick, then the crop
		// that the pick leads to.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.CYAN)));
		AppHost.runUntil(() -> photos(tab) == before + 1, 20000);
		assertEquals(before + 1, photos(tab));
		assertTrue(picked.exists());
	}

	/** The device's media store: the picked photo's file. */
	public static class MediaStoreOfTheDevice extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers every query with one row holding a DCIM path built from the URI's last segment:
		 * .../media/7 gives /sdcard/DCIM/7.jpg.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The cursor is built from the caller's own projection, so the path lands in the first
			// column the screen asked for.
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg" });
			return c;
		}
		public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Writes are never used by these tests, so insert, delete and update change nothing.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void galleryChangesAndDeletesAPhoto() throws Exception {
		PointInfoActivity info = openPoint("Acme Soft");
		Activity tab = startTab(info, "TAB_INFO");
		int before = photos(tab);
		// Position 0 is a photo, so the tap opens the gallery rather than the add dialog.
		tapCell(tab, 0);
		GalleryActivity gallery = (GalleryActivity) AppHost.follow(tab);
		assertTrue(PointInfoJobTest.texts(gallery).contains("Photo 1 of 6"));
		final android.widget.Gallery pager = (android.widget.Gallery) gallery.findViewById(R.id.gallery_view);
		final GridView grid = (GridView) tab.findViewById(R.id.gallery_gridView);
		// Keeps the first photo's image value so the wait below can see it replaced in place.
		final String first = ((Gallery) grid.getAdapter().getItem(0)).image;

		// change: pick an image, crop it, upload it in place of the first photo
		pager.performItemClick(pager.getSelectedView(), 0, 0);
		// In the gallery's photo menu, item 1 is change (a pick, then a crop), and item 2, used
		// below, is delete.
		chooseItem(1);
		Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		Intent crop = shadowOf(gallery).getNextStartedActivityForResult().intent;
		shadowOf(gallery).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.GREEN)));
		AppHost.runUntil(() -> !first.equals(((Gallery) grid.getAdapter().getItem(0)).image), 20000);
		assertNotEquals(first, ((Gallery) grid.getAdapter().getItem(0)).image);
		// The pager count stays at before, so the new image replaced the first photo rather than
		// being added.
		assertEquals(before, pager.getAdapter().getCount());

		// delete: discard the first photo and confirm
		pager.performItemClick(pager.getSelectedView(), 0, 0);
		chooseItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The gallery may finish after a delete, so the wait stops on either outcome; the assert
		// counts a finishing gallery as showing zero photos.
		AppHost.runUntil(() -> pager.getAdapter().getCount() == before - 1 || gallery.isFinishing(), 20000);
		assertEquals(before - 1, gallery.isFinishing() ? 0 : pager.getAdapter().getCount());
		// The Info tab's grid reflects the delete too.
		assertEquals(before - 1, photos(tab));
	}

	@Test
	public void failedUploadShowsTheError() throws Exception {
		PointInfoActivity info = openPoint("Acme Soft");
		Activity tab = startTab(info, "TAB_INFO");
		int before = photos(tab);
		tapCell(tab, before);
		chooseItem(0); // the camera
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		// Item 0 starts ACTION_IMAGE_CAPTURE; here the camera's result goes on with no crop step.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Saved so that the finally block can restore the proxy port for later tests in this JVM.
		String port = System.getProperty("http.proxyPort");
		// ShadowAbstractHttpClient routes requests through the JVM's ProxySelector, so this
		// property decides where the upload connects.
		System.setProperty("http.proxyPort", "1"); // the connection drops
		try {
			shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.RED)));
			// The error dialog shows once the upload has failed.
			AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(info.getString(R.string.message_please_check_internet), PointInfoJobTest.message());
		// A failed upload adds no photo.
		assertEquals(before, photos(tab));
	}

	/**
	 * Calls the grid's listener directly, with a view made by the adapter, because the grid may
	 * have no laid-out child at that position; the id passed equals the position.
	 */
	private static void tapCell(Activity infoTab, int position) {
		GridView grid = (GridView) infoTab.findViewById(R.id.gallery_gridView);
		grid.getOnItemClickListener().onItemClick(grid, grid.getAdapter().getView(position, null, grid), position, position);
		// Lets queued work, such as the dialog the tap opens, run for 200 before the caller picks
		// an item.
		AppHost.run(200);
	}

	/**
	 * ReviewJobTest uses this too; different colours keep the images of different steps apart.
	 */
	static Bitmap photo(int color) {
		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}
}
