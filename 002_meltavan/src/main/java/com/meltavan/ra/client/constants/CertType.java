/*
 * Two certificate type codes, the strings "0" and "1", held as interface constants.
 */
package com.meltavan.ra.client.constants;

public interface CertType {
    String CERT_TYPE_1 = "1";
    String CERT_TYPE_0 = "0";
}
