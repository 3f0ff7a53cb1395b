/*
 * Runs one web-service request per task execution off the UI thread and hands the parsed result to
 * a registered listener. doInBackground takes a ServiceParams, plus an optional image byte array
 * for image-saving service types. It chooses a URL by service type and sends it through HttpUtils
 * or a multipart Facebook post. The raw text then goes to InfradarParser and on to the listener.
 * The fields serviceParams and imageData are filled in doInBackground and read by the helper
 * methods, so those helpers depend on doInBackground having run first on the same instance.
 */
package com.torrovan.groupmap.service;

import android.os.AsyncTask;

import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.util.HttpUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * Receives Object arguments and yields the raw response text as the task result.
 */
public class InfradarServiceFactory extends AsyncTask<Object, Void, String> {
	
	/**
	 * The query prefix ends in WHERE, so generateUrlFacebookCountService only has to append
	 * key='value' conditions.
	 */
	public final static String FACEBOOK_COUNT_SERVICE = "https://graph.facebook.com/fql?q=SELECT%20url,%20normalized_url,%20share_count,%20like_count,%20comment_count,%20total_count,commentsbox_count,%20comments_fbid,%20click_count%20FROM%20link_stat%20WHERE%20";
	public final static String FACEBOOK_REQ_SERVICE = "https://graph.facebook.com/";
	public final static String TWEET_COUNT_SERVICE = "http://urls.api.twitter.com/1/urls/count.json";
	public final static String URL_MOBILE_SETTING = "http://www.service-host.example/mobilesetting.txt";
	/**
	 * Not final, so the base address can be reassigned at runtime before generateUrlService reads
	 * it.
	 */
	public static String WEB_SERVICE = "http://test.service-host.example";
	
	private ServiceParams serviceParams;
	private InfradarServiceListener listener;
	/**
	 * Set only for SAVE_POIPOINT, SAVE_REVIEW_POINT and SET_PERSONAL_INFO when a second argument
	 * is passed; read by doPostRequest and postFile.
	 */
	private byte[] imageData;
	
	/**
	 * Parameter keys that postFacebookLike and generateUrlFacebookUserReqService look for in the
	 * service params.
	 */
	private final String accessToken = "access_token";
	private final String object = "object";
	
	
	
	public void setOnServiceListener(InfradarServiceListener listener) {
		this.listener = listener;
	}
	
	protected void onProgressUpdate(Integer... progress) {
		if(listener != null)
			listener.onProgressUpdate(progress);
        
    }

    protected void onPostExecute(Long result) {
    }
	
