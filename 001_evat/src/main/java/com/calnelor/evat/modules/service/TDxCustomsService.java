package com.calnelor.evat.modules.service;

import com.calnelor.evat.common.domain.JsonResult;
import com.calnelor.evat.common.domain.customs.CustomsTaxCheckRequest;
import com.calnelor.evat.common.domain.customs.CustomsTaxResultResponse;
import com.calnelor.evat.domain.TDxCustomsEntity;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public interface TDxCustomsService {

    TDxCustomsEntity queryObject(Long id);

    List<TDxCustomsEntity> queryList(Map<String, Object> map);

    int save(TDxCustomsEntity tDxCustoms);

    int update(TDxCustomsEntity tDxCustoms);

    int saveCustoms(CustomsTaxResultResponse customsTaxResultResponse);

    /**
     * check and checkResult are split. Results are fetched later by taskId, and checkTask
     * takes the same request type as check.
     */
    JsonResult check(CustomsTaxCheckRequest customsTaxCheckRequest);

    JsonResult checkResult(String taskId);

    JsonResult checkTask(CustomsTaxCheckRequest customsTaxCheckRequest);
}
