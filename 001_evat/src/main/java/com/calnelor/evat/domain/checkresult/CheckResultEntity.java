/*
 * Carries a check-result code together with its Result payload; Lombok generates the getters and
 * setters.
 */
package com.calnelor.evat.domain.checkresult;

import lombok.Data;

/**
 * 海关缴款书勾选结果，code 见 CheckResultEnum
 */
@Data
public class CheckResultEntity {

    private String code;

    private Result result;
}
