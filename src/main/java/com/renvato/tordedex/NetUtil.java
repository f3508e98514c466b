/*
 * Sends a request body to a URL and returns the whole response as one string, with two wrappers
 * that parse that string as JSON. loadUrl writes rawdata as the body, which makes
 * HttpURLConnection send a POST, then reads the reply line by line. The wrappers return null when
 * the text is not valid JSON, while connection and I/O errors still propagate to the caller as
 * exceptions.
 */
package com.renvato.tordedex;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {

	/**
	 * Callers must check for null, because a reply that is not a JSON array is logged and turned
	 * into null instead of an exception.
	 */
	public static JSONArray getJsonArrayFromUrl(String _url, String rawdata) throws Exception {
		String content = loadUrl(_url, rawdata);
		try {
			return new JSONArray(content);
		} catch (JSONException jex) {
			jex.printStackTrace();
		}
		return null;
	}


	public static JSONObject getJsonFromUrl(String _url, String rawdata) throws Exception {
		String content = loadUrl(_url, rawdata);
		try {
			return new JSONObject(content);
		} catch (JSONException jex) {
			jex.printStackTrace();
		}
		return null;
	}


	public static String loadUrl(String _url, String rawdata) throws Exception {
		System.out.println("loadUrl==>_url="+_url+"; rawData="+rawdata);
        // A null body becomes empty, so the output stream is always opened and written.
        if (rawdata==null) rawdata="";
		URLConnection connection = (HttpURLConnection) new URL(_url).openConnection();
		try {
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			connection.setRequestProperty("Charset", "utf-8");

				try {
				DataOutputStream dos=new DataOutputStream(connection.getOutputStream());
				// writeBytes sends one byte per char, the low eight bits, whatever the Charset
				// header says.
				dos.writeBytes(rawdata);
				dos.flush();
				dos.close();

				InputStreamReader in = new InputStreamReader(connection.getInputStream());
				BufferedReader reader = new BufferedReader(in);
				StringBuffer strBuffer = new StringBuffer();
				String line = null;
				// readLine drops line terminators and lines are joined with no separator, so a
				// multi-line reply arrives as one line.
				while ((line = reader.readLine()) != null) {
					strBuffer.append(line);
				}

				String result = strBuffer.toString();

				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("loadUrl==>result="+result);
				return result;
			} catch (Exception ex) {
				throw ex;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	// 小端字节序转 int
	private static int getInt(byte[] src) {
		// Assembles a little-endian value, shifting byte i left by 8*i: {0x01, 0x02} gives 0x0201
		// = 513. A null array yields -1.
		if (src == null)
			return -1;
		int value = 0;
		for (int i = 0; i < src.length; i++) {
			value += (src[i] & 0x000000FF) << (i * 8);
		}
		return value;
	}
}
