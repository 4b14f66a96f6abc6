package com.misaza.analytics.android.sdk;

/**
 * The ultra analytics game properties under this SDK's package name, so DataAPI's wrapper methods
 * can be found with it.
 */
public interface DataGameProperties extends com.ultra.analytics.android.sdk.DataGameProperties {
}
