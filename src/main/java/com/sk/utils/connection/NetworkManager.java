/*
 * Static helpers that send form-encoded POST requests and return the response body, or an empty
 * string on failure. The string variant appends credentials, language and a request id to a
 * caller-built body. The map variants fill in login fields from ApplicationData, using short keys
 * in connect and named keys in connectApi, and pass the map to performPost, which encodes it,
 * sends it and reads the body only on HTTP 200. Both map variants write into the caller's map, so
 * the added entries remain there after the call.
 */
package com.sk.utils.connection;

import android.util.Log;

import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class NetworkManager {
	private static final String TAG = "NetworkManager";

	public static String connect(String uri, String inputParams) {
		HttpURLConnection urlConnection = null;
		StringBuffer result = new StringBuffer();

		try {
			URL url = new URL(uri);
            StringBuffer inputParamsB = new StringBuffer();
            inputParamsB.append(inputParams);
            
            Log.d(TAG, "inputParams.indexOf(user=)" + inputParams.indexOf("user="));
            // Stored credentials are added only when the body contains no user= substring;
            // language and request id are always appended.
            if(inputParams.indexOf("user=") == -1) {
	            inputParamsB.append("&user=" + URLEncoder.encode(ApplicationData.getInstance().getUsername(), "UTF-8"));
	            inputParamsB.append("&pass=" + URLEncoder.encode(ApplicationData.getInstance().getPassword(), "UTF-8"));
            }
            inputParamsB.append("&lang=" + ApplicationData.getInstance().getLanguage());
            
            inputParamsB.append("&reqid=0123456789AF");
            
            Log.d(TAG, "Connect to " + uri);
			urlConnection = (HttpURLConnection) url.openConnection();
			
			//Indicate that there is a request body
			urlConnection.setDoOutput(true);
			//POST request instead of default GET
			urlConnection.setRequestMethod("POST");
			//Set fixed content length
			urlConnection.setFixedLengthStreamingMode(inputParamsB.toString().getBytes().length);
			//Add header indicating form data is in the body
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
			//Send request
			OutputStream outStream=new BufferedOutputStream(urlConnection.getOutputStream());
			outStream.write(inputParamsB.toString().getBytes());
			outStream.flush();
			outStream.close();
			//Get Response
			InputStreamReader inStream = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
			int readByte = 0;
			while( (readByte = inStream.read()) > -1) {
				result.append((char)readByte);  
			}
			Log.d(TAG, "result.toString() : " + result.toString());
			inStream.close();
			
		}
		catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage(), e);
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			e.printStackTrace();
			// Any failure other than an encoding error discards partial output.
			result.setLength(0);
		} 
		finally {
			if (urlConnection != null) urlConnection.disconnect();
		}
		
		Log.d(TAG, "Result : " + result.toString());

		return result.toString();
	}
	
    public static String connect(String urlParam, Map<String, String> inputParamMap) {
    	Log.d(TAG, "urlParam = " + urlParam);
    	String result;
    	
    	try {
    		// A null map becomes an insertion-ordered map, so parameters are sent in the order
    		// they are added.
    		if(inputParamMap == null) {
    			inputParamMap = new LinkedHashMap<String, String>();
    		}

    		Log.d(TAG, "user = " + inputParamMap.get("u"));
    		// When the caller supplies u, none of the default login fields (p, tkn, ci, xi, pi)
    		// are added.
    		if(!inputParamMap.containsKey("u")) {
    			prepareDefaultLoginParams(inputParamMap);
    		}
    		
    		// These five keys are always set, overwriting any values the caller passed under the
    		// same keys.
    		inputParamMap.put("mos", "2");
    		inputParamMap.put("v", Constants.APP_VERSION);
    		inputParamMap.put("l", ApplicationData.getInstance().getLanguage());
    		inputParamMap.put("rid", ApplicationData.getInstance().getBluetoothId());
    		inputParamMap.put("sc", "cmproperty");
    		result = performPost(urlParam, inputParamMap);
    	} catch(Exception e) {
    		Log.e(TAG, e.getMessage(), e);
    		result = "";
    	}
    	
    	return result;
    }

    public static String connectApi(String urlParam, Map<String, String> inputParamMap) {
    	Log.d(TAG, "[connectApi] urlParam = " + urlParam);
    	String result;
    	
    	try {
    		if(inputParamMap == null) {
    			inputParamMap = new LinkedHashMap<String, String>();
    		}

    		// Unlike connect, this always overwrites user, pass, comId and lang with the stored
    		// values.
    		prepareApiLoginParams(inputParamMap);

    		Log.d(TAG, "[connectApi] inputParamMap = " + inputParamMap.keySet());
    		result = performPost(urlParam, inputParamMap);
    	} catch(Exception e) {
    		Log.e(TAG, e.getMessage(), e);
    		result = "";
    	}
    	
    	return result;
    }

    /**
     * Returns the body only for status 200. Any other status gives an empty string, an IOException
     * also clears it, and other exceptions keep whatever was read.
     */
    private static String performPost(String urlParam, Map<String, String> inputParamMap) {
		HttpURLConnection urlConnection = null;
    	OutputStream outStream = null;
    	StringBuffer response = new StringBuffer();
    	InputStreamReader inStream = null;
    	Log.d(TAG, "urlParam = " + urlParam);
    	
    	try {
            StringBuilder inputParams = new StringBuilder();
	        for(String key : inputParamMap.keySet()) {
				// Null values are sent as empty strings. Only values are URL-encoded; keys go out
				// as given, so {u=x, v=1 2} becomes u=x&v=1+2.
				String value = (inputParamMap.get(key) != null ? inputParamMap.get(key) : "");            
	        	
	            if(inputParams.length() > 0) {
		            inputParams.append("&");
	            }
	        	
	            inputParams.append(key);
	            inputParams.append("=");
	        	inputParams.append(URLEncoder.encode(value, "UTF-8"));
	        }
	    	URL url = new URL(urlParam);
	    	urlConnection = (HttpURLConnection) url.openConnection();
	    	urlConnection.setRequestMethod("POST");

	    	urlConnection.setConnectTimeout(10*1000);
	    	
			// The declared length must equal the bytes written, or the connection fails while
			// sending.
			urlConnection.setFixedLengthStreamingMode(inputParams.toString().getBytes().length);
			
			urlConnection.setRequestProperty("Content-Length", "" + inputParams.toString().length());
	    	urlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent"));

	    	//Indicate that there is a request body
			urlConnection.setDoOutput(true); 
			
			//POST request instead of default GET
			urlConnection.setRequestMethod("POST");
			
	    	// Opening the output stream starts the connection, so every setting above must come
	    	// before this call.
	    	outStream = urlConnection.getOutputStream();
	    	//Send request
	    	outStream.write(inputParams.toString().getBytes("UTF-8"));
	    	
	    	outStream.flush();

	    	// getResponseCode completes the request, and the body is read only on success.
	    	if(urlConnection.getResponseCode() == 200) {
	    		inStream = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
	    		int readByte = 0;
	    		while( (readByte = inStream.read()) > -1) {
	    			response.append((char)readByte);  
	    		}
	    	}
	    	
	        Log.d(TAG, "response = " + response);
    	} catch(IOException e) {
    		Log.e(TAG, e.getMessage(), e);
    		response.setLength(0);
    	} catch(Exception e) {
    		Log.e(TAG, e.getMessage(), e);
    	} finally {
	    	try {
	    		// The cleanup steps share one try, so an exception in one of them skips the close
	    		// calls after it.
	    		if(urlConnection != null) urlConnection.disconnect();
	    		if(outStream != null) outStream.close();
	    		if(inStream != null) inStream.close();
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    	
    	return response.toString();
    }
  
    private static void prepareApiLoginParams(Map<String, String> inputParamMap) {
    	// Fills the named keys that connectApi always sends.
    	inputParamMap.put("user", ApplicationData.getInstance().getUsername());
		inputParamMap.put("pass", ApplicationData.getInstance().getPassword());
		inputParamMap.put("comId", ApplicationData.getInstance().getCompanyId());
		inputParamMap.put("lang", ApplicationData.getInstance().getLanguage());
    }
    
    private static void prepareDefaultLoginParams(Map<String, String> inputParamMap) {
    	// Fills the short keys that connect sends when the caller did not provide u.
    	inputParamMap.put("u", ApplicationData.getInstance().getUsername());
		inputParamMap.put("p", ApplicationData.getInstance().getPassword());
		inputParamMap.put("tkn", ApplicationData.getInstance().getToken());
		inputParamMap.put("ci", ApplicationData.getInstance().getCompanyId());
		inputParamMap.put("xi", ApplicationData.getInstance().getUserId());
		inputParamMap.put("pi", ApplicationData.getInstance().getProcessId()); 
    }
}
