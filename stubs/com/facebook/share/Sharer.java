// Stand-in for the real Facebook SDK, written for this project. Only the members the SDK calls.
package com.facebook.share;

public interface Sharer {

    /** The result of a completed share; the SDK reads nothing from it. */
    final class Result {
    }
}
