/*
 * Lets tests redirect the library by writing baseUrl on the client that ensureApiClient returns.
 */
package com.belnovel.mobile;

/** Points the library's client at a backend, through ApiClient's baseUrl setting. */
public class ClientSetting {
    public static void pointAt(String baseUrl) {
        BelnovelManager.getInstance().ensureApiClient().baseUrl = baseUrl;
    }
}
