/*
 * Exercises the web-service request layer with three separate checks: ServiceParams.getTimeString
 * formatting a date, InfradarParser turning a mall-search reply into an InspicaMallResponse, and
 * InfradarServiceFactory passing a failed request to its listener. The last test changes the
 * static fields Shared.INFRADAR and InfradarServiceFactory.WEB_SERVICE. It restores WEB_SERVICE in
 * a finally block so that later tests use the usual address.
 */
package com.torrovan.groupmap.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torrovan.groupmap.InfradarActivity;
import com.torrovan.groupmap.service.response.InspicaMallResponse;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.Shared;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Requests to the web service: their parameters, the parsed replies, and what the listener hears. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {

	@Test
	public void afternoonTimeKeepsItsHour() {
		// GregorianCalendar months count from zero, so 2 is March. Hour 13 must come out as "13",
		// not "01", in the year-month-day-hour-minute-second string 20210303130509.
		assertEquals("20210303130509", ServiceParams.getTimeString(new GregorianCalendar(2021, 2, 3, 13, 5, 9).getTime()));
	}

	@Test
	public void mallSearchReadsPaddedIds() {
		// The reply has unquoted keys and single-quoted values. DataID ' 34 ' has spaces on both
		// sides, and the assertion expects it to be read as the int 34 anyway.
		String reply = "{SUCCESS:true,DATA:[{GroupValue:'Mall',NumFound:1,GroupID:'3',DocList:[{POIID:' 12 ',DataID:' 34 ',"
				+ "Lat:'13.7',Long:'100.5',Name:'Shop',PoiType:'P',CategoryID:'1',CategoryName:'Food',GroupMapID:'97',"
				+ "GroupMapName:'G',MainGMID:'1',MainGMName:'M',SubGMID:'2',SubGMName:'S'}]}]}";
		InspicaMallResponse mall = (InspicaMallResponse) InfradarParser.parseResponse(Service.SEARCH_INSPICA_MALL, reply);
		assertEquals(34, mall.inspicas.get(0).pois.get(0).dataId);
	}

	@Test
	public void failedRequestReachesTheListener() {
		// The activity is only constructed, with no lifecycle calls, and put into the static
		// Shared.INFRADAR.
		Shared.INFRADAR = Robolectric.buildActivity(InfradarActivity.class).get();
		final List<Response> heard = new ArrayList<Response>();
		InfradarServiceFactory factory = new InfradarServiceFactory();
		factory.setOnServiceListener(new InfradarServiceListener() {
			public void onProcessFinish(Response response) {
				heard.add(response);
			}

			public void onProgressUpdate(Integer... progress) {
			}
		});
		String service = InfradarServiceFactory.WEB_SERVICE;
		// Nothing normally listens on port 1 of the loopback address, so the connection fails. The
		// original address is saved in the line above and put back in the finally block.
		InfradarServiceFactory.WEB_SERVICE = "http://127.0.0.1:1";
		try {
			// doInBackground is called directly on the test thread. The assertions below show that
			// the listener is told within this call, exactly once, with success false.
			factory.doInBackground(new ServiceParams(Service.SEARCH_POI_POINTS, new HashMap<String, String>()));
		} finally {
			InfradarServiceFactory.WEB_SERVICE = service;
		}
		assertEquals(1, heard.size());
		assertFalse(heard.get(0).success);
	}
}
