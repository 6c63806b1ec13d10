/*
 * Persistence contract for customs log rows: fetch by id, list by a loose criteria map, insert and
 * update returning int, a saveLog that takes the fields as separate arguments, and a paged query
 * driven by a CustomsLogRequest.
 */
package com.calnelor.evat.modules.service;

import com.calnelor.evat.common.domain.customs.CustomsLogRequest;
import com.calnelor.evat.domain.TDxCustomsLogEntity;

import java.util.List;
import java.util.Map;

public interface TDxCustomsLogService {

    TDxCustomsLogEntity queryObject(Long id);

    List<TDxCustomsLogEntity> queryList(Map<String, Object> map);

    int save(TDxCustomsLogEntity tDxCustomsLog);

    int update(TDxCustomsLogEntity tDxCustomsLog);

    void saveLog(Long customsId, String customsNo, String type, String userId, String userName, String requestResult);

    List<TDxCustomsLogEntity> paged(CustomsLogRequest customsLogRequest);
}
