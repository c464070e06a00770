/*
 * Each overload adds named values and returns the appender, so report fields can be chained in one
 * expression.
 */
package com.garralia.sdk.base.config;

import org.json.JSONObject;

/**
 * Takes named values for a report.
 */
public interface ParamAppender {
    ParamAppender append(String key, int value);

    ParamAppender append(String key, long value);

    ParamAppender append(String key, String value);

    ParamAppender append(JSONObject values);
}
