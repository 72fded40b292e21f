/*
 * Resets the static operationFromWinscribe flag that WinscribeBeginProcessor sets when it routes a
 * message on to HTTP.
 */
package com.lorratec.winscribe.routing.processor;

import com.lorratec.winscribe.routing.WinscribeRouteBuilder;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

public class WinscribeEndProcessor implements Processor
{
    @Override
    public void process(Exchange exchange)
    {
        WinscribeRouteBuilder.operationFromWinscribe = false;
    }
}
