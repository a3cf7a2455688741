/*
 * Rewrites a URL onto an alternative base when one is set, keeping everything from the first slash
 * after the host.
 */
package com.elvarix.mdcar.utils.httpUtil;

/**
 * The one setting that sends the backend and OSS requests to another base, such as a local server
 * at http://127.0.0.1:PORT: the system property "mdcar.backend". Off by default: the URLs
 * stay as written. Only the scheme and host are replaced; the ResultEvent tags keep the URL as written.
 */
public class BackendHost {

    public static String url(String url) {
        String base = System.getProperty("mdcar.backend");
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int host = url.indexOf("://");
        int path = host < 0 ? -1 : url.indexOf('/', host + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }
}
