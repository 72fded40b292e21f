/*
 * Each method receives the current exchange, so an implementation chooses where cookies live;
 * header-style cookie maps are stored and loaded per URI.
 */
package org.apache.camel.http.common.cookie;

import java.io.IOException;
import java.net.CookieStore;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.camel.Exchange;

/**
 * Leveraged by HTTP based component to share cookies between exchanges.
 */
public interface CookieHandler {

    void storeCookies(Exchange exchange, URI uri, Map<String, List<String>> cookies) throws IOException;

    Map<String, List<String>> loadCookies(Exchange exchange, URI uri) throws IOException;

    CookieStore getCookieStore(Exchange exchange);

}
