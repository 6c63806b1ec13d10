/*
 * Revocation reason codes, the strings "1" through "7", held as interface constants.
 */
package com.meltavan.ra.client.constants;

public interface RevokeReasonType {
    String REVOKE_REASON_1 = "1";
    String REVOKE_REASON_2 = "2";
    String REVOKE_REASON_3 = "3";
    String REVOKE_REASON_4 = "4";
    String REVOKE_REASON_5 = "5";
    String REVOKE_REASON_6 = "6";
    String REVOKE_REASON_7 = "7";
}
