/* Stand-in for the User Messaging Platform, which the registries here do not serve: no network, no real form. */
package com.google.android.ump;

/**
 * Holds no code or message, unlike the library's.
 */
public class FormError
{
}
