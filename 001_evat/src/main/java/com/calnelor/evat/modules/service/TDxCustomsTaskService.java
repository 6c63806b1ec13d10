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
     * Several task ids arrive in one String. Its format is set by the implementation.
     */
    int saveTask(String customsTaskIds);

    void makeCustomsTask();

    void makeCustomsTaskResult();

    /**
     * Returns Object, so callers must cast to what the implementation gives back.
     */
    Object checkRequest(String taskId);
}
