/* Stand-in for the media player's format holder, which the renderer hands to each read. */
package com.google.android.b;

/**
 * Holds no format, unlike the player's holder, whose read fills it.
 */
public final class n_2 {
}
