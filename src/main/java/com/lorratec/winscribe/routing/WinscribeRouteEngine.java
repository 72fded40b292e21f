/*
 * Runs the WinscribeRouteBuilder route in a Camel context. start adds the route for the folder and
 * port and then starts the context, and stop stops it.
 */
package com.lorratec.winscribe.routing;

import com.lorratec.log.factory.LoggerFactory;

import java.io.File;

import org.apache.camel.CamelContext;
import org.apache.camel.impl.DefaultCamelContext;
import org.slf4j.Logger;

public class WinscribeRouteEngine {

    /**
     * Static, so every instance adds routes to and stops this same context.
     */
    public static CamelContext camelContext = new DefaultCamelContext();
    private static final Logger LOGGER = LoggerFactory.getInstance().getDefaultLogger();
    private File winscribeFolder;

    public WinscribeRouteEngine(File winscribeFolder) {
        this.winscribeFolder = winscribeFolder;
    }

    public void start(Integer serverPort) {
        try {
            camelContext.addRoutes(new WinscribeRouteBuilder(winscribeFolder,serverPort));

            camelContext.start();
        } catch (Exception e) {
            // Failures are only logged, and start returns normally either way.
            LOGGER.error("Fail to initialize the RoutingEngine for Winscribe", e);
            LOGGER.error("The TMRHE won't process anymore the events sent by Winscribe");
        }
    }

    public void stop() throws Exception {
        camelContext.stop();
    }
}
