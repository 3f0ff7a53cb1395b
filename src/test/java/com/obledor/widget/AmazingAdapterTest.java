/*
 * Builds SectionComposerAdvanceSearchAdapter over sections placed in
 * Shared.searchResultAdvanceComposer. It checks the mapping between flat positions and sections,
 * which rows show a header with the section title, and the pinned-header state at each position.
 * With sections of 3 and 2 rows, positions 0 to 2 belong to S0 and positions 3 to 4 to S1.
 */
package com.obledor.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrovan.groupmap.adapter.SectionComposerAdvanceSearchAdapter;
import com.torrovan.groupmap.service.model.InspicaDocList;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Keyword search results in sections: section headers and the pinned header's state. */
@RunWith(RobolectricTestRunner.class)
public class AmazingAdapterTest {

	/** Sections "S0", "S1", ... of the given sizes. */
	private static SectionComposerAdvanceSearchAdapter adapter(int... sizes) {
		List<Pair<String, List<InspicaDocList>>> all = new ArrayList<>();
		for (int s = 0; s < sizes.length; s++) {
			List<InspicaDocList> items = new ArrayList<>();
			for (int i = 0; i < sizes[s]; i++) {
				InspicaDocList item = new InspicaDocList();
				// Ids of the form s*10+i keep rows of different sections apart; for example,
				// section 1's second row is id 11, named "poi 11".
				item.id = s * 10 + i;
				item.name = "poi " + item.id;
				items.add(item);
			}
			all.add(new Pair<>("S" + s, items));
		}
		// The adapter reads its sections from this static and not from the empty list given to its
		// constructor, so the static is filled first.
		Shared.searchResultAdvanceComposer = all;
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		AmazingListView list = new AmazingListView(act, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return new SectionComposerAdvanceSearchAdapter(act, list, new ArrayList<InspicaDocList>());
	}

	@Test
	public void headerShowsOnEachSectionsFirstRow() {
		SectionComposerAdvanceSearchAdapter adapter = adapter(3, 2);
		assertEquals(1, adapter.getSectionForPosition(3));
		assertEquals(3, adapter.getPositionForSection(1));
		for (int p = 0; p < adapter.getCount(); p++) {
			// A null convertView makes the adapter inflate each row anew instead of reusing one.
			View row = adapter.getView(p, null, null);
			boolean first = p == 0 || p == 3;
			assertEquals("row " + p, first ? View.VISIBLE : View.GONE, row.findViewById(R.id.header).getVisibility());
			if (first) {
				assertEquals(p == 0 ? "S0" : "S1", ((TextView) row.findViewById(R.id.headerText)).getText().toString());
			}
		}
	}

	@Test
	public void pinnedHeaderIsPushedUpByTheNextSection() {
		SectionComposerAdvanceSearchAdapter adapter = adapter(3, 2);
		assertEquals(AmazingAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(0));
		// Position 2 is the last row of S0, right above the header of S1, so the pinned S0 header
		// is being pushed up.
		assertEquals(AmazingAdapter.PINNED_HEADER_PUSHED_UP, adapter.getPinnedHeaderState(2));
		assertEquals(AmazingAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(3));
		// The last section's last row has no next header.
		assertEquals(AmazingAdapter.PINNED_HEADER_VISIBLE, adapter.getPinnedHeaderState(4));
		// With no sections at all, the pinned header is gone even at position 0.
		assertEquals(AmazingAdapter.PINNED_HEADER_GONE, adapter().getPinnedHeaderState(0));
	}
}
