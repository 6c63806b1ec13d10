/*
 * Turns an invoice verification result into one stored invoice record plus its numbered detail
 * lines, and also offers paged and counted queries over those records. verifySaveOrUpdate builds
 * the record from the main invoice data and sets the tax rate, status and special flag. It then
 * hands the record to saveOrUpdate, which looks up an existing row by invoice code plus number and
 * either updates it or inserts a new one. After that, the detail rows stored under the same key
 * are deleted and written again from the result's lines. Both writers find the existing row
 * through selectOne.
 */
package com.calnelor.evat.modules.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.calnelor.evat.common.constant.enums.SourceSystemEnum;
import com.calnelor.evat.common.domain.verify.InvoiceDetail;
import com.calnelor.evat.common.domain.verify.InvoiceMain;
import com.calnelor.evat.common.domain.verify.VerificationResponse;
import com.calnelor.evat.common.entity.TInvoiceTaxMappingEntity;
import com.calnelor.evat.common.utils.DateUtils;
import com.calnelor.evat.domain.TDxRecordInvoiceDetailEntity;
import com.calnelor.evat.domain.TDxRecordInvoiceEntity;
import com.calnelor.evat.modules.mapper.TDxRecordInvoiceMapper;
import com.calnelor.evat.modules.service.TDxRecordInvoiceDetailService;
import com.calnelor.evat.modules.service.TDxRecordInvoiceService;
import com.calnelor.evat.modules.service.TInvoiceTaxMappingService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 电子底账采集记录- 进销项发票主信息表	 服务实现类
 * </p>
 *
 */
@Service
public class TDxRecordInvoiceServiceImpl implements TDxRecordInvoiceService {

    private static final Logger log = LoggerFactory.getLogger(TDxRecordInvoiceServiceImpl.class);

    @Autowired
    private TDxRecordInvoiceDetailService tDxRecordInvoiceDetailService;

    @Autowired
    private TDxRecordInvoiceMapper tDxRecordInvoiceMapper;

    @Autowired
    private TInvoiceTaxMappingService invoiceTaxMappingService;

