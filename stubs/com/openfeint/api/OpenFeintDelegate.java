/*
 * Stand-in for OpenFeint's delegate, which can't be had here; the app overrides none of it.
 */
package com.openfeint.api;

public abstract class OpenFeintDelegate {
}
