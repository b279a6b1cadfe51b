/*
 * Collects a URL, method, headers and parameters and renders them for HttpTask. buildQueryString
 * form-encodes the non-null parameters in insertion order and, when encrypted is set, passes the
 * result through UrlEncoder. toString appends that string to the URL after a "?" unless it is
 * empty.
 */
package cn.melvono.kk.pk.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import cn.melvono.config.strings.StringTable;
import cn.melvono.kk.pk.resource.UrlEncoder;

public class Request {

  /**
   * Only GET has a constant; the constructor defaults to it and HttpTask sends any other value as
   * POST.
   */
  public static final int GET = 0;
  private String url;
  private int method;
  private boolean encrypted;
  private Map params;
  private Map headers;
  
  public Request(String url) {
    this.url = url;
    method = Request.GET;
    params = new LinkedHashMap();
    headers = new LinkedHashMap();
  }
  
  public Map getHeaders() {
    return headers;
  }
  
  public void addHeader(String name, Object value) {
    headers.put(name, value);
  }
  
  public int getMethod() {
    return method;
  }
  
  public String getUrl() {
    return url;
  }
  
  public String buildQueryString() {
  	String result;
  	if (params.isEmpty())
  		result = "";
  	else {
  		List pairs = new ArrayList();
  		for (Object key: params.keySet()) {
  			Object value = params.get(key);
  			// Null values are skipped, so parameters that are all null yield an empty string and
  			// toString returns the bare URL.
  			if (value != null) {
  				BasicNameValuePair pair = new BasicNameValuePair(key.toString(), value.toString()); 
  				pairs.add(pair);
  			}
  		}
  		result = URLEncodedUtils.format(pairs, StringTable.encodedString104);
  		if (encrypted) {
  			result = UrlEncoder.encode(result);
  		}
  	}
  	return result;
  }

  public String toString() {
    String params = buildQueryString();
    return params.equals("") ? url : (url + "?" + params);
  }
  
}
