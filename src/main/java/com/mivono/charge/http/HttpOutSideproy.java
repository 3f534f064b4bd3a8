/*
 * Static entry point for server requests. init stores the context and opens the response cache,
 * and every excuteRequest overload ends in the RequestParams version that takes three arguments.
 * That version runs the request through HttpUtils and parses the body as JSON. When caching is
 * asked for, it keeps the body under the request's hash, so a later failure can fall back to it.
 * Changing the login type or token drops the memoized device JSON, so getBaseJsonParams rebuilds
 * it. The encrypt and sign helpers derive a DESede key and a signature from a timestamp.
 */
package com.mivono.charge.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.mivono.charge.android.util.ApkUtils;
import com.mivono.charge.android.util.HashUtils;
import com.mivono.charge.android.util.HttpUtils;
import com.mivono.charge.android.util.HttpUtils.RequestParams;
import com.mivono.charge.android.util.NetworkUtils;
import com.mivono.charge.android.util.Utils;
import com.mivono.charge.http.HttpCacheManager.HttpCacheMode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpOutSideproy extends HttpProxy {
	private static Context _context;
	private static JSONObject _baseJson;
	private static HttpCacheManager _cacheManager;

	private static String _loginType;
	private static String _token;

	/**
	 * Must run before any request or getBaseJsonParams call, because both read _context or
	 * _cacheManager, which stay null until then.
	 */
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
	 * Built once and reused until setLoginInfo or clearToken resets it. Returns null if a put
	 * throws.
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

	public static JSONObject excuteRequest(String requestTag, JSONObject jsonParams, boolean needCache, boolean needLog)
			throws Exception {
		RequestParams requestParams = craeteRequestParams(requestTag, jsonParams, null);
		return excuteRequest(requestParams, needCache, needLog);
	}

	public static JSONObject excuteRequest(String requestTag, JSONObject jsonParams, boolean needCache)
			throws Exception {
		return excuteRequest(requestTag, jsonParams, needCache, false);
	}

	public static JSONObject excuteRequest(String requestTag, JSONObject jsonParams, List<Bitmap> bitmaps)
			throws Exception {
		// Requests that carry bitmaps always pass false for needCache, so they are never cached.
		return excuteRequest(craeteRequestParams(requestTag, jsonParams, bitmaps), false);
	}

	public static JSONObject excuteRequest(RequestParams requestParams, boolean needCache) throws Exception {
		return excuteRequest(requestParams, needCache, false);
	}

	public static JSONObject excuteRequest(RequestParams requestParams, boolean needCache, boolean needLog)
			throws Exception {
		String hash = null;
		String description = "";
		try {
			hash = requestParams.getHashString();
			description = "URL: " + requestParams.getUrl();

			String result = HttpUtils.excuteRequest(requestParams);
			description += ", Result: " + requestParams.getUrl();

			JSONObject object = new JSONObject(result);
			// Only bodies that parsed as JSON reach the cache.
			if (needCache && hash != null) {
				_cacheManager.replace(hash, result);
			}
			return object;
		} catch (Exception ex) {
			if (needLog) {
				description += ", Error: " + ex.toString();
			}
			if (needCache && hash != null) {
				HttpCacheMode mode = _cacheManager.findCacheModeByHash(hash);
				if (mode != null) {
					return new JSONObject(mode.getContent());
				}
			}
			throw ex;
		}
	}

	public static RequestParams craeteRequestParams(String requestTag, JSONObject jsonParams, List<Bitmap> bitmaps)
			throws Exception {
		String url = requestTag;
		Boolean isPost = true;
		// A null jsonParams makes the request a GET with no fields. Any non-null object, even an
		// empty one, makes it a POST.
		if (jsonParams == null) {
			jsonParams = new JSONObject();
			isPost = false;
		}
		if (bitmaps == null) {
			bitmaps = new ArrayList<Bitmap>();
		}
		// mun grows along with i, so the loop ends only at the break. Pairs are read from
		// key1/value1, key2/value2 and onward until the first keyN that is missing or empty. For
		// example, key1 a, value1 1, key2 b, value2 2 and no key3 give [a, 1, b, 2]. A missing
		// key2 stops the scan even if key3 exists.
		int mun = 2;
		JSONArray ary = new JSONArray();
		for (int i = 1; i < mun; i++) {
			mun++;
			String key = "key" + i;

			// 判断key是否为空
			if (!Utils.isEmpty(jsonParams.optString(key))) {
				ary.put(jsonParams.optString("key" + i));
				ary.put(jsonParams.optString("value" + i));
			} else {
				break;
			}

		}
		// The flat key-value array goes under the 'intput' field. When bitmaps are present,
		// HttpUtils also receives the 'base64' name and the images.
		HttpEntity RequestEntity = bitmaps.size() > 0 ? HttpUtils.createMultipartEntity("intput", ary, "base64", bitmaps)
				: HttpUtils.createMultipartEntity("intput", ary);
		RequestParams requestParams = new RequestParams(url, null, RequestEntity);
		requestParams.setIsPost(isPost);
		return requestParams;
	}

	public static String encryptStringEntity(String stringEntity, long timestamp) throws Exception {
		// Keeps the last 24 characters, the key length DESede uses, so the timestamp's trailing
		// digits always end the key.
		String key = timestamp + "YOUR_SALT" + timestamp;
		key = key.substring(key.length() - 24);
		return encryptStringEntity(stringEntity, key);
	}

	public static String encryptStringEntity(String stringEntity, String key) throws Exception {
		// The first 8 characters of the key become the 8-byte IV DESede needs, encoded with the
		// platform default charset.
		byte[] iv = key.substring(0, 8).getBytes();

		String encryptEntity = HashUtils.encrypt_base64("DESede", stringEntity, key, iv);
		return encryptEntity;
	}

	public static String generateSign(String query, String stringEntity, long timestamp) throws Exception {
		// The sign input is query, salt, body and timestamp in that order, and the receiver must
		// join them the same way.
		String originSignEntity = query + "YOUR_SALT" + stringEntity + timestamp;
		originSignEntity = URLEncoder.encode(originSignEntity, "UTF-8");

		String signEntity = HashUtils.getMD5(originSignEntity);
		// Base64.DEFAULT keeps line wrapping, so any newline in the encoded text is URL-encoded
		// into the sign as well.
		signEntity = Base64.encodeToString(signEntity.getBytes(), Base64.DEFAULT);
		return URLEncoder.encode(signEntity, "UTF-8");
	}

	public static String get_loginType() {
		return _loginType;
	}

	public static void set_loginType(String _loginType) {
		HttpOutSideproy._loginType = _loginType;
	}

	public static String get_token() {
		return _token;
	}

	public static void set_token(String _token) {
		HttpOutSideproy._token = _token;
	}
}
