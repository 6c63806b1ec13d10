/*
 * Invoice verification contract; the shown implementation blocks until a result arrives and
 * returns a raw JsonResult.
 */
package com.calnelor.evat.modules.service;

import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.verify.VerificationRequest;

public interface InvoiceVerifyService {
    JsonResult invoiceVerifySync(VerificationRequest verificationRequest);
}
