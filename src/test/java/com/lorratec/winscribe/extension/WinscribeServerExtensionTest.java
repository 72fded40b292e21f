/*
 * Checks the extension's lifecycle against the static Camel context of WinscribeServerRouteEngine.
 * loadExtension refuses a dir that is a file or does not exist and adds no route. It accepts an
 * existing folder and starts exactly one route, and finish stops the context.
 */
package com.lorratec.winscribe.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorratec.winscribe.routing.WinscribeServerRouteEngine;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WinscribeServerExtensionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startsOnAReportFolderOnlyAndFinishStopsTheRoute() throws Exception {
        WinscribeServerExtension extension = new WinscribeServerExtension();
        extension.setIndex("winscribe");
        extension.init(new String[0]);

        assertFalse(extension.loadExtension(Collections.singletonMap("dir", folder.newFile("report.txt").getPath())));
        assertFalse(extension.loadExtension(Collections.singletonMap("dir", new File(folder.getRoot(), "missing").getPath())));
        // The two refused loads must leave no route behind.
        assertTrue(WinscribeServerRouteEngine.camelContext.getRoutes().isEmpty());

        assertTrue(extension.loadExtension(Collections.singletonMap("dir", folder.getRoot().getPath())));
        // Exactly one route is expected for the accepted folder.
        assertEquals(1, WinscribeServerRouteEngine.camelContext.getRoutes().size());
        assertTrue(WinscribeServerRouteEngine.camelContext.getStatus().isStarted());

        extension.finish();
        assertTrue(WinscribeServerRouteEngine.camelContext.getStatus().isStopped());
    }
}
