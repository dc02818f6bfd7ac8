/*
 * Holds a proxy's host and port, plus a latency that stays 0 until assigned.
 */
package io.belnetia.pojo;

public class ProxyConfig {
    public String host;
    public int port;
    public float latency;

    public ProxyConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
