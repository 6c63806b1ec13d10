/*
 * Stores and looks up invoice file records through one mapper: by example fields, by invoice code,
 * number and file suffix, or by id. The save method fixes the status, type, update user and both
 * timestamps before inserting. The update method requires an id and refreshes the update time.
 */
package com.calnelor.evat.modules.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.calnelor.evat.domain.TXfInvoiceFileEntity;
import com.calnelor.evat.modules.mapper.TXfInvoiceFileMapper;
import com.calnelor.evat.modules.service.TXfInvoiceFileService;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 下载文件资源	 服务实现类
 * </p>
 *
 */
@Service
public class TXfInvoiceFileServiceImpl implements TXfInvoiceFileService {

    private static final Logger log = LoggerFactory.getLogger(TXfInvoiceFileServiceImpl.class);

    @Autowired
    private TXfInvoiceFileMapper tXfInvoiceFileMapper;

    /**
     * Each non-null field of the probe adds an equality condition. A probe with every field null
     * adds none, and selectOne then runs over the whole table, where MyBatis-Plus fails if more
     * than one row matches.
     */
    @Override
    public TXfInvoiceFileEntity selectOne(TXfInvoiceFileEntity tXfInvoiceFileEntity) {
        if (tXfInvoiceFileEntity == null) {
            return null;
        }

        LambdaQueryWrapper<TXfInvoiceFileEntity> queryWrapper = new LambdaQueryWrapper<>();
        if (tXfInvoiceFileEntity.getId() != null) {
            queryWrapper.eq(TXfInvoiceFileEntity::getId, tXfInvoiceFileEntity.getId());
        }
        queryWrapper.eq(Objects.nonNull(tXfInvoiceFileEntity.getInvoiceNo()), TXfInvoiceFileEntity::getInvoiceNo, tXfInvoiceFileEntity.getInvoiceNo());
        queryWrapper.eq(Objects.nonNull(tXfInvoiceFileEntity.getInvoiceCode()), TXfInvoiceFileEntity::getInvoiceCode, tXfInvoiceFileEntity.getInvoiceCode());
        queryWrapper.eq(Objects.nonNull(tXfInvoiceFileEntity.getFileSuffix()), TXfInvoiceFileEntity::getFileSuffix, tXfInvoiceFileEntity.getFileSuffix());
        return tXfInvoiceFileMapper.selectOne(queryWrapper);
    }

    @Override
    public List<TXfInvoiceFileEntity> findList(TXfInvoiceFileEntity tXfInvoiceFileEntity) {
        return tXfInvoiceFileMapper.findList(tXfInvoiceFileEntity);
    }

    /**
     * Status is always set to 1 and type to -1, and the update user is copied from the create
     * user. The update time equals the create time at insert. The whole entity is logged as JSON
     * before the insert, and the inserted-row count is returned.
     */
    @Override
    public int save(TXfInvoiceFileEntity tXfInvoiceFileEntity) {
        log.info("TXfInvoiceFileServiceImpl.save param:{}", JSON.toJSONString(tXfInvoiceFileEntity));
        tXfInvoiceFileEntity.setUpdateUser(tXfInvoiceFileEntity.getCreateUser());
        tXfInvoiceFileEntity.setStatus(1);
        tXfInvoiceFileEntity.setType(-1);
        tXfInvoiceFileEntity.setUpdateUser(tXfInvoiceFileEntity.getCreateUser());
        tXfInvoiceFileEntity.setCreateTime(new Date());
        tXfInvoiceFileEntity.setUpdateTime(tXfInvoiceFileEntity.getCreateTime());
        return tXfInvoiceFileMapper.insert(tXfInvoiceFileEntity);
    }

    /**
     * A null suffix returns null without a query. Otherwise every file for the code and number is
     * loaded, and the first whose suffix matches ignoring case is returned, so "PDF" matches a
     * stored "pdf"; null is returned when none matches.
     */
    @Override
    public TXfInvoiceFileEntity queryByInvoiceCodeAndNo(String invoiceCode, String invoiceNo, String fileSuffix) {
        if (fileSuffix == null) {
            return null;
        }
        LambdaQueryWrapper<TXfInvoiceFileEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(TXfInvoiceFileEntity::getInvoiceCode, invoiceCode);
        queryWrapper.eq(TXfInvoiceFileEntity::getInvoiceNo, invoiceNo);
        List<TXfInvoiceFileEntity> list = tXfInvoiceFileMapper.selectList(queryWrapper);
        if (list == null || list.size() == 0) {
            return null;
        } else {
            for (TXfInvoiceFileEntity item : list) {
                if (StringUtils.equalsAnyIgnoreCase(item.getFileSuffix(), fileSuffix)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * A null entity or a null id throws instead of returning 0; otherwise the update time is
     * refreshed before the update by id.
     */
    @Override
    public int updateById(TXfInvoiceFileEntity tXfInvoiceFileEntity) {
        if (tXfInvoiceFileEntity == null) {
            throw new RuntimeException("参数不能为空");
        }
        if (tXfInvoiceFileEntity.getId() == null) {
            throw new RuntimeException("ID不能为空");
        }
        tXfInvoiceFileEntity.setUpdateTime(new Date());
        return tXfInvoiceFileMapper.updateById(tXfInvoiceFileEntity);
    }

    /**
     * A blank id returns null without a query; otherwise the first row matching the id is
     * returned, or null when none matches.
     */
    @Override
    public TXfInvoiceFileEntity queryById(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        LambdaQueryWrapper<TXfInvoiceFileEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(TXfInvoiceFileEntity::getId, id);
        List<TXfInvoiceFileEntity> list = tXfInvoiceFileMapper.selectList(queryWrapper);
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }
}
