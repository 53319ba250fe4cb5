// Stand-in for the real Facebook SDK, written for this project. Only the members the SDK calls.
package com.facebook;

/**
 * The response passed next to the JSON object of a Graph request. No member of it is read.
 */
public class GraphResponse {
    GraphResponse() {
    }
}
