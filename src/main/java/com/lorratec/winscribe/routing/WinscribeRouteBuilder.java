/*
 * Defines a Camel route that takes files from a folder, runs them through the begin processor,
 * posts them to a local HTTP server on the given port and passes the reply to the end processor.
 */
package com.lorratec.winscribe.routing;

import com.lorratec.log.factory.LoggerFactory;
import com.lorratec.winscribe.routing.processor.WinscribeBeginProcessor;
import com.lorratec.winscribe.routing.processor.WinscribeEndProcessor;

import java.io.File;

import org.apache.camel.Exchange;
import org.apache.camel.builder.RouteBuilder;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class WinscribeRouteBuilder extends RouteBuilder {

    private static final Logger LOGGER = LoggerFactory.getInstance().getDefaultLogger();

    private Integer serverPort;

    private File winscribeFolder;
    public static boolean operationFromWinscribe = false;

    public WinscribeRouteBuilder(File winscribeFolder,Integer serverPort) {
        this.serverPort = serverPort;
        this.winscribeFolder = winscribeFolder;
    }

    @Override
    public void configure() {
        // The folder is polled every 1000 ms, and idempotent=true stops a file name that was
        // already consumed from being processed again.
        from("file:" + winscribeFolder.getAbsolutePath() + "?idempotent=true&delay=1000")
                .process(new WinscribeBeginProcessor())
                .to("http://localhost:" + serverPort)
                .process(new WinscribeEndProcessor());
    }

    public static String getValue(Exchange exchange, String field) {
        String xml = exchange.getIn().getBody(String.class);
        // Returns the text between the first <field> and </field>, for example "x" for field "a"
        // in "<a>x</a>", or null if either tag is absent.
        return StringUtils.substringBetween(xml, "<" + field + ">", "</" + field + ">");
    }

    public static boolean isOperationFromWinscribe(){
        return operationFromWinscribe;
    }


}
