/*
 * Sends form POST and plain GET requests through HttpURLConnection and returns the response body
 * as one string, with line breaks removed. Any exception is caught, so callers get an empty or
 * partly read string instead of an error. The POST path shares state with Shared: in the two
 * Inspica search modes it disconnects the previous Inspica connection and stores the new one in
 * Shared.inspicaConnection; otherwise it stores the connection in Shared.connection. A "json"
 * parameter becomes the URL-encoded request body, and every other parameter is sent as a request
 * header. The offline readers load a fixed JSON file from the LBIS folder on external storage.
 */
package com.torrovan.util;

import android.graphics.BitmapFactory;
import android.os.Environment;

import com.torrovan.groupmap.share.Shared;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BufferedHttpEntity;

public class HttpUtils {

	/**
	 * Only the connect timeout is set from this value.
	 */
	private static final int HTTP_TIMEOUT = 30 * 1000;

	/**
	 * Static and shared by every caller of both request methods until useTimeout(boolean) changes
	 * it.
	 */
	private static boolean useTimeout = true;

	public static void disconnect(HttpURLConnection con) {
		if(con != null){
			con.disconnect();
		}
	}

	public static void useTimeout(boolean flag) {
		useTimeout = flag;
	}

	/**
	 * HttpURLConnection의 POST로 응답수신
	 */
	public static String getHttpUtils(String url, HashMap<String, String> requestMap) {
		// Never throws: on failure it returns whatever was read before the exception.
		System.out.println("[DEBUG] HttpUtils.getHttpUtils >> URL : " + url);
		StringBuilder result = new StringBuilder();

		try {
			// Stays empty unless a "json" key is present, in which case the request body is zero
			// bytes.
			String jsMsg = "";
			
			URL myURL = new URL(url);
			
			/* Inspica 경우 이전 Inspica 연결을 끊는다 */
			if (Shared.searchInspicaMode == Shared.SearchMode.INSPICA_POINT ||
			Shared.searchInspicaMode == Shared.SearchMode.INSPICA_MALL) {
				// disconnect ignores null, so the first Inspica request passes safely.
				disconnect(Shared.inspicaConnection);
			}

			HttpURLConnection urlConn;
			urlConn = (HttpURLConnection) myURL.openConnection();
			urlConn.setDoInput(true);
			// Enabling output makes HttpURLConnection send the request as POST.
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			/* 연결 타임아웃 설정 */
			if (useTimeout) {urlConn.setConnectTimeout(HTTP_TIMEOUT);}

			/* 파라미터 구현 */
			if (requestMap != null && !requestMap.isEmpty()) {
				// HashMap order is unspecified; if several keys match "json" ignoring case, the
				// last one iterated wins.
				Iterator<Map.Entry<String, String>> iteratorKey = requestMap.entrySet().iterator();
				while (iteratorKey.hasNext()) {
					Map.Entry<String, String> entry = iteratorKey.next();
					String value = entry.getValue();
					/* JSONArray 형식의 파라미터 일경우 */
					if (entry.getKey().equalsIgnoreCase("json")) {
						jsMsg = "json=" + URLEncoder.encode(value);						
						// URL-encoded text is ASCII, so its char count equals the byte count
						// written below.
						urlConn.setRequestProperty("Content-Length", String.valueOf(jsMsg.length()));
						System.out.println("[DEBUG] HttpUtils.getHttpUtils >> Connection Params : " + entry.getKey() + " |  " + entry.getValue());
					} 
					/* 일반 파라미터 형식 */
					else {
						// These entries go out as headers with an encoded name and value, not in
						// the body.
						urlConn.setRequestProperty(URLEncoder.encode(entry.getKey()),
						URLEncoder.encode(value));
						System.out.println("[DEBUG] HttpUtils.getHttpUtils >> Connection Params : " + entry.getKey() + " |  " + entry.getValue());
					}
				}
			}

			/* URL 접속 */
			Shared.connection = null; // a failed connect must not leave the last request's status for InfradarParser.responseError
			urlConn.connect();

			if (Shared.searchInspicaMode == Shared.SearchMode.INSPICA_POINT ||
				Shared.searchInspicaMode == Shared.SearchMode.INSPICA_MALL) {
				// Stored so that the next Inspica request can disconnect it.
				Shared.inspicaConnection = urlConn;
			} else {
				Shared.connection = urlConn;
			}

			DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
			ByteArrayInputStream bais = null;

			try {
				bais = new ByteArrayInputStream(jsMsg.getBytes());
			} catch (Exception e) {e.printStackTrace();}
			if (bais != null) {
				// The buffer is sized once to min(length, 8192), so a 10000-byte body is written
				// as 8192 then 1808; for an empty body the loop never runs.
				int bytesAvailable = bais.available();
				int maxBufferSize = 8192;
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);

				byte[] buffer = new byte[bufferSize];
				int bytesRead = bais.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {

					dos.write(buffer, 0, bufferSize);

					bytesAvailable = bais.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = bais.read(buffer, 0, bufferSize);
				}
				dos.flush();
				bais.close();
				Thread.sleep(50);
			}

			dos.close();

			/* Stream 읽기 */
			InputStream in = urlConn.getInputStream();
			// readLine drops line terminators, so a multi-line response is joined without
			// separators.
			BufferedReader bfr = new BufferedReader(new InputStreamReader(in));
			String line;

			/* 문자열 인식 */
			while ((line = bfr.readLine()) != null) {result.append(line);}
			
			/* IO Buffer 해제 */
			in.close();
			bfr.close();

		} catch (Exception e) {
			System.out.println("[DEBUG] Disconnected");
			// Called on any failure during connect, write or read.
			Shared.dismissECProgress();
			e.printStackTrace();
		}

