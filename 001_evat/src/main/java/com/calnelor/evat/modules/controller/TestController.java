/*
 * Lets a caller post a SealedRecMessage over HTTP and run it directly through
 * VerifyResultListener.process, returning the listener's result. The message is copied into a new
 * instance before it is logged and processed.
 */
package com.calnelor.evat.modules.controller;

import com.calnelor.evat.common.constant.consist.SealedRecMessage;
import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.modules.listener.VerifyResultListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/test")
public class TestController {

    private static final Logger log = LoggerFactory.getLogger(TestController.class);

    @Autowired
    VerifyResultListener verifyResultListener;

    /**
     * With no method given, this mapping accepts any HTTP method on this path.
     */
    @RequestMapping("/verifyResult")
    public JsonResult verifyResult(@RequestBody SealedRecMessage sealedRecMessage) {
        SealedRecMessage newSealedRecMessage = new SealedRecMessage();
        BeanUtils.copyProperties(sealedRecMessage, newSealedRecMessage);
        // The message is logged through its toString, not serialised as JSON as in the other
        // controllers.
        log.info("testSave newCustomsTaxResultResponse:{}", newSealedRecMessage);
        return verifyResultListener.process(newSealedRecMessage);
    }

}
