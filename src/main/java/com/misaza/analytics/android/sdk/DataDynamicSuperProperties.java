package com.misaza.analytics.android.sdk;

/**
 * The ultra analytics dynamic super properties under this SDK's package name, so DataAPI's
 * wrapper methods can be found with it.
 */
public interface DataDynamicSuperProperties extends com.ultra.analytics.android.sdk.DataDynamicSuperProperties {
}