		System.out.println("[DEBUG] Response : " + result.toString());

		return result.toString();
	}

	/**
	 * Returns the lines joined without newlines, or the text read so far if reading fails.
	 */
	private static String processEntity(HttpEntity response) {
		String str = "";
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getContent()));
			String line;
			while ((line = br.readLine()) != null) {
				str += line;
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	private static void processBitmapEntity(HttpEntity entity) {
		try {
			// Buffering gives decodeStream a repeatable in-memory copy of the content.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			BitmapFactory.decodeStream(bufHttpEntity.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String GetOfflineData(String url, HashMap<String, String> requestMap) {
		// Returns the offline file contents whatever url and requestMap hold.
		return GetOfflineDataformFile();

	}

	public static String GetOfflineDataformFile() {
		
		String data = "";
		System.gc();
		/* 저장창 지정 */
		File sd = new File(Environment.getExternalStorageDirectory(), "LBIS");
		// Resolves to LBIS/DATAOFFLINEJSON.json under the external storage directory.
		File f = new File(sd, "DATAOFFLINEJSON.json");
		f.getAbsolutePath();
		
		try {
			/* 파일을 InputStream으로 읽기 */
			FileInputStream fInputStream = new FileInputStream(f);

			/* 파일리더 버퍼 */
			byte[] buffer = new byte[1024];

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			
			while(true) {
				// Reads 1024 bytes at a time until read returns -1.
				int content = fInputStream.read(buffer);
				if(content > -1) { bout.write(buffer, 0, content); }
				else { break;}
			}

			fInputStream.close();

			/* 완료일경우 content 스트링변수로 변환 */
			bout.flush();
			byte[] output = bout.toByteArray();
			System.out.println("[DEBUG] Byte Array Data Size : " + bout.size());
			// Decoded with the platform default charset; a missing file leaves data as "".
			data = new String(output);
			
		} catch (Exception e) {
			System.out.println("[DEBUG] Offline Data To String >>"  + e.getMessage());
		}
		return data;
	}
	
	public static String GetOfflineDataformFile2() {
		
		String results = "";
		
		/* 저장창 지정 */
		File sd = new File(
		Environment.getExternalStorageDirectory(), "LBIS");
		File f = new File(sd, "DATAOFFLINEJSON.json");
		
		String path = f.getAbsolutePath();
		System.out.println("[DEBUG] OFFLINE path>>" + path);
		
		try {
			/* 파일 읽기 */
			BufferedReader reader = new BufferedReader(new InputStreamReader(
			new FileInputStream(path), "UTF8"));
			String line = reader.readLine();
			
			/* stream 라인 이어붙이기 */
			while (line != null) {
				results += line;
				line = reader.readLine();
			}
			
			/* 파일리더 해제 */
			reader.close();
			
		} catch (Exception e) {System.out.println("[DEBUG] Offline Data To String >>" + e.getMessage());}
		System.out.println("[DEBUG] OFFLINE data to String Complete");
		
		/* 최종 스트링 결과값 반환 */
		return results;

	}


	/**
	 * HttpURLConnection의 GET으로 응답수신
	 */
	public static String getHttpUtilsSimple(String url) {
		System.out.println("[DEBUG] HttpUtils.getHttpUtils >> URL : " + url);
		StringBuilder result = new StringBuilder();

		try {
			URL myURL = new URL(url);
			HttpURLConnection urlConn;
			urlConn = (HttpURLConnection) myURL.openConnection();
			// GET with no body and no extra headers.
			urlConn.setRequestMethod("GET");
			urlConn.setUseCaches(false);
			if (useTimeout) {urlConn.setConnectTimeout(HTTP_TIMEOUT);}

			/* URL 접속 */
			urlConn.connect();

			/* Stream 읽기 */
			InputStream in = urlConn.getInputStream();
			BufferedReader bfr = new BufferedReader(new InputStreamReader(in));
			String line;

			/* 문자열 인식 */
			while ((line = bfr.readLine()) != null) {result.append(line);}
			
			/* IO Buffer 해제 */
			in.close();
			bfr.close();

		} catch (Exception e) {
			// Unlike the POST version, it leaves Shared's connections and progress state
			// untouched.
			System.out.println("[DEBUG] Disconnected");
			e.printStackTrace();
		}

		System.out.println("[DEBUG] Response : " + result.toString());

		return result.toString();
	}

	
}
