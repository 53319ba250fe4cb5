// Stand-in for the real Facebook SDK, written for this project. Only the members the SDK calls.
package com.facebook.login.widget;

/**
 * Only named as a field type by the SDK; no member of it is used.
 */
public class LoginButton {
}
