/*
 * Three user type codes, the strings "0", "1" and "2", held as interface constants.
 */
package com.meltavan.ra.client.constants;

public interface UserType {
    String USER_TYPE_0 = "0";
    String USER_TYPE_1 = "1";
    String USER_TYPE_2 = "2";
}
