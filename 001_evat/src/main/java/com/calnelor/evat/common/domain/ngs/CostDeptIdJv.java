/*
 * Pairs a cost department id with its JV code.
 */
package com.calnelor.evat.common.domain.ngs;

import lombok.Data;

/**
 * 费用部门对应的JV
 */
@Data
public class CostDeptIdJv {

    private String costDeptId;

    private String jvCode;
}
