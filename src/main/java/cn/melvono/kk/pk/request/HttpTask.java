/*
 * Runs one Request through Apache HttpClient and records the outcome in the NetworkTask status,
 * error, response headers and body stream. execute builds a new client each run with the task's
 * timeout and proxy. It sends either a GET with the query in the URL or a POST with it as the
 * body, then copies the headers. abort shuts that client's connection manager, clears the stored
 * response and marks the task failed.
 */
package cn.melvono.kk.pk.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpTask extends NetworkTask {
  
  /**
   * Replaced on every execute and kept so abort can shut down its connection manager.
   */
  private HttpClient client;
  
  public HttpTask(Context context, Request request) {
    super(context, request);
  }
  
  @Override
  public boolean execute() {
    if (isStartable()) {
      if (!isNetworkAvailable()) {
        setStatus(STATUS_FAILED_NONETWORK);
        return false;
      }
      setError(null);
      setStatus(STATUS_RUNNING);
      
      //load client settings
      client = new DefaultHttpClient();
    	// The timeout is in seconds and feeds both the socket read and connect limits in
    	// milliseconds, e.g. the default 30 becomes 30000; zero or below keeps the client
    	// defaults.
    	float timeout = getTimeout();
    	if (timeout > 0) {
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, (int) (timeout * 1000));
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, (int) (timeout * 1000));
    	}
    	
    	ProxyInfo proxy = getProxy();
    	if (proxy != null) {
        HttpHost host = new HttpHost(proxy.getHost(), proxy.getPort(), "http");
        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY , host);
    	}
      
      Request request = getRequest();
      HttpRequestBase httpRequest;
      // Any method value other than GET is sent as POST: toString puts the query string after the
      // URL, while the POST branch sends the same string as the body.
      if (request.getMethod() == Request.GET) {
        httpRequest = new HttpGet(request.toString());
      }
      else {
        httpRequest = new HttpPost(request.getUrl());
        try {
          String params = request.buildQueryString();
          ((HttpPost)httpRequest).setEntity(new StringEntity(params));
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
      // Header values may be any object and are sent as their toString text.
      for (Object item: request.getHeaders().entrySet()) {
        Map.Entry entry = (Map.Entry)item;
        httpRequest.addHeader(entry.getKey().toString(), entry.getValue().toString());
      }
      // 读取响应
      try {
        HttpResponse response = client.execute(httpRequest);
        int code = response.getStatusLine().getStatusCode();
        HashMap headers = new HashMap();
        for (Header header: response.getAllHeaders()) {
          headers.put(header.getName(), header.getValue());
        }
        setResponseHeaders(headers);
        // The stream is handed over still open; only the failure path and abort shut the
        // connection manager.
        setResponseStream(response.getEntity().getContent());
        // Any 2xx code succeeds, e.g. 204 gives "204", which starts with "2"; other codes become
        // an HttpResponseException so they share the failure path, with headers and stream already
        // stored.
        if (("" + code).startsWith("2")) {
          setStatus(STATUS_COMPLETED);
          return true;
        }
        throw new HttpResponseException(code, response.getStatusLine().getReasonPhrase());
      }
      catch (Exception e) {
        setError(e);
        client.getConnectionManager().shutdown();
        setStatus(STATUS_FAILED);
      }
    }
    return false;
  }
  
  @Override
  public void abort() {
    // Only a running or completed task is aborted; ending in FAILED makes it startable again and
    // lets TaskQueue.removeAborted drop it.
    if (!isStartable()) {
      if (client != null)
        client.getConnectionManager().shutdown();
      setResponseHeaders(null);
      setResponseStream(null);
      setError(null);
      setStatus(STATUS_FAILED);
    }
  }
}
