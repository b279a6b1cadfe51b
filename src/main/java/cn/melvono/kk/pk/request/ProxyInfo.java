/*
 * Holds a proxy host and port, set once by the constructor and read through two getters.
 */
package cn.melvono.kk.pk.request;

public class ProxyInfo {
  
  private String host;
  private int port;
  
  public ProxyInfo(String host, int port) {
    this.host = host;
    this.port = port;
  }
  
  public String getHost() {
    return host;
  }
  
  public int getPort() {
    return port;
  }
  
}
