// Stand-in for the real LINE SDK, written for this project. Only the members the SDK calls.
package com.linecorp.linesdk;

/** The outcomes this stand-in's login gives. */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL
}
