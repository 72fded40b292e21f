package org.apache.camel.http.common.cookie;

import java.net.CookieManager;

import org.apache.camel.Exchange;

/**
 * Grabs a {@link CookieManager} from the "CamelCookieHandler" exchange property,
 * creating a new one if needed.
 */
public class ExchangeCookieHandler extends BaseCookieHandler {

    @Override
    protected CookieManager getCookieManager(Exchange exchange) {
        // The manager is kept on the exchange itself, so cookies are shared only across calls
        // within the same exchange.
        Object handlerObj = exchange.getProperty("CamelCookieHandler");
        if (handlerObj instanceof CookieManager) {
            return (CookieManager) handlerObj;
        }

        // Create a new cookie handler
        CookieManager handler = new CookieManager();
        // Stored back on the exchange so that later calls within this exchange reuse the same
        // manager and its cookies.
        exchange.setProperty("CamelCookieHandler", handler);
        return handler;
    }

}
