/*
 * Holds the state that every network task shares: the Request, a status that subclasses move
 * through setStatus, response headers and stream, the last error, and a timeout. setStatus tells
 * the StatusListener only about real changes. isStartable accepts the initial state and both
 * failure states, so execute can be retried after failing, and reset aborts and returns to
 * INITIAL. getProxy and isNetworkAvailable query the Android connectivity service through the
 * stored Context.
 */
package cn.melvono.kk.pk.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.util.Map;

import cn.melvono.config.strings.StringTable;

public abstract class NetworkTask {

  /**
   * Negative states cannot clash with COMPLETED, which equals the HTTP success code.
   */
  public static final int STATUS_INITIAL          = -1;  // 初始化完成尚未执行
  public static final int STATUS_RUNNING          = -2;  // 正在执行
  public static final int STATUS_FAILED           = -3;  // 执行失败
  public static final int STATUS_FAILED_NONETWORK = -4;  // 执行失败，原因网络不可用
  public static final int STATUS_COMPLETED        = 200; // 执行数据接收正常
  
  private Request request;
  private int status;
  private StatusListener listener;
  private ProxyInfo proxy;
  private InputStream responseStream;
  private Map responseHeaders;
  private Exception error;
  /**
   * Seconds; HttpTask multiplies it by 1000 and ignores values of zero or below.
   */
  private float timeout;
  
  protected Context context;
  
  public NetworkTask(Context context, Request request) {
  	this.context = context;
    this.request = request;
    status = STATUS_INITIAL;
    timeout = 30; // 默认30秒超时
  }
  
  public abstract boolean execute();
  
  public abstract void abort();
  
  public boolean isStartable() {
    switch (status) {
      case STATUS_INITIAL:
      case STATUS_FAILED:
      case STATUS_FAILED_NONETWORK:
        return true;
      default:
        return false;
    }
  }
  
  public Request getRequest() {
    return request;
  }
  
  public void reset() {
    abort();
    status = STATUS_INITIAL;
  }
  
  public InputStream getResponseStream() {
    return responseStream;
  }
  
  public Map getResponseHeaders() {
    return responseHeaders;
  }
  
  public int getStatus() {
    return status;
  }
  
  protected void setStatus(int value) {
    // Setting the current status again fires no callback, e.g. submitting a task that is already
    // INITIAL.
    if (value != status) {
      status = value;
      if (listener != null)
        listener.onStatusChanged(this, value);
    }
  }
  
  public Exception getError() {
    return error;
  }

  public float getTimeout() {
    return timeout;
  }
  
  public ProxyInfo getProxy() {
  	// With no proxy set, a carrier proxy on port 80 is chosen by comparing the active network's
  	// extra info with fixed strings. No match, no network or any exception returns null. The
  	// choice is not stored, so the lookup repeats on every call.
  	if (proxy == null) {
  		// choose a proxy from the active network's extra info
  		try {
  			ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
  			NetworkInfo info = mgr.getActiveNetworkInfo();
  			if (info != null) {
  				String extra = info.getExtraInfo();
  				if (StringTable.encodedString90.equals(extra) || StringTable.encodedString95.equals(extra) 
  						|| StringTable.encodedString90.equals(extra) || StringTable.encodedString96.equals(extra))
  					return new ProxyInfo(StringTable.encodedString91, 80);
  				else if (StringTable.encodedString92.equalsIgnoreCase(extra))
  					return new ProxyInfo(StringTable.encodedString93, 80);
  			}
  		}
  		catch (Exception e) {
  		}
  	}
  	return proxy;
  }
  
  public void setListener(StatusListener listener) {
    this.listener = listener;
  }
  
  protected void setResponseStream(InputStream stream) {
    responseStream = stream;
  }
  
  protected void setResponseHeaders(Map headers) {
    responseHeaders = headers;
  }
  
  protected void setError(Exception e) {
    error = e;
  }
  
  public boolean isNetworkAvailable() {
  	try {
      ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      return mgr.getActiveNetworkInfo() != null;
    }
    catch (Exception e) {
      // If the connectivity service cannot be queried, the network is assumed available and the
      // request itself reports any failure.
      return true;
    }
  }
  
}