    /**
     * Any exception, including a bad number string or a null status, is only logged and not
     * rethrown, so callers get no sign of failure. Work done before the throw, such as the upsert
     * of the main row, is not undone here.
     */
    @Override
    public void verifySaveOrUpdate(VerificationResponse.VerificationResult verificationResult) {
        try {
            InvoiceMain invoiceMain = verificationResult.getInvoiceMain();
            if (invoiceMain == null) {
                return;
            }

            // The key is the code, or "" when the code is blank, followed by the number: code
            // "044001" with number "123" gives "044001123", and a null code gives "123".
            String uuid = StringUtils.defaultIfBlank(invoiceMain.getInvoiceCode(), "") + invoiceMain.getInvoiceNo();
            TDxRecordInvoiceEntity existingRecord = new TDxRecordInvoiceEntity();
            existingRecord.setUuid(uuid);
            // This lookup only serves to keep the stored source system below; saveOrUpdate looks
            // up the row again to choose between update and insert.
            existingRecord = selectOne(existingRecord);

            List<InvoiceDetail> invoiceDetails = verificationResult.getInvoiceDetails();

            TDxRecordInvoiceEntity recordInvoice=new TDxRecordInvoiceEntity();
            recordInvoice.setInvoiceCode(invoiceMain.getInvoiceCode());
            recordInvoice.setInvoiceNo(invoiceMain.getInvoiceNo());
            // The amount strings are parsed as BigDecimal, so a null or non-numeric value throws
            // here, before anything is written.
            recordInvoice.setInvoiceAmount(new BigDecimal(invoiceMain.getAmountWithoutTax()));
            // The deductible amount starts out equal to the amount without tax.
            recordInvoice.setDkInvoiceamount(new BigDecimal(invoiceMain.getAmountWithoutTax()));
            recordInvoice.setInvoiceDate(DateUtils.convertStringToDate(invoiceMain.getPaperDrewDate()));
            recordInvoice.setTotalAmount(new BigDecimal(invoiceMain.getAmountWithTax()));
            recordInvoice.setTaxAmount(new BigDecimal(invoiceMain.getTaxAmount()));
            if (!invoiceDetails.isEmpty()) {
                // The rate of the first line is taken, then cleared below when the lines disagree:
                // rates "0.13","0.13" give a count of 1 and keep 0.13, while "0.13","0.09" give 2
                // and leave the rate null.
                recordInvoice.setTaxRate(new BigDecimal(invoiceDetails.get(0).getTaxRate()));
            }
            // 税率不一，不赋值
            long taxRateCount = invoiceDetails.stream().map(InvoiceDetail::getTaxRate).distinct().count();
            if (taxRateCount > 1) {
                recordInvoice.setTaxRate(null);
            }
            recordInvoice.setInvoiceType(invoiceMain.getInvoiceType());
            recordInvoice.setGfName(invoiceMain.getPurchaserName());
            recordInvoice.setGfTaxNo(invoiceMain.getPurchaserTaxNo());
            recordInvoice.setGfAddressAndPhone(invoiceMain.getPurchaserAddrTel());
            recordInvoice.setGfBankAndNo(invoiceMain.getPurchaserBankInfo());
            recordInvoice.setCheckCode(invoiceMain.getCheckCode());
            recordInvoice.setXfName(invoiceMain.getSellerName());
            recordInvoice.setXfTaxNo(invoiceMain.getSellerTaxNo());
            recordInvoice.setXfAddressAndPhone(invoiceMain.getSellerAddrTel());
            recordInvoice.setXfBankAndNo(invoiceMain.getSellerBankInfo());
            // An existing row keeps whatever source system it already had; only a new row gets the
            // verification source code.
            recordInvoice.setSourceSystem(Optional.ofNullable(existingRecord).
                    map(TDxRecordInvoiceEntity::getSourceSystem).orElse(SourceSystemEnum.DZ_SOURCE_VERIFY.getCode()));
            recordInvoice.setGoodsListFlag(invoiceMain.getGoodsListFlag());
            recordInvoice.setMachinecode(invoiceMain.getMachineCode());
            recordInvoice.setInvoiceStatus(convertStatus(invoiceMain.getStatus(), invoiceMain.getRedFlag()));
            recordInvoice.setRemark(invoiceMain.getRemark());
            // The detail flag is set to "1" even when the result has no lines.
            recordInvoice.setDetailYesorno("1");
            recordInvoice.setUuid(Objects.toString( invoiceMain.getInvoiceCode(), "") + invoiceMain.getInvoiceNo());
            // 判断货物和税收编码是否存在，存在赋值表示某合规发票种类
            List<String> goodsTaxNoList = invoiceDetails.stream().map(InvoiceDetail::getGoodsTaxNo).distinct().collect(Collectors.toList());
            // When several goods tax codes have mappings, the first returned row decides the
            // special flag. With no mapping, or no lines, the flag is left unset.
            List<TInvoiceTaxMappingEntity> invoiceTaxMappingList = goodsTaxNoList.isEmpty() ? Collections.emptyList() : invoiceTaxMappingService.list(new LambdaQueryWrapper<TInvoiceTaxMappingEntity>()
                    .in(TInvoiceTaxMappingEntity::getGoodsTaxNo,goodsTaxNoList));
            if (CollectionUtils.isNotEmpty(invoiceTaxMappingList)) {
                String invoiceType = invoiceTaxMappingList.get(0).getInvoiceType();
                recordInvoice.setSpecialFlag(invoiceType);
            }

            // saveOrUpdate stamps the update date and fills in the id or the create date before
            // the detail rows are touched.
            saveOrUpdate(recordInvoice);
            // With no lines, the detail rows stored earlier stay as they are; only a non-empty
            // list replaces them.
            if (invoiceDetails.size() > 0) {
                List<TDxRecordInvoiceDetailEntity> detailList = new ArrayList<>();
                Map<String,Object> columnMap=new HashMap<>();
                columnMap.put("uuid",uuid);
                // All old detail rows with this key are removed first, so rerunning the same
                // result does not duplicate lines.
                tDxRecordInvoiceDetailService.deleteByMap(columnMap);
                for (int i = 0; i < invoiceDetails.size(); i++) {
                    InvoiceDetail invoiceDetail = invoiceDetails.get(i);
                    TDxRecordInvoiceDetailEntity tDxRecordInvoiceDetailEntity = new TDxRecordInvoiceDetailEntity();
                    tDxRecordInvoiceDetailEntity.setInvoiceNo(recordInvoice.getInvoiceNo());
                    tDxRecordInvoiceDetailEntity.setInvoiceCode(recordInvoice.getInvoiceCode());
                    tDxRecordInvoiceDetailEntity.setUuid(recordInvoice.getUuid());
                    // Detail numbers are 1-based and follow the order of the lines in the result.
                    tDxRecordInvoiceDetailEntity.setDetailNo(String.valueOf(i + 1));
                    tDxRecordInvoiceDetailEntity.setDetailAmount(invoiceDetail.getAmountWithoutTax());
                    tDxRecordInvoiceDetailEntity.setGoodsName(invoiceDetail.getCargoName());
                    tDxRecordInvoiceDetailEntity.setTaxAmount(invoiceDetail.getTaxAmount());
                    tDxRecordInvoiceDetailEntity.setTaxRate(invoiceDetail.getTaxRate());
                    tDxRecordInvoiceDetailEntity.setNum(invoiceDetail.getQuantity());
                    tDxRecordInvoiceDetailEntity.setUnit(invoiceDetail.getQuantityUnit());
                    tDxRecordInvoiceDetailEntity.setUnitPrice(invoiceDetail.getUnitPrice());
                    tDxRecordInvoiceDetailEntity.setModel(invoiceDetail.getItemSpec());
                    tDxRecordInvoiceDetailEntity.setGoodsTaxNo(invoiceDetail.getGoodsTaxNo());
                    detailList.add(tDxRecordInvoiceDetailEntity);
                }
                tDxRecordInvoiceDetailService.saveBatch(detailList);
            }
        } catch (Exception e) {
            log.error("error=", e);
        }
    }

