/*
 * Sends HTTP GET or POST requests through one shared Apache HttpClient and returns response bodies
 * as strings. RequestParams carries the URL, an optional entity used as the POST body and a
 * POST/GET switch that defaults to POST. excuteRequest builds the matching HttpGet or HttpPost and
 * returns the body only on status 200. excuteRequestAsyn runs the same call in an AsyncTask and
 * hands the result or the caught exception to listeners on the UI thread. The create*Entity
 * helpers build UTF-8 form, string and multipart bodies, and parseUrl splits a URL's query into a
 * Bundle.
 */
package com.mivono.charge.android.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class HttpUtils {

	public interface OnHttpRequestSuccessListener {
		public void onHttpGetSuccess(RequestParams requestParams, String result);
	}
	
	public interface OnHttpRequestErrorListener {
		public void onHttpRequestError(RequestParams requestParams, Exception ex);
	}

    /**
     * Runs excuteRequest off the UI thread and reports to the listeners from onPostExecute on the
     * UI thread.
     */
    private static class AsynRequestTask extends AsyncTask<Void, Void, String>{
    	private RequestParams mRequestParams;
    	private OnHttpRequestSuccessListener mSuccessListener;
    	private OnHttpRequestErrorListener mErrorListener; 
    	private Exception mException;
    	
    	/**
    	 * Http请求异步任务
    	 * @param requestParams 请求参数(url和post参数)
    	 * @param successListener 请求成功后回调
    	 * @param errorListener 请求失败后回调(可为空)
    	 */
        public AsynRequestTask(RequestParams requestParams, OnHttpRequestSuccessListener successListener, 
        		OnHttpRequestErrorListener errorListener) {
        	this.mRequestParams = requestParams;
        	this.mSuccessListener = successListener;
        	this.mErrorListener = errorListener;
        }

        @Override
        protected String doInBackground(Void... arg0){
        	String result = null;
        	try{
        		result = excuteRequest(mRequestParams);
        	}catch(Exception ex){
        		// Kept instead of thrown so onPostExecute can route it to the error listener; a
        		// non-null value means the request failed.
        		mException = ex;
        	}
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mException==null){
            	if ( mSuccessListener!=null )
            		mSuccessListener.onHttpGetSuccess(mRequestParams, result);
            } else {
            	if ( mErrorListener!=null ){
            		mErrorListener.onHttpRequestError(mRequestParams, mException);
            	}
            }
        }
    }
    
    /**
     * Built once by getHttpClient and shared by every request in this class, sync or async.
     */
    private static HttpClient customerHttpClient;
    public static UrlEncodedFormEntity createFormEntity(String... nameValuePairs) throws UnsupportedEncodingException{
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// Takes alternating names and values; the i+1 bound ignores a trailing unpaired name, so
    	// ("a","1","b") yields only a=1.
    	for (int i=0;i+1<nameValuePairs.length;i+=2){
    		params.add(new BasicNameValuePair(nameValuePairs[i], nameValuePairs[i+1]));
    	}

    	UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
    	return httpEntity;
    }

    public static StringEntity createStringEntity(String params) throws UnsupportedEncodingException {
    	StringEntity entity = new StringEntity(params, "UTF-8");
    	return entity;
    }

	public static UrlEncodedFormEntity createUrlEncodedEntity(List<? extends NameValuePair> params) throws UnsupportedEncodingException {
		return new UrlEncodedFormEntity(params, "UTF-8");
	}
    public static MultipartEntity createMultipartEntity(Object... nameObjects) throws UnsupportedEncodingException {
		MultipartEntity entity = new MultipartEntity();

		// Arguments alternate key and value and need an even count, or reading i+1 throws; values
		// that are neither JSONArray nor List add no part.
		for (int i = 0; i < nameObjects.length; i += 2) {
			String key = (String) nameObjects[i];
			Object data = nameObjects[i + 1];

		// The JSONArray is read as its own name, text pairs and the outer key is not used;
		// ["k1","v1","k2","v2"] adds parts k1 and k2.
		if ( data instanceof JSONArray ){
			JSONArray jsonary = (JSONArray) data;
			for ( int j=0;j<jsonary.length();j+=2){
				String btpkey = jsonary.optString(j);
				StringBody body = new StringBody(jsonary.optString(j+1), Charset.forName("UTF-8"));
				entity.addPart(btpkey, body);
			}
		} else if (data instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<Bitmap> bitmaps = (List<Bitmap>) data;
			for (int j = 0; j < bitmaps.size(); j++) {
				String btpkey = key;
				Bitmap bitmap = bitmaps.get(j);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				String encodedImage = Base64.encodeToString(baos.toByteArray(),
						Base64.DEFAULT);
				if (j > 0)
					btpkey = btpkey + "_" + j;
				StringBody body = new StringBody(encodedImage,
						Charset.forName("UTF-8"));
				entity.addPart(btpkey, body);
			}
		}
	}
		return entity;
	}
    
    public static String excuteRequest(RequestParams requestParams) throws ClientProtocolException, IOException{
    	String result;
    	// Unboxes the Boolean, so a null passed to setIsPost throws NullPointerException here.
    	if (requestParams.getIsPost()) {
			HttpPost post = new HttpPost(requestParams.getUrl());
			post.setEntity(requestParams.getParams());
			result = excuteRequest(post);
		} else {
			HttpGet get = new HttpGet(requestParams.getUrl());
			result = excuteRequest(get);
		}

    	return result;
    }
    
    public static String excuteRequest(HttpUriRequest request) throws ClientProtocolException, IOException{
    	HttpClient client = getHttpClient();
		// Network failures from execute propagate as IOException to the caller or, in the async
		// path, to the error listener.
		HttpResponse response = client.execute(request);
		int status = response.getStatusLine().getStatusCode();
		// Only 200 counts as success. Any other status, including other 2xx codes, is thrown as an
		// IOException carrying the code, after its body is read so the connection goes back to the pool.
		if (status == 200) {
			String result = EntityUtils.toString(response.getEntity());
			return result;
		} else {
			EntityUtils.consume(response.getEntity());
			throw new IOException("http response status: " + status);
		}
    }
    
    public static void excuteRequestAsyn(RequestParams requestParams, OnHttpRequestSuccessListener successListener, OnHttpRequestErrorListener errorListener){
    	new AsynRequestTask(requestParams, successListener, errorListener).execute();
    }

    /**
     * Synchronized so that threads racing on the first call build one client, not several.
     */
    public static synchronized HttpClient getHttpClient() {
		if (null == customerHttpClient) {
			HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// With expect-continue a POST sends its headers and waits for a 100 Continue reply
			// before sending the body.
			HttpProtocolParams.setUseExpectContinue(params, true);
			
			// Waits at most 2 s for a pooled connection, 30 s to connect and 30 s between reads.
			ConnManagerParams.setTimeout(params, 2 * 1000);
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			customerHttpClient = new DefaultHttpClient(conMgr, params);
		}

		return customerHttpClient;
	}

	/**
	 * Splits the query on & and = and URL-decodes each part; a query of a=1&b&c=x=y gives a="1",
	 * b=null and c="x". Any exception, including a URL with no query, makes it return null rather
	 * than an empty Bundle.
	 */
	public static Bundle parseUrl(String urlString) {
		Bundle params = new Bundle();
		try {
			URL url = new URL(urlString);
			String[] keyValues = url.getQuery().split("&");

			for (String keyValue : keyValues) {
				String[] pairs = keyValue.split("=");

				if (pairs.length > 1) {
					params.putString(URLDecoder.decode(pairs[0], "UTF-8"),
							URLDecoder.decode(pairs[1], "UTF-8"));
				} else {
					params.putString(URLDecoder.decode(pairs[0], "UTF-8"), null);
				}
			}
		} catch (Exception e) {
			params = null;
		}

		return params;
	}
	public static class RequestParams {
    	private  String mUrl;
    	private String mHash;
    	/**
    	 * POST by default; after setIsPost(false) excuteRequest sends a GET and ignores the
    	 * entity.
    	 */
    	private Boolean isPost=true;

    	public void setIsPost(Boolean isPost) {
    		this.isPost = isPost;
    	}
	
    	private HttpEntity mEntity;
	
    	/**
    	 * The entity becomes the POST body; the shorter constructors leave both it and the hash
    	 * null.
    	 */
    	public RequestParams(String url, String hash, HttpEntity params){
    		this.mUrl = url;
    		this.mHash = hash;
    		this.mEntity = params;
    	}
	
    	public RequestParams(String url, String hash){
    		this(url, hash, null);
    	}

    	public RequestParams(String url) {
    		this(url, null);
    	}

    	public String getUrl(){
    		return mUrl;
    	}
	
    	public HttpEntity getParams(){
    		return mEntity;
    	}
	
    	public String getHashString(){
    		return mHash;
    	}

    	public Boolean getIsPost() {
    		return isPost;
    	}
    }
}
