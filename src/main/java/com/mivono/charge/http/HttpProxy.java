/*
 * Builds and sends the app's HTTP requests and keeps a per-request cache of raw responses. Callers
 * pass a path and a JSONObject whose key1/value1, key2/value2 entries become multipart form parts,
 * optionally with bitmaps. craeteRequestParams turns these into a RequestParams, and excuteRequest
 * sends it through HttpUtils and parses the reply. A successful reply can be stored under the
 * request's hash and replayed when a later identical request fails. All state is static, so init
 * must run before any request or getBaseJsonParams, because both use the stored context and cache
 * manager.
 */
package com.mivono.charge.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.mivono.charge.android.util.ApkUtils;
import com.mivono.charge.android.util.HashUtils;
import com.mivono.charge.android.util.HttpUtils;
import com.mivono.charge.android.util.NetworkUtils;
import com.mivono.charge.android.util.Utils;
import com.mivono.charge.utils.Constants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpProxy {

	/**
	 * 缓存管理者
	 */
	private static HttpCacheManager _cacheManager;
	private static Context _context;
	
	/**
	 * Device and app description, built lazily and kept; setLoginInfo and clearToken null it so
	 * the next getBaseJsonParams call rebuilds it.
	 */
	private static JSONObject _baseJson;	
	private static String _loginType;
	private static String _token;	

	
	public static void init(Context context) {		
		_context = context;
		_cacheManager = new HttpCacheManager(context);
	}
	
	public static HttpCacheManager getCacheManager() {
		return _cacheManager;
	}
	
	public static void setLoginInfo(String loginType, String token) {
		set_loginType(loginType);
		set_token(token);
		
		_baseJson = null;
	}
	
	public static void clearToken() {
		set_token(null);
		
		_baseJson = null;
	}
	
	/**
	 * Later calls return the object built by the first call; a JSONException while filling it
	 * makes this call return null.
	 */
	public static JSONObject getBaseJsonParams() {
		try {
			if (_baseJson != null) {
				return _baseJson;
			}
			_baseJson = new JSONObject();
			_baseJson.put("wtp", NetworkUtils.getNetworkTypeName(_context));
			_baseJson.put("dnm", ApkUtils.getDeviceModel());
			_baseJson.put("did", ApkUtils.getDeviceId(_context));			
			_baseJson.put("src", ApkUtils.getMetaValue(_context, "UMENG_CHANNEL"));
			
			_baseJson.put("ver", ApkUtils.getVersion(_context));
			_baseJson.put("dtp", "android");
			_baseJson.put("dver", ApkUtils.getDeviceVersion());
			
			return _baseJson;
		} catch (JSONException e) {
			
		}
		return null;
	}
	
	public static JSONObject excuteRequest(String path, JSONObject json, boolean useCache, boolean logError) throws Exception {
		HttpUtils.RequestParams params = craeteRequestParams(path, json, null);
		return excuteRequest(params, useCache, logError);
	}
	
	public static JSONObject excuteRequest(String path, JSONObject json, boolean useCache) throws Exception {		
		return excuteRequest(path, json, useCache, false);
	}
	
	/**
	 * Upload overload for bitmaps; it never reads or writes the cache.
	 */
	public static JSONObject excuteRequest(String path, JSONObject json, List<Bitmap> bitmaps) throws Exception {
		HttpUtils.RequestParams params = craeteRequestParams(path, json, bitmaps);		
		return excuteRequest(params, false);
	}
	
	public static JSONObject excuteRequest(HttpUtils.RequestParams params, boolean useCache) throws Exception {
		return excuteRequest(params, useCache, false);
	}
	
	/**
	 * The reply is parsed inside the try before it is cached, so a reply that is not valid JSON is
	 * never stored and, like a network failure, falls back to the cache. Without a cached copy the
	 * original exception is rethrown. When the key is null, no cache store or lookup happens.
	 */
	public static JSONObject excuteRequest(HttpUtils.RequestParams params, boolean useCache, boolean logError) throws Exception {
		String key = null;
		String logString = "";
		try {
			key = params.getHashString();
			logString = "URL: " + params.getUrl();

			String s = HttpUtils.excuteRequest(params);
			logString += ", Result: " + params.getUrl();
			JSONObject json = new JSONObject(s);
			if (useCache && key != null) {
				_cacheManager.replace(key, s);
			}
			
			return json;
		}
		catch (Exception e) {
			if (logError) {
				logString += ", Error: " + e.toString();
			}
			
			// fall back to the cached response when the request fails
			if (useCache && key != null) {				
				HttpCacheManager.HttpCacheMode cache = _cacheManager.findCacheModeByHash(key);
				if (cache != null) {
					return new JSONObject(cache.getContent());
				}
			}
			
			throw e;
		}
		
	}
	
	public static HttpUtils.RequestParams craeteRequestParams(String path, JSONObject json, List<Bitmap> bitmaps) throws Exception {
	
		// A null or empty path sends to the base URL itself.
		String url = Constants.BASE_URL + (Utils.isEmpty(path) ? "" : path);
		Log.e("url",url);

		// A null json means a GET with no form fields; any non-null json, even an empty one, makes
		// a POST.
		boolean isPost = true;
		if (json == null) {
			json = new JSONObject();
			isPost = false;
		}
		
		if (bitmaps == null) {
			bitmaps = new ArrayList<Bitmap>();
		}
		
		// collect key1/value1, key2/value2, ... until the first empty key
		int mun=2;
		JSONArray array = new JSONArray();
		// mun grows by one on every pass, so the bound never ends the loop and only the break
		// does. Example: key1="a", value1="1", key2="b", value2="2" and no key3 gives the array
		// [a, 1, b, 2]. A missing valueN is added as an empty string by optString.
		for (int j = 1; j < mun; j++) {
		    mun++;
			String key = "key" + ((Integer)j).toString();
			if (!Utils.isEmpty(json.optString(key))) {				
				array.put(json.optString("key" + ((Integer)j).toString()));
				array.put(json.optString("value" + ((Integer)j).toString()));
			}
			else {
				break;
			}
		}

		HttpEntity multiParams = null;

		// With bitmaps, the four-argument createMultipartEntity also receives them under the name
		// "base64"; otherwise only the key/value array is passed under "intput".
		if (bitmaps.size() > 0) {
			multiParams = HttpUtils.createMultipartEntity("intput", array, "base64", bitmaps);
		}
		else {
			multiParams = HttpUtils.createMultipartEntity("intput", array);
		}
		HttpUtils.RequestParams requestParams = new HttpUtils.RequestParams(url, null, multiParams);
		requestParams.setIsPost(isPost);		
		return requestParams;
	}
	
	public static String encryptStringEntity(String json, long time) throws Exception {
		// The key is the last 24 characters of time, a fixed literal and time again joined
		// together. The other overload takes its first 8 characters as the IV, which fits DESede's
		// 24-byte key and 8-byte block.
		String key = time + "SALT_PLACEHOLDER" + time;
		key = key.substring(key.length() - 24);
		return encryptStringEntity(json, key);
	}
	
	public static String encryptStringEntity(String json, String key) throws Exception {		
		byte[] iv = key.substring(0, 8).getBytes();
		String encrpytString = HashUtils.encrypt_base64("DESede", json, key, iv);
		return encrpytString;
	}
	
	public static String generateSign(String url, String params, long time) throws Exception {
		// The sign is url + literal + params + time, URL-encoded, passed to HashUtils.getMD5,
		// Base64-encoded with DEFAULT flags and URL-encoded again. DEFAULT ends the Base64 output
		// with a newline, so the result ends in %0A.
		String date = URLEncoder.encode(url + "SALT_PLACEHOLDER" + params + time, "UTF-8");
		String md5 = HashUtils.getMD5(date);
		String base64 = Base64.encodeToString(md5.getBytes(), Base64.DEFAULT);
		String sign = URLEncoder.encode(base64, "UTF-8");	
		return sign;
	}

	public static String get_loginType() {
		return _loginType;
	}

	public static void set_loginType(String _loginType) {
		HttpProxy._loginType = _loginType;
	}

	public static String get_token() {
		return _token;
	}

	public static void set_token(String _token) {
		HttpProxy._token = _token;
	}
	
		
}
