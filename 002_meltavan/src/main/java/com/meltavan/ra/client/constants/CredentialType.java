/*
 * String codes for credential types, "1" through "7" and "99", exposed as constants of an
 * interface.
 */
package com.meltavan.ra.client.constants;

public interface CredentialType {
    String CREDENTIAL_TYPE_1 = "1";
    String CREDENTIAL_TYPE_2 = "2";
    String CREDENTIAL_TYPE_3 = "3";
    String CREDENTIAL_TYPE_4 = "4";
    String CREDENTIAL_TYPE_5 = "5";
    String CREDENTIAL_TYPE_6 = "6";
    String CREDENTIAL_TYPE_7 = "7";
    String CREDENTIAL_TYPE_99 = "99";
}