	@Override
	protected String doInBackground(Object... params) {
		// params[0] must be a ServiceParams; anything else throws here, before any request is
		// made.
		serviceParams = (ServiceParams) params[0];
		if((serviceParams.getServiceType() == Service.SAVE_POIPOINT || 
				serviceParams.getServiceType() == Service.SAVE_REVIEW_POINT || 
				serviceParams.getServiceType() == Service.SET_PERSONAL_INFO) && 
				params.length > 1)
			imageData = (byte[]) params[1];
		// Twitter, Facebook count and Facebook user URLs are built from the params, a like goes to
		// the bare Graph base, and every other type takes its URL from ServiceParams.
		String url = null;
		if(serviceParams.getServiceType() == Service.GET_TWEET_COUNT)
			url = generateUrlTweetCountService();
		else if(serviceParams.getServiceType() == Service.GET_FACEBOOK_LIKE_COUNT)
			url = generateUrlFacebookCountService();
		else if(serviceParams.getServiceType() == Service.REQUEST_FACEBOOK_LIKE)
			url = FACEBOOK_REQ_SERVICE;
		else if(serviceParams.getServiceType() == Service.REQUEST_FACEBOOK_USER_DATA)
			url = generateUrlFacebookUserReqService();
		else
			url = serviceParams.getUrlFromServiceType();
		// Starts empty, so a request that throws leaves "" to be parsed below.
		String response = "";
		try {
    		// Likes are posted as multipart, mobile settings use the simple fetch without params,
    		// and all remaining types send the params through HttpUtils.getHttpUtils.
    		if(serviceParams.getServiceType() == Service.REQUEST_FACEBOOK_LIKE)
    			response = postFacebookLike(url);
    		else if(serviceParams.getServiceType() == Service.GET_MOBILE_SETTING)
    			response = HttpUtils.getHttpUtilsSimple(url);
    		else
    			response = HttpUtils.getHttpUtils(url, serviceParams.getParams());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed request still reaches the listener, through the parser's error path.
		try {
    		// The listener is notified here, inside doInBackground, so onProcessFinish runs on the
    		// background thread, not the UI thread.
    		doResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	@SuppressWarnings("unused")
	private String doGetRequest(String url) {
		System.out.println("[DEBUG] InfradarServiceFactory : do GET Request URL = "+url);
		String requestResult = "";
		HttpURLConnection connection = null;
		BufferedReader in = null;
		
		try {
			URL myURL = new URL(url);
			connection = (HttpURLConnection) myURL.openConnection();
			// Only a 30-second connect timeout is set; reads have no timeout here.
			connection.setConnectTimeout(30000);
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// Every line read gets the platform separator appended, so the result always ends with
			// one when any line was read.
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			requestResult = sb.toString();
			
			// Keep the connection in the shared state
			Shared.connection = connection;
		} catch (SocketException e) {
			e.printStackTrace();
			connection.disconnect();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			connection.disconnect();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					connection.disconnect();
				}
			}
		}
		return requestResult;
	}
	
	/**
	 * Parses the text according to the current service type and passes the Response to the
	 * listener, if one is set.
	 */
	private void doResponse(String res) {
		System.out.println("[DEBUG] InfradarServiceFactory : Response => "+res);
		Response resp = InfradarParser.parseResponse(serviceParams.getServiceType(), res);
		
		System.out.println("[DEBUG] InfradarServiceFactory : Call listener process => "+(listener != null ? listener.getClass().toString() : null));
		if(listener != null)
			listener.onProcessFinish(resp);
	}
	
	@SuppressWarnings("unused")
	public String doPostRequest(String url) {
		String requestResult = "";
		BufferedReader in = null;
		
		try {
			
			URL myURL = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) myURL.openConnection();
			
			// The boundary is dashes plus the current time in milliseconds, which makes it
			// unlikely to occur inside the image bytes.
			String boundary = "------------------" + System.currentTimeMillis();
			
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			String newLine = "\r\n";
			
			String contDisp = "";
			String contEnc = "Content-Transfer-Encoding: binary";
			String type = "Content-Type:image/jpg";
			// The body begins with a CRLF before the first boundary line.
			out.write(newLine.getBytes());
			out.write("--".getBytes());
			out.write(boundary.getBytes());
			out.write(newLine.getBytes());
			// The server field name is "img" for review points and "file" for every other type.
			if(serviceParams.getServiceType() == Service.SAVE_REVIEW_POINT)
				contDisp = "Content-Disposition:form-data; name=\"img\";filename=\"Image.jpg\"";
			else
				contDisp = "Content-Disposition:form-data; name=\"file\";filename=\"Image.jpg\"";
	        out.write(contDisp.getBytes());
	        out.write(newLine.getBytes());
	        out.write(type.getBytes());
	        out.write(newLine.getBytes());
	        out.write(contEnc.getBytes()); 
	        out.write(newLine.getBytes());
	        // The blank line ends the part headers; the raw image bytes follow directly.
	        out.write(newLine.getBytes());
	        out.write(imageData);
	        out.write(newLine.getBytes());
			
	        // The closing delimiter is the boundary wrapped as --boundary--.
	        out.write("--".getBytes());
	        out.write(boundary.getBytes());
	        out.write("--".getBytes());
	        out.write(newLine.getBytes());
			
			// The declared length is the whole body: boundaries, part headers and the image.
			connection.setRequestProperty("Content-Length", String.valueOf(out.size()));
			// Opening the output stream sends the request, so all headers must be set before this
			// call.
			OutputStream o = connection.getOutputStream();
			o.write(out.toByteArray());
	        
			out.flush();
			out.close();
			o.flush();
			o.close();
			
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			requestResult = sb.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestResult;
	}
	
	@Override
	protected void onCancelled() {
		System.out.println("[DEBUG] InfradarServiceFactory is cancel");
		super.onCancelled();
	}
	
	
	/**
	 * Sends imageData as a single "file" part through Apache HttpClient. It returns the body text,
	 * or null when there is no entity or an exception occurs. Each call creates its own client and
	 * shuts it down in finally.
	 */
	public String postFile(String url) {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(
        		CoreProtocolPNames.PROTOCOL_VERSION,
        		HttpVersion.HTTP_1_1);
        
        HttpPost httppost = new HttpPost(url);
        
        MultipartEntity mpEntity = new MultipartEntity();
        ContentBody cbFile = new ByteArrayBody(imageData, "image.jpg");
        mpEntity.addPart("file", cbFile);


        httppost.setEntity(mpEntity);
        try {
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity resEntity = response.getEntity();
	        if (resEntity == null) {
	        	return null;
	        }
	        return EntityUtils.toString(resEntity);
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
		} finally {
        	httpclient.getConnectionManager().shutdown();
        }
        return null;
	}
	
	/**
	 * Sorts the params by key: access_token gives the token, object gives the optional object
	 * value, and any other key's value becomes the path appended to url. With several other keys,
	 * the last one in HashMap iteration order wins.
	 */
	public String postFacebookLike(String url) {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(
        		CoreProtocolPNames.PROTOCOL_VERSION,
        		HttpVersion.HTTP_1_1);
        String reqPath = null;
        String userAccessToken = null;
        String poiSocial = null;
        HashMap<String, String> params = serviceParams.getParams();
        Object[] keys = params.keySet().toArray();
        for(Object key : keys) {
        	if(key.equals(accessToken))
    			userAccessToken = params.get(key);
        	else if(key.equals(object))
        		poiSocial = params.get(key);
        	else
        		reqPath = params.get(key);
        }
        
        HttpPost httppost = new HttpPost(url+reqPath);
        
        MultipartEntity mpEntity = new MultipartEntity();
        try {
	        // The access token is always sent as a form part; the object part is added only when
	        // that key was present.
	        mpEntity.addPart(accessToken, new StringBody(userAccessToken));
	        if(poiSocial != null)
	        	mpEntity.addPart(object, new StringBody(poiSocial));
	        
        } catch (UnsupportedEncodingException e1) {
        	e1.printStackTrace();
        }
        
        // Same response handling as postFile: body text, null for no entity or a failure, and the
        // client is shut down either way.
        httppost.setEntity(mpEntity);
        try {
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity resEntity = response.getEntity();
	        if (resEntity == null) {
	        	return null;
	        }
	        return EntityUtils.toString(resEntity);
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
		} finally {
        	httpclient.getConnectionManager().shutdown();
        }
        return null;
	}
	
	/**
	 * Builds WEB_SERVICE?key=value&… with values URL-encoded and keys left as they are; for
	 * example, {a:"x y"} gives "…?a=x+y".
	 */
	private String generateUrlService() {
		StringBuffer buffer = new StringBuffer(WEB_SERVICE);
		buffer.append("?");
		HashMap<String, String> params = serviceParams.getParams();
		Object[] keys = params.keySet().toArray();
		for(Object key : keys) {
			buffer.append(key);
			buffer.append("=");
			buffer.append(URLEncoder.encode(params.get(key)));
			buffer.append("&");
		}
		String webString = buffer.toString();
		// Drops the trailing "&"; with no params it drops the "?" instead, leaving the bare base
		// URL.
		webString = webString.substring(0, webString.length()-1);
		return webString;
	}
	
	/**
	 * Same scheme as generateUrlService, but based on the tweet count endpoint.
	 */
	private String generateUrlTweetCountService() {
		StringBuffer buffer = new StringBuffer(TWEET_COUNT_SERVICE);
		buffer.append("?");
		HashMap<String, String> params = serviceParams.getParams();
		Object[] keys = params.keySet().toArray();
		for(Object key : keys) {
			buffer.append(key);
			buffer.append("=");
			buffer.append(URLEncoder.encode(params.get(key)));
			buffer.append("&");
		}
		String url = buffer.toString();
		url = url.substring(0, url.length()-1);
		return url;
	}
	
	private String generateUrlFacebookCountService() {
		StringBuffer buffer = new StringBuffer(FACEBOOK_COUNT_SERVICE);
		HashMap<String, String> params = serviceParams.getParams();
		Object[] keys = params.keySet().toArray();
		for(Object key : keys) {
			buffer.append(key);
			buffer.append("='");
			buffer.append(URLEncoder.encode(params.get(key)));
			buffer.append("'");
		}
		return buffer.toString();
	}
	
	/**
	 * Only the access_token param is used, appended unencoded along with format=json; without that
	 * key the URL is the bare /me address.
	 */
	private String generateUrlFacebookUserReqService() {
		StringBuffer buffer = new StringBuffer("https://graph.facebook.com/me");
		HashMap<String, String> params = serviceParams.getParams();
		Object[] keys = params.keySet().toArray();
		for(Object key : keys) {
			if(key.equals(accessToken)) {
				buffer.append("?");
	 			buffer.append(key);
	 			buffer.append("=");
	 			buffer.append(params.get(key));
	 			buffer.append("&");
	 			buffer.append("format=json");
			}
		}
		String url = buffer.toString();
		System.out.println("[SERVICE REQ] Facebook User Data");
		return url;
	}
	
}
