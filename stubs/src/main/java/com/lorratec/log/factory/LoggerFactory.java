package com.lorratec.log.factory;

import org.slf4j.Logger;

/**
 * Stand-in for the maker's logging utility: hands out one slf4j logger for the whole program.
 */
public final class LoggerFactory {

    private static final LoggerFactory INSTANCE = new LoggerFactory();

    public static LoggerFactory getInstance() {
        return INSTANCE;
    }

    public Logger getDefaultLogger() {
        return org.slf4j.LoggerFactory.getLogger("lorratec");
    }
}
