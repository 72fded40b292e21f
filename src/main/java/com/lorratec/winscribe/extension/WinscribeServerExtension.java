/*
 * Plugs the Winscribe report intake into the host's extension life cycle. loadExtension picks a
 * watched folder, registers the patient and series listener and starts the server route engine on
 * that folder, and finish stops the engine.
 */
package com.lorratec.winscribe.extension;

import com.lorratec.log.factory.LoggerFactory;
import com.lorratec.winscribe.core.WinscribeUpdatePatientSeriesListener;
import com.lorratec.winscribe.routing.WinscribeServerRouteEngine;

import java.io.File;
import java.util.Map;

import org.slf4j.Logger;

import lorratec.extension.Extension;

public class WinscribeServerExtension implements Extension {

    private static final Logger LOGGER = LoggerFactory.getInstance().getDefaultLogger();
    private String index;
    private WinscribeServerRouteEngine winscribeServerRouteEngine;
    private final String defaultFolder = "C:/Report";


    @Override
    public boolean setIndex(String index) {
        this.index = index;
        return true;
    }

    @Override
    public boolean init(String[] args) {
        return true;
    }

    @Override
    public boolean finish() {
        // If loadExtension never started an engine, the field is still null; the resulting
        // exception is caught here and only logged.
        try {
            winscribeServerRouteEngine.stop();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return false;
    }

    @Override
    public Object execute(Object command) {
        return null;
    }

    @Override
    public String getIndex() {
        return index;
    }

    @Override
    public boolean loadExtension(Map<String, String> args) {
        // The folder comes from the "dir" argument, and null arguments, a missing key or an empty
        // value all fall back to C:/Report.
        String folder = defaultFolder;
        if (args != null) {
            folder = args.get("dir");
            if (folder == null || folder.isEmpty()) {
                folder = defaultFolder;
            }
        }

        File winscribeDir = new File(folder);
        // If the folder is not an existing directory, no listener is registered, no route is
        // started and false is returned.
        if (!winscribeDir.isDirectory()) {
            LOGGER.error("The path {} : is not a directory ", winscribeDir);
            LOGGER.error("The Winscribe Extension is not executed !");
            return false;
        }

        // Add our listener
        WinscribeUpdatePatientSeriesListener.getInstance().initialize();
        winscribeServerRouteEngine = new WinscribeServerRouteEngine(winscribeDir);
        winscribeServerRouteEngine.start();
        return true;
    }
}