    /**
     * Each filter applies only when its argument is non-empty, so all-empty arguments page through
     * every row. The tax period is matched against the rzh belong date. Ordering by id keeps pages
     * stable, pageNo follows MyBatis-Plus Page numbering, and only the rows of the page are
     * returned, without a total.
     */
    @Override
    public List<TDxRecordInvoiceEntity> getNgsInputInvoice(String taxPeriod,String gfTaxNo, String authStatus,String uuid, int pageNo, int pageSize){
        LambdaQueryWrapper<TDxRecordInvoiceEntity> queryWrapper= new LambdaQueryWrapper<>();
        queryWrapper.eq(StringUtils.isNotEmpty(uuid),TDxRecordInvoiceEntity::getUuid,uuid);
        queryWrapper.eq(StringUtils.isNotEmpty(gfTaxNo),TDxRecordInvoiceEntity::getGfTaxNo,gfTaxNo);
        queryWrapper.eq(StringUtils.isNotEmpty(taxPeriod),TDxRecordInvoiceEntity::getRzhBelongDate,taxPeriod);
        queryWrapper.eq(StringUtils.isNotEmpty(authStatus),TDxRecordInvoiceEntity::getAuthStatus,authStatus);
        queryWrapper.orderByAsc(TDxRecordInvoiceEntity::getId);
        Page<TDxRecordInvoiceEntity> page = tDxRecordInvoiceMapper.selectPage(new Page<>(pageNo, pageSize), queryWrapper);
        return page.getRecords();
    }

    /**
     * The count comes from a separate mapper query taking the same four arguments; its filtering
     * lives in that mapper, not in the wrapper used for paging.
     */
    @Override
    public int getNgsInputInvoiceCount(String taxPeriod,String gfTaxNo, String authStatus,String uuid){
        return tDxRecordInvoiceMapper.getNgsInputInvoiceCount(taxPeriod,gfTaxNo,authStatus,uuid);
    }

    /**
     * A red flag of "1" or "2" wins over any status and gives "3". Otherwise status "1" becomes
     * "0", "0" becomes "2", and anything else becomes "4": for example status "1" with red flag
     * "0" gives "0". A null status with no red flag makes the switch throw NullPointerException.
     */
    private static String convertStatus(String status, String redFlag) {
        if (Objects.equals(redFlag, "1") || Objects.equals(redFlag, "2")) {
            return "3";
        }
        switch (status) {
            case "1":
                return "0";
            case "0":
                return "2";
            default:
                return "4";
        }
    }

    /**
     * A null probe returns null without a query; otherwise the probe entity is passed as an
     * example to the mapper's findOne.
     */
    @Override
    public TDxRecordInvoiceEntity selectOne(TDxRecordInvoiceEntity tDxRecordInvoiceEntity) {
        if (tDxRecordInvoiceEntity == null) {
            return null;
        }

        return tDxRecordInvoiceMapper.findOne(tDxRecordInvoiceEntity);
    }

    /**
     * Returns 0 for null input; otherwise it returns the mapper's affected-row count from the
     * update or the insert. The row is found by the same code-plus-number key built in
     * verifySaveOrUpdate.
     */
    @Override
    public Integer saveOrUpdate(TDxRecordInvoiceEntity tDxRecordInvoiceEntity) {
        if (tDxRecordInvoiceEntity == null) {
            return 0;
        }

        tDxRecordInvoiceEntity.setLastUpdateDate(new Date());
        String uuid = StringUtils.defaultIfBlank(tDxRecordInvoiceEntity.getInvoiceCode(), "") + tDxRecordInvoiceEntity.getInvoiceNo();
        TDxRecordInvoiceEntity existingRecord = new TDxRecordInvoiceEntity();
        existingRecord.setUuid(uuid);
        existingRecord = selectOne(existingRecord);
        if (existingRecord != null && existingRecord.getId() != null) {
            // Copying the stored id makes updateById hit the existing row instead of creating a
            // second one with the same key.
            tDxRecordInvoiceEntity.setId(existingRecord.getId());
            return tDxRecordInvoiceMapper.updateById(tDxRecordInvoiceEntity);

        } else {
            // The create date is set only on insert, so an update leaves the original creation
            // time alone.
            tDxRecordInvoiceEntity.setCreateDate(new Date());
            return tDxRecordInvoiceMapper.insert(tDxRecordInvoiceEntity);
        }
    }

}
