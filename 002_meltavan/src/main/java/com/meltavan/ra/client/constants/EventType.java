/*
 * Two event type codes, the strings "0" and "1", held as interface constants.
 */
package com.meltavan.ra.client.constants;

public interface EventType {
    String EVENT_TYPE_0 = "0";
    String EVENT_TYPE_1 = "1";
}
