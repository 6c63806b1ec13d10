/*
 * Offers a two-step invoice entry-account flow: a POST submits the request, and a GET looks up the
 * result by task id. Both delegate to InvoiceEntryAccountService and return its JsonResult
 * unchanged.
 */
package com.calnelor.evat.modules.controller;

import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.invoiceEntryAccount.EntryAccountRequest;
import com.calnelor.evat.common.modules.invoice.InvoiceEntryAccountService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/InvoiceEntryAccount")
public class InvoiceEntryAccountController {

    @Autowired
    private InvoiceEntryAccountService entryAccountService;

    /**
     * 进行发票入账
     * @param request 入账业务入参
     */
    @PostMapping("/invoiceEntryAccount")
    public JsonResult invoiceEntryAccount(@RequestBody EntryAccountRequest request){
        // The request body goes to the service without copying or validation in this controller.
        return entryAccountService.entryAccount(request);
    }

    /**
     * 获取发票入账结果
     * @param taskId 异步任务ID
     */
    @GetMapping("/getEntryAccountResule/{taskId}")
    public JsonResult getEntryAccountResule(@PathVariable String taskId){
        // The task id is passed as received; there is no strSecurityFilter call here.
        return entryAccountService.getEntryAccountResule(taskId);
    }

}
