/*
 * Job entry point; its implementation passes last month's tax period to the input-invoice save.
 */
package com.calnelor.evat.modules.service;

public interface NgsTaskService {
    void saveNgsInputInvoice() throws InterruptedException;
}
