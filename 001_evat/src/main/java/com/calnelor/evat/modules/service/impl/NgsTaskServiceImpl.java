/*
 * Job wrapper that derives the previous month from the current clock as a yyyyMM tax period and
 * passes it to the input invoice service with authStatus "4" and a null tax number and uuid.
 */
package com.calnelor.evat.modules.service.impl;

import com.calnelor.evat.modules.service.NgsTaskService;
import com.calnelor.evat.modules.service.TDxNgsInputInvoiceService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NgsTaskServiceImpl implements NgsTaskService {

    private static final Logger log = LoggerFactory.getLogger(NgsTaskServiceImpl.class);

    @Autowired
    private TDxNgsInputInvoiceService ngsInputInvoiceService;

    @Override
    public void saveNgsInputInvoice() throws InterruptedException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
        Calendar calendar = Calendar.getInstance();
        // Calendar rolls the year back, so a January run yields December of the previous year.
        calendar.add(Calendar.MONTH, -1);
        String taxPeriod = simpleDateFormat.format(calendar.getTime());
        ngsInputInvoiceService.saveNgsInputInvoice(taxPeriod, null, "4", null);
    }


}
