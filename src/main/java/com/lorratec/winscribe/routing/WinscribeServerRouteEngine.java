/*
 * Runs the WinscribeServerRouteBuilder route for one folder in a Camel context, which
 * WinscribeServerExtension starts from loadExtension and stops from finish.
 */
package com.lorratec.winscribe.routing;

import com.lorratec.log.factory.LoggerFactory;

import java.io.File;

import org.apache.camel.CamelContext;
import org.apache.camel.impl.DefaultCamelContext;
import org.slf4j.Logger;

public class WinscribeServerRouteEngine {

    /**
     * Static, so all instances share this context, which is separate from the one in
     * WinscribeRouteEngine.
     */
    public static CamelContext camelContext = new DefaultCamelContext();
    private static final Logger LOGGER = LoggerFactory.getInstance().getDefaultLogger();
    private File winscribeFolder;

    public WinscribeServerRouteEngine(File winscribeFolder) {
        this.winscribeFolder = winscribeFolder;
    }

    public void start() {
        try {
            camelContext.addRoutes(new WinscribeServerRouteBuilder(winscribeFolder));

            camelContext.start();
        } catch (Exception e) {
            LOGGER.error("Fail to initialize the RoutingEngine for Winscribe", e);
            LOGGER.error("The TMS won't process anymore the events sent by Winscribe");
        }
    }

    public void stop() throws Exception {
        camelContext.stop();
    }
}
