package com.samsung.mediahub.contentProvider;

/**
 * Hides a value before it reaches the log, as ContentFormatter.mask does.
 */
public class LogEncoder {
    public String encode(String value) {
        return new ContentFormatter().mask(value);
    }
}
