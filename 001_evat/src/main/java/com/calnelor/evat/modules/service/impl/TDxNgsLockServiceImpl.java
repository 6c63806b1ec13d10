/*
 * Keeps one lock flag per operation type in a table row keyed by that type. lock and unLock
 * overwrite the flag through updateIsLock, which creates the row the first time a type is used.
 * Both log and swallow any failure, so callers never see one. isDo reports whether the operation
 * may run, reading the same row. lock does not check the current flag; it only writes it.
 */
package com.calnelor.evat.modules.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.evat.domain.TDxNgsLockEntity;
import com.calnelor.evat.enums.NgsIsLockEnum;
import com.calnelor.evat.modules.mapper.TDxNgsLockMapper;
import com.calnelor.evat.modules.service.TDxNgsLockService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class TDxNgsLockServiceImpl extends ServiceImpl<TDxNgsLockMapper, TDxNgsLockEntity> implements TDxNgsLockService {

    private static final Logger log = LoggerFactory.getLogger(TDxNgsLockServiceImpl.class);

    @Override
    public void lock(String operationType) {
        // Failures are logged and not rethrown, so a caller cannot tell whether the flag was set.
        try {
            updateIsLock(operationType, NgsIsLockEnum.LOCK.getCode());
        } catch (Exception e) {
            log.error("ngs汇总上锁失败!", e);
        }

    }

    @Override
    public void unLock(String operationType) {
        try {
            updateIsLock(operationType, NgsIsLockEnum.UN_LOCK.getCode());
        } catch (Exception e) {
            log.error("ngs汇总解锁失败!", e);
        }
    }

    @Override
    public Boolean isDo(String operationType) {
        LambdaQueryWrapper<TDxNgsLockEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(TDxNgsLockEntity::getOperationType, operationType);
        // getOne expects at most one row per operation type.
        TDxNgsLockEntity entity = this.getOne(queryWrapper);
        if (!ObjectUtils.isEmpty(entity)
                && entity.getIsLock().equals(NgsIsLockEnum.LOCK.getCode()))
            return false;
        return true;
    }

    /**
     * Reads the row and then writes it in two separate steps, with no check of the current flag
     * value.
     */
    private void updateIsLock(String operationType, Integer isLock) {
        LambdaQueryWrapper<TDxNgsLockEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(TDxNgsLockEntity::getOperationType, operationType);
        TDxNgsLockEntity entity = this.getOne(queryWrapper);
        // The first lock or unlock call for an operation type creates its row with the requested
        // flag.
        if (ObjectUtils.isEmpty(entity)) {
            entity = new TDxNgsLockEntity();
            entity.setOperationType(operationType);
            entity.setIsLock(isLock);
            entity.setCreateTime(new Date());
            entity.setUpdateTime(new Date());
            this.save(entity);
        } else {
            entity.setIsLock(isLock);
            entity.setUpdateTime(new Date());
            this.updateById(entity);
        }
    }
}
