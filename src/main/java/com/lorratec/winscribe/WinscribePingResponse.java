/*
 * Parses the colon-separated ping text into status, API version, sub-status and job number, in
 * that field order. Fields that are missing leave the defaults: UNKNOWN, NA, and null for the
 * version and job number. Example: "Ok:Version3:Visible:1234" gives OK, "3", VISIBLE and 1234.
 */
package com.lorratec.winscribe;

import com.lorratec.log.factory.LoggerFactory;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class WinscribePingResponse {

    private static final Logger LOGGER = LoggerFactory.getInstance().getDefaultLogger();

    private WinscribeStatus winscribeStatus = WinscribeStatus.UNKNOWN;
    private WinscribeSubStatus winscribeSubStatus = WinscribeSubStatus.NA;
    private String apiVersion;
    private Integer jobNumber;

    public WinscribePingResponse(String responseValue) {
        // A null or blank response becomes one empty field, which maps to UNKNOWN status.
        List<String> fields = Arrays.asList(StringUtils.trimToEmpty(responseValue).split(":"));

        if (!fields.isEmpty()) {
            winscribeStatus = WinscribeStatus.get(fields.get(0));
            if (fields.size() > 1) {
                // The prefix test ignores case, and substring(7) drops exactly the seven
                // characters of "version"; a second field without that prefix leaves the version
                // null.
                if (fields.get(1).toLowerCase().startsWith("version")) {
                    this.apiVersion = fields.get(1).substring(7);
                }
                if (fields.size() > 2) {
                    winscribeSubStatus = WinscribeSubStatus.get(fields.get(2), winscribeStatus);

                    if (fields.size() > 3) {
                        try {
                            // A non-numeric job number is logged and left null, which makes
                            // getPingResponse retry.
                            this.jobNumber = Integer.valueOf(fields.get(3));
                        } catch (NumberFormatException e) {
                            LOGGER.warn("Unable to parse job number as integer value: {}", fields.get(3));
                        }
                    }
                }
            }
        }
    }

    public WinscribeStatus getWinscribeStatus() {
        return winscribeStatus;
    }

    public WinscribeSubStatus getWinscribeSubStatus() {
        return winscribeSubStatus;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public Integer getJobNumber() {
        return jobNumber;
    }

    @Override
    public String toString() {
        return "WinscribePingResponse{" +
                "winscribeStatus=" + winscribeStatus +
                ", winscribeSubStatus=" + winscribeSubStatus +
                ", apiVersion='" + apiVersion + '\'' +
                ", jobNumber=" + jobNumber +
                '}';
    }
}
