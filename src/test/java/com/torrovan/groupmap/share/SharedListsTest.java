/*
 * Checks how Shared's static fields feed the list builders. DataListResult pages Shared.poiPoints,
 * and DataListResultAdvanceSearch groups Shared.inspicaDocLists under Shared.inspicas. Shared.save
 * writes the Facebook session into shared preferences. Each test assigns the static fields it
 * reads, because they are shared by the whole app.
 */
package com.torrovan.groupmap.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import com.facebook.Session;
import com.torrovan.groupmap.InfradarActivity;
import com.torrovan.groupmap.service.model.Inspica;
import com.torrovan.groupmap.service.model.InspicaDocList;
import com.torrovan.groupmap.service.model.PoiInfo;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result lists that Shared feeds to the screens, and the preferences it saves. */
@RunWith(RobolectricTestRunner.class)
public class SharedListsTest {

	@Test
	public void firstPageHoldsTheFewPointsThereAre() {
		Shared.INFRADAR = Robolectric.buildActivity(InfradarActivity.class).get();
		// Two points, each given id "1" below. getAllData runs before getRows(1) asks for the
		// first page.
		Shared.poiPoints = new ArrayList<PoiInfo>(Arrays.asList(new PoiInfo(), new PoiInfo()));
		for (PoiInfo poi : Shared.poiPoints) {
			poi.id = "1";
		}
		DataListResult.getAllData();
		Pair<Boolean, List<PoiInfo>> rows = DataListResult.getRows(1);
		assertEquals(Shared.poiPoints, rows.second);
		// With only two points, the first page equals the whole list and rows.first is false.
		assertFalse(rows.first);
	}

	@Test
	public void eachDocumentIsListedUnderItsOwnGroup() {
		// group gives each Inspica a single document named after it, so each section should hold
		// exactly that document.
		Inspica food = group(5, "Noodles"), it = group(7, "Devices");
		Shared.inspicas = new ArrayList<Inspica>(Arrays.asList(food, it));
		// The flat document list holds food's document and then it's, in the same order as
		// Shared.inspicas.
		Shared.inspicaDocLists = new ArrayList<InspicaDocList>(food.pois);
		Shared.inspicaDocLists.addAll(it.pois);
		List<Pair<String, List<InspicaDocList>>> sections = DataListResultAdvanceSearch.getAllData();
		// Sections come out in the order of Shared.inspicas, each with its own group's documents
		// as the second element.
		assertEquals(food.pois, sections.get(0).second);
		assertEquals(it.pois, sections.get(1).second);
	}

	@Test
	public void savedSessionReadsBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Shared.FACEBOOK_SESSION = new Session.Builder(context).setApplicationId("1").build();
		// The session is stored in the preferences named Shared.SHARED_KEY, under
		// FACEBOOK_SESSION_KEY. It is saved as Base64 text of the Java-serialized Session.
		Shared.save(context);
		String saved = context.getSharedPreferences(Shared.SHARED_KEY, Context.MODE_PRIVATE).getString(Shared.FACEBOOK_SESSION_KEY, "");
		// Reverses the stored form: Base64.DEFAULT decoding, then ObjectInputStream, which must
		// yield a Session again.
		Object back = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT))).readObject();
		assertTrue(back instanceof Session);
	}

	/**
	 * Builds a group with the given id and value. It holds one InspicaDocList whose name repeats
	 * the group's value.
	 */
	private static Inspica group(int id, String name) {
		Inspica group = new Inspica();
		group.groupID = id;
		group.groupValue = name;
		InspicaDocList doc = new InspicaDocList();
		doc.name = name;
		group.pois = new ArrayList<InspicaDocList>(Arrays.asList(doc));
		return group;
	}
}
