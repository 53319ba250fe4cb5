/*
 * Three constants naming event targets: Firebase, AppsFlyer, or all of them.
 */
package com.sh.androidptsdk.common.othersdk.eventDate;

public enum EventType {
    EVENT_FIREBASE,
    EVENT_AF,
    EVENT_ALL//全部执行
}
