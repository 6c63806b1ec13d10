/*
 * Lock operations keyed by a String code, on top of MyBatis-Plus IService CRUD; isDo answers with
 * a boxed Boolean.
 */
package com.calnelor.evat.modules.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.evat.domain.TDxNgsLockEntity;

public interface TDxNgsLockService extends IService<TDxNgsLockEntity> {

    void lock(String code);

    void unLock(String code);

    Boolean isDo(String code);

}
