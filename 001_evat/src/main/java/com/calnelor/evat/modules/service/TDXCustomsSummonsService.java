/*
 * MyBatis-Plus service for summons entities: generic CRUD comes from IService, plus updateIsCheck
 * keyed by a customs number string.
 */
package com.calnelor.evat.modules.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.evat.domain.TDXCustomsSummonsEntity;

public interface TDXCustomsSummonsService extends IService<TDXCustomsSummonsEntity> {

    void updateIsCheck(String customsNo, Integer isCheck);
}
