/* Stand-in for Google Mobile Ads, which the registries here do not serve: no network, no real ads. */
package com.google.android.gms.ads;

/**
 * Holds no code or message, unlike the library's AdError.
 */
public class AdError
{
}
