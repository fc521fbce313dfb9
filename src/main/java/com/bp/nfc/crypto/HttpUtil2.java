/*
 * Sends form-encoded HTTP POST requests through the Apache HttpClient and formats dates with
 * formatters cached per thread. postRequest adjusts the URL and builds its body with
 * buildQueryString. It then runs the request on a client from createHttpClient and returns the
 * response text in a map, shutting the client down on every exit path. getDateFormat keeps one
 * ThreadLocal per pattern in a static map, so each thread reuses its own SimpleDateFormat through
 * formatDate.
 */
package com.bp.nfc.crypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil2 {
		public static final String ENCODING = "UTF-8";
		public static final String DATE_TIME_PATTERN = "yyyyMMddHHmmss";
	    /**
	     * Maps a pattern string to the ThreadLocal that holds formatters for it; being static, it
	     * is shared by all threads.
	     */
	    private static HashMap dateFormatCache = new HashMap();  
	    private URL url = null;
	    
	    private static DefaultHttpClient createHttpClient(String url){
	        String hostname = url.toLowerCase();
	        DefaultHttpClient client = new DefaultHttpClient();
	        if (hostname.toLowerCase().startsWith("https")) {
	        }
	        // Connect and read timeouts are both 20000 ms, so a stalled server makes execute throw
	        // an IOException after 20 seconds, which postRequest catches.
	        client.getParams().setParameter(
	        		HttpConnectionParams.CONNECTION_TIMEOUT, 20000);
	        client.getParams().setParameter(
	        		HttpConnectionParams.SO_TIMEOUT, 20000);
	        return client;
	    }
	    
	    public static Map parseKeyValues(String input) {  
	        return null;  
	    }  
	  
	    /** 
	     * Returns a per-thread cached date format for the given pattern. 
	     */  
	    private static SimpleDateFormat getDateFormat(final String pattern) {  
	        ThreadLocal threadLocal = (ThreadLocal) dateFormatCache.get(pattern);  
	  
	        // The ThreadLocal is built once per pattern; initialValue calls createFormat the first
	        // time each thread calls get, because a SimpleDateFormat must not be shared between
	        // threads.
	        if (threadLocal == null) {  
	            threadLocal = new ThreadLocal() {  
	                protected SimpleDateFormat createFormat() {  
	                    return new SimpleDateFormat(pattern);  
	                }  
	  
	                protected Object initialValue() {  
	                    return createFormat();  
	                }  
	            };  
	            dateFormatCache.put(pattern, threadLocal);  
	        }  
	  
	        return (SimpleDateFormat) threadLocal.get();  
	    }  
	  
	    /** 
	     * format date with the given pattern 
	     */  
	    public static String formatDate(String pattern, Date date) {  
	        // A null date yields null rather than text.
	        if (date == null) {  
	            return null;  
	        }  
	  
	        SimpleDateFormat sdf = getDateFormat(pattern);  
	  
	        return sdf.format(date);  
	    }  
	  
	    /** 
	     * Posts the map form-encoded to the given URL; only the "key_value" 
	     * data type builds a body. The response text is returned under "returnData". 
	     * 
	     * @throws URISyntaxException 
	     */  
	    public static Map postRequest(String reqUrl, Map reqDataObject, String reqDataType)  
	            throws URISyntaxException {  
	        long beginTime = System.currentTimeMillis();  
	        Map ret = new HashMap();  
	        DefaultHttpClient client = null;  
	  
	        String url = reqUrl;  
	        String body = null;  
	  
	        try {  
	            /* 
	             * Strip an explicitly given port 80 from the URL 
	             */  
	            URI uri = new URI(url);  
	            // Only when the URI reports an explicit port 80 is every ":80" text removed; a URL
	            // that the URI class rejects throws URISyntaxException out of this method.
	            if (uri.getPort() == 80) {  
	                url = url.replaceAll(":80", "");  
	            }  
	  
	            client = createHttpClient(url);  
	  
	            HttpPost post = new HttpPost(url);  
	  
	            // Any type other than key_value returns the still empty map before a request is
	            // sent, and the finally block still shuts down the client.
	            if ("key_value".equals(reqDataType)) {  
	                String param = buildQueryString(reqDataObject);  
	                body = param;  
	  
	                post.addHeader("Content-Type", "application/x-www-form-urlencoded");  
	            } else {  
	                System.out.println("系统错误不支持的请求数据类型：${dataType}");  
	                return ret;  
	            }  
	  
	            // 设置entity  
	            BasicHttpEntity basicHttpEntity = new BasicHttpEntity();  
	            // The body is encoded as UTF-8, and its length is the byte count, which exceeds
	            // the character count for non-ASCII values.
	            basicHttpEntity.setContent(new ByteArrayInputStream(body.getBytes(ENCODING)));  
	            basicHttpEntity.setContentLength(body.getBytes(ENCODING).length);  
	            post.setEntity(basicHttpEntity);  
	  
	            HttpResponse response = client.execute(post);  
	            HttpEntity responseEntity = response.getEntity();  
	  
	            if (responseEntity != null) {  
	                String strRet = EntityUtils.toString(responseEntity, ENCODING);  
	                System.out.println("strRet:"+strRet);
	                // Only the response text is kept, under "returnData"; with no response entity
	                // the map stays empty.
	                if ("key_value".equals(reqDataType) || "native".equals(reqDataType)) {  
	                    ret.put("returnData", strRet);  
	  
	                    System.out.println("ret:" + ret);  
	                }  
	            }  
	        } catch (IOException e) {  
	        	// Network errors, timeouts included, are printed and swallowed, so callers get an
	        	// empty map instead of an exception.
	        	System.out.println("发送请求失败，请求URL:${url}，POST请求数据:${body}");

	        } finally {  
	            if (client != null) {  
	                client.getConnectionManager().shutdown();  
	            }  
	        }  
	  
	        long endTime = System.currentTimeMillis();  
	  
	        return ret;  
	    }  
	  
	    /** 
	     * Returns only the opening xml tag; the map entries are not written. 
	     * 
	     * @param data 
	     * @return 
	     */  
	    public static String toXml(Map data)  
	    {  
	        StringBuilder xml = new StringBuilder();  
	        xml.append("<xml>");  
	  
	        return xml.toString();  
	    }  
	  
	    public static String buildQueryString(Map params) {  
	        if (params == null || params.size() == 0) {  
	            return "";  
	        }  
	  
	        StringBuilder query = new StringBuilder();  
	        Set<Map.Entry<String, String>> entries = params.entrySet();  
	  
	        // Each entry is appended as "&key=value" with only the value URL-encoded and null
	        // written as nothing; entries a = "1 b" and c = null give "&a=1+b&c=", and the leading
	        // "&" is cut at the end. Order follows the map's iteration order.
	        for (Map.Entry<String, String> entry : entries) {  
	            try {  
	                query.append("&");  
	                query.append(entry.getKey());  
	                query.append("=");  
	                query.append(entry.getValue() != null ? URLEncoder.encode(entry.getValue().toString(),  
	                        ENCODING) : "");  
	            } catch (UnsupportedEncodingException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	  
	        return query.toString().substring(1);  
	    }  
	    
	    public String stringify(Object obj) {
	    	return "";
	    }
	    
	    /**
	     * Parses the URL into the url field and opens a connection object from it; parse and I/O
	     * errors are printed rather than thrown.
	     */
	    public String connect(String url) {
	    	try {
				this.url = new URL(url);
				HttpURLConnection coon = (HttpURLConnection)this.url.openConnection();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	return null;
	    }
	   
}
