/*
 * Checks that ExchangeCookieHandler keeps cookies per Camel exchange. A cookie stored from a
 * Set-Cookie header for one exchange comes back as a Cookie header for that exchange and URI,
 * while another exchange in the same context gets none.
 */
package org.apache.camel.http.common.cookie;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;

import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.DefaultExchange;
import org.junit.Test;

public class ExchangeCookieHandlerTest {

    @Test
    public void keepsCookiesForTheirOwnExchangeOnly() throws Exception {
        CookieHandler handler = new ExchangeCookieHandler();
        DefaultCamelContext context = new DefaultCamelContext();
        Exchange first = new DefaultExchange(context);
        Exchange second = new DefaultExchange(context);
        URI uri = URI.create("http://localhost:8099/reporting/start");

        handler.storeCookies(first, uri, Collections.singletonMap("Set-Cookie", Arrays.asList("session=abc")));

        assertEquals(Arrays.asList("session=abc"), handler.loadCookies(first, uri).get("Cookie"));
        // An exchange with no stored cookies gets an empty Cookie list, not a missing entry.
        assertEquals(Collections.emptyList(), handler.loadCookies(second, uri).get("Cookie"));
    }
}
