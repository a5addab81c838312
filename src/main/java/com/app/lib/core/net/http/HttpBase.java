package com.app.lib.core.net.http;

/**
 * Base of the static HTTP helpers.
 */
public abstract class HttpBase {
}
