/*
 * Reverse-geocodes a coordinate through the Google geocoding XML service in the background and
 * reports one address string. doInBackground fetches the response body and pulls the status and
 * the first formatted_address out of it with a DOM parser. It maps each failure to a fixed
 * message, then hands the string to the listener and also returns it as the task result.
 */
package com.torrovan.groupmap.service;

import android.os.AsyncTask;
import android.util.Log;

import com.torrovan.groupmap.share.Shared;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GoogleRequestTask extends AsyncTask<Object, Void, String> {

	private GoogleRequestListener listener;
	private double lat;
	private double lon;

	private final static String TAG = "GoogleRequestTask";

	@Override
	protected String doInBackground(Object... params) {

		// Callers must pass the listener, then latitude and longitude as boxed Double values in
		// that order; other types fail these casts.
		listener = (GoogleRequestListener) params[0];
		lat = (Double) params[1];
		lon = (Double) params[2];

		// The language parameter is the locale's toString form, such as en_US, so the address
		// comes back in the device's current language.
		String url = "http://maps.googleapis.com/maps/api/geocode/xml?latlng=" + lat + "," + lon + "&sensor=true&language="+Shared.INFRADAR.getResources().getConfiguration().locale;

		Log.d(TAG, "Request Address: " + url);

		String line;
		BufferedReader rd = null;
		String result = "";

		// Any network failure leaves result empty; parsing an empty string then throws and yields
		// "Cannot request address".
		// Create a new HttpClient and GET request; its connections are released in the finally below
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer buffer = new StringBuffer("");

			String NL = System.getProperty("line.separator");

			// readLine strips line endings, so each line is rejoined with the platform separator.
			while ((line = rd.readLine()) != null) {
				buffer.append(line + NL);
			}

			rd.close();
			result = buffer.toString();

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			httpclient.getConnectionManager().shutdown();
		}

		String finalResult = "";
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Reject DTDs where the parser supports it, so no external entities are resolved
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new ByteArrayInputStream(result.getBytes()));
			doc.getDocumentElement().normalize();
			NodeList nl = doc.getElementsByTagName("status");

			// Only the first status element is read; if it is absent, statusElement is null and
			// the NullPointerException on the next line falls into the catch below.
			Element statusElement = (Element) nl.item(0);
			nl = statusElement.getChildNodes();
			String statusValue = nl.item(0).getNodeValue();
			System.out.println("[Debug] Result: Status " + statusValue);
			// Only status OK yields an address, taken as the text of the first formatted_address
			// inside the first result element; any other status gives the fixed error text.
			if (statusValue.equals("OK")) {
				nl = doc.getElementsByTagName("result");

				Element resultElement = (Element) nl.item(0);

				nl = resultElement.getElementsByTagName("formatted_address");

				Element addressElement = (Element) nl.item(0);

				nl = addressElement.getChildNodes();
				finalResult = nl.item(0).getNodeValue();
			} else {
				System.out.println("[Debug] Error: " + statusValue);
				finalResult = "Request address error";

			}
		} catch (Exception e) {
			System.out.println("[Debug] ERROR !!: " + e.getMessage());
			finalResult = "Cannot request address";
		}
		System.out.println("[Debug] Result Address: " + finalResult);
		// The listener runs here on the worker thread, not the UI thread, before the task
		// completes.
		listener.onResponse(finalResult);
		return finalResult;
	}

	protected void onPostExecute(Long result) {
	}

	protected void onProgressUpdate(Integer... progress) {
	}
}
