/*
 * Algorithm names SM2 and RSA, signature names SM3WithSM2 and SHA1WithRSA, and three int sizes:
 * 256, 1024 and 2048.
 */
package com.meltavan.ra.client.constants;

public interface PKCSConstants {
    String ALGORITHM_SM2 = "SM2";
    String ALGORITHM_RSA = "RSA";
    String SIGNATURE_SM3_WITH_SM2 = "SM3WithSM2";
    String SIGNATURE_SHA1_WITH_RSA = "SHA1WithRSA";
    int SIZE_256 = 256;
    int SIZE_1024 = 1024;
    int SIZE_2048 = 2048;
}
