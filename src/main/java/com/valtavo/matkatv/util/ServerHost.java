package com.valtavo.matkatv.util;

/**
 * The one setting through which every server host named in the code is read. By default a URL
 * stays as the code wrote it. When the system property "matkatv.server" holds a base URL (such as
 * http://127.0.0.1:8123), runs and tests reach that server instead, with the original host as the
 * first path segment: https://api.example/api/v3/epg becomes http://127.0.0.1:8123/api.example/api/v3/epg.
 */
public class ServerHost {

    public static final String PROPERTY = "matkatv.server";

    public static String url(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        String rest = url.substring(hostStart + 3);
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "/" : rest.substring(slash);
        int port = host.indexOf(':');
        if (port >= 0) {
            host = host.substring(0, port);
        }
        return server + "/" + host + path;
    }
}
