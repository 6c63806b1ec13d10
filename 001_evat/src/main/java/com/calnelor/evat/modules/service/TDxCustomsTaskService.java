package com.calnelor.evat.modules.service;

import com.calnelor.evat.domain.TDxCustomsTaskEntity;

import java.util.List;
import java.util.Map;

public interface TDxCustomsTaskService {

    TDxCustomsTaskEntity queryObject(Long id);

    List<TDxCustomsTaskEntity> queryList(Map<String, Object> map);

    int save(TDxCustomsTaskEntity tDxCustomsTask);

    int update(TDxCustomsTaskEntity tDxCustomsTask);

    /**
     * One task arrives as JSON text and is inserted as a new row.
     */
    int saveTask(String params);

    void makeCustomsTask();

    void makeCustomsTaskResult();

    /**
     * Returns Object, so callers must cast to what the implementation gives back.
     */
    Object checkRequest(String taskId);
}
