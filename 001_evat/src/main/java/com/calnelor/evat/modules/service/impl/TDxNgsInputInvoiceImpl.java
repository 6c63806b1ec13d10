/*
 * Builds rows of the NGS input invoice summary table from record invoices and serves paged reads
 * of that table. saveNgsInputInvoice sets the NGS_INPUT_INVOICE lock flag, counts the matching
 * record invoices and fetches them in pages of 1000. It splits each page into sublists of 10 and
 * hands each sublist to a pool task along with this service and the detail service. It waits for
 * the whole page before fetching the next one. The public helpers each work on one sublist: batch
 * lookups of tax codes and JV codes, building one summary entity per invoice from those lookups,
 * and replacing stored rows by uuid.
 */
package com.calnelor.evat.modules.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.evat.common.domain.ngs.CostDeptIdJv;
import com.calnelor.evat.common.domain.ngs.NgdInputInvoiceQuery;
import com.calnelor.evat.common.entity.TDxNgsInputInvoiceEntity;
import com.calnelor.evat.common.utils.DateUtils;
import com.calnelor.evat.domain.OptionEntity;
import com.calnelor.evat.domain.TDxRecordInvoiceEntity;
import com.calnelor.evat.domain.TXfNoneBusinessUploadDetailEntity;
import com.calnelor.evat.enums.NgsLockOperationTypeEnum;
import com.calnelor.evat.modules.mapper.TDxNgsInputInvoiceMapper;
import com.calnelor.evat.modules.service.TDxNgsInputInvoiceService;
import com.calnelor.evat.modules.service.TDxNgsLockService;
import com.calnelor.evat.modules.service.TDxRecordInvoiceDetailService;
import com.calnelor.evat.modules.service.TDxRecordInvoiceService;
import com.calnelor.evat.modules.threadpool.ThreadPoolManager;
import com.calnelor.evat.modules.threadpool.callable.NgsInputInvoiceThread;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class TDxNgsInputInvoiceImpl extends ServiceImpl<TDxNgsInputInvoiceMapper, TDxNgsInputInvoiceEntity> implements TDxNgsInputInvoiceService {

    private static final Logger log = LoggerFactory.getLogger(TDxNgsInputInvoiceImpl.class);

    /**
     * Supplies both the count and the pages of record invoices, using the same four filters.
     */
    @Autowired
    private TDxRecordInvoiceService mainService;

    /**
     * Only passed on to each pool task; this class makes no calls on it.
     */
    @Autowired
    private TDxRecordInvoiceDetailService detailService;
    @Autowired
    private TDxNgsLockService lockService;

    /**
     * Runs every lookup and write against the summary and reference tables in this class.
     */
    @Autowired
    private TDxNgsInputInvoiceMapper ngsMapper;

    /**
     * ngs汇总进项认证数据
     */

    @Override
    public void saveNgsInputInvoice(String taxPeriod, String gfTaxNo, String authStatus, String uuid) throws InterruptedException {
        // Holds the NGS_INPUT_INVOICE lock row for the whole run. Exceptions, including
        // InterruptedException, are logged and rethrown, so the caller sees the failure.
        long startTime = System.currentTimeMillis();
        // This call is outside the try. The lock service logs and swallows its own failures, so
        // the run goes on even if the flag was not written.
        lockService.lock(NgsLockOperationTypeEnum.NGS_INPUT_INVOICE.getCode());
        try {

            int invoiceSize = mainService.getNgsInputInvoiceCount(taxPeriod, gfTaxNo, authStatus, uuid);
            // Page count is a ceiling division. 2500 invoices give (2500 + 999) / 1000 = 3 pages.
            // Zero invoices give 0 pages, so the loop never runs.
            int pageSize = 1000;
            int subListSize = 10;

            //分页数量
            int cycleNumber = (invoiceSize + pageSize - 1) / pageSize;

            for (int pageNo = 1; pageNo <= cycleNumber; pageNo++) {
                // Page numbers start at 1 to match the loop. If rows change between the count and
                // these reads, the last page may hold fewer rows than counted.
                List<TDxRecordInvoiceEntity> mainList = mainService.getNgsInputInvoice(taxPeriod, gfTaxNo, authStatus, uuid, pageNo, pageSize);

                // A full page of 1000 becomes 100 pool tasks, and the last sublist may be shorter.
                List<List<TDxRecordInvoiceEntity>> subs = ListUtils.partition(mainList, subListSize);
                // One count per pool task of this page, so the page is awaited until all are done.
                CountDownLatch latch = new CountDownLatch(subs.size());
                for (List<TDxRecordInvoiceEntity> sub : subs) {
                    // The latch is shared by all tasks of this page. The await below returns only
                    // once it has been counted down as many times as there are sublists.
                    ThreadPoolManager.submitCustomL3(new NgsInputInvoiceThread(latch, this, sub, detailService));
                }
                log.info("pageNo:{}", pageNo);
                // Pages are processed one after another. An interrupt here surfaces as
                // InterruptedException and is rethrown by the catch.
                latch.await();
            }
            lockService.unLock(NgsLockOperationTypeEnum.NGS_INPUT_INVOICE.getCode());
        } catch (Exception e) {
            log.error("NGS进项认证发票汇总生成失败：", e);
            throw e;
        } finally {
            // The finally block puts the flag back to unlocked on every exit, including the
            // rethrown failure.
            lockService.unLock(NgsLockOperationTypeEnum.NGS_INPUT_INVOICE.getCode());
        }
        // Reached only on success, because the catch rethrows.
        log.info("NGS进项认证发票汇总耗时:{}", System.currentTimeMillis() - startTime);
    }

    /**
     * Looks up tax codes for all flow type "1" invoices in one query. Keys are invoiceType + "_" +
     * tax rate rounded up to a whole number, so type "04" with rate 12.1 gives "04_13".
     * Key "1" is present only when at least one such invoice exists, otherwise the map is empty.
     */
    public Map<String, Map<String, String>> getFlowTypeTaxCode(List<TDxRecordInvoiceEntity> sub) {
        List<String> values = sub.stream().map(entity -> {
            if (StringUtils.equals(entity.getFlowType(), "1")) {
                if ((entity.getTaxRate() != null) && (entity.getInvoiceType() != null)) {
                    return entity.getInvoiceType() + "_" + entity.getTaxRate().setScale(0, RoundingMode.UP).toString();
                }
            }
            return null;
        }).filter(Objects::nonNull).collect(Collectors.toList());
        Map<String, Map<String, String>> flowTypeTaxCodeMap = new HashMap<>();
        if (!CollectionUtils.isEmpty(values)) {
            // One query covers every key in the sublist. Duplicate keys in the list are sent as
            // they are.
            List<OptionEntity> invTypeTaxCode = ngsMapper.queryHostTaxRates(values);
            //有可能重复
            Map<String, String> flowType1Map = invTypeTaxCode.stream().filter(entity -> Objects.nonNull(entity.getLabel())).collect(Collectors.toMap(OptionEntity::getValue, OptionEntity::getLabel, (existingValue, newValue) -> existingValue));
            flowTypeTaxCodeMap.put("1", flowType1Map);
            return flowTypeTaxCodeMap;
        }
        return flowTypeTaxCodeMap;
    }


    /**
     * Maps cost department id to JV code for flow type "2" invoices, using one query for the whole
     * sublist. Null JV codes are dropped and the first row wins on a duplicate id. The result is
     * an empty mutable map when the sublist has no such invoice.
     */
    public Map<String, String> getFlowTypeJv(List<TDxRecordInvoiceEntity> sub) {
        List<String> costDeptIds = sub.stream().map(entity -> {
            if (StringUtils.equals(entity.getFlowType(), "2")) {
                return entity.getCostDeptId();
            }
            return null;
        }).filter(Objects::nonNull).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(costDeptIds)) {
            List<CostDeptIdJv> costDeptIdJvs = ngsMapper.selectCostDeptToJv(costDeptIds);
            //有可能重复
            return costDeptIdJvs.stream().filter(entity -> Objects.nonNull(entity.getJvCode())).collect(Collectors.toMap(CostDeptIdJv::getCostDeptId, CostDeptIdJv::getJvCode, (existingValue, newValue) -> existingValue));
        }
        return new HashMap<>();
    }

    /**
     * Replaces the stored rows: it deletes every row whose uuid is in the list, then inserts the
     * whole list. An empty list touches nothing.
     */
    public void saveOrUpdateList(List<TDxNgsInputInvoiceEntity> ngsList) {
        List<String> uuids = ngsList.stream().map(TDxNgsInputInvoiceEntity::getUuid).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(uuids)) {
            ngsMapper.deleteByNgsEntity(uuids);
        }
        //按uuid删除旧数据后，全部重新新增
        if (!CollectionUtils.isEmpty(uuids)) {
            ngsMapper.insertAll(ngsList);
        }
    }

    @Override
    public Page<TDxNgsInputInvoiceEntity> paged(NgdInputInvoiceQuery vo) {
        LambdaQueryWrapper<TDxNgsInputInvoiceEntity> queryWrapper = new LambdaQueryWrapper<>();

        queryWrapper.eq(StringUtils.isNotEmpty(vo.getTaxPeriod())
                , TDxNgsInputInvoiceEntity::getTaxPeriod, vo.getTaxPeriod());
        queryWrapper.eq(StringUtils.isNotEmpty(vo.getGfTaxNo())
                , TDxNgsInputInvoiceEntity::getGfTaxNo, vo.getGfTaxNo());
        queryWrapper.gt(!ObjectUtils.isEmpty(vo.getId())
                , TDxNgsInputInvoiceEntity::getId, vo.getId());

        return this.page(new Page<>(vo.getPageNo(), vo.getPageSize()), queryWrapper);
    }

    /**
     * Builds one summary entity and may query the database per invoice: a new invoice number,
     * non-business or org-type tax codes, and cost tax codes. flowTypeJv and flowTypeTaxCode must
     * come from getFlowTypeJv and getFlowTypeTaxCode over a list that holds this invoice. Only
     * then does key "1" exist when the flow type "1" branch reads it.
     */
    public TDxNgsInputInvoiceEntity createNgsInputInvoiceEntity(TDxRecordInvoiceEntity mainEntity,
                                                                Map<String, String> flowTypeJv,
                                                                Map<String, Map<String, String>> flowTypeTaxCode) {
        // NGS汇总表
        TDxNgsInputInvoiceEntity tdxngsInputInvoiceEntity = new TDxNgsInputInvoiceEntity();
        tdxngsInputInvoiceEntity.setTaxPeriod(mainEntity.getRzhBelongDate());
        tdxngsInputInvoiceEntity.setCompanyCode(mainEntity.getCompanyCode());
        tdxngsInputInvoiceEntity.setJvCode(mainEntity.getJvcode());
        // For flow type "2" with a cost department, the JV code from the record is replaced by the
        // mapped one. If the map has no entry for that department, the JV code becomes null.
        if (StringUtils.equals(mainEntity.getFlowType(),"2")&& StringUtils.isNotBlank(mainEntity.getCostDeptId())){
            tdxngsInputInvoiceEntity.setJvCode(flowTypeJv.get(mainEntity.getCostDeptId()));
        }
        tdxngsInputInvoiceEntity.setInvoiceCode(mainEntity.getInvoiceCode());
        tdxngsInputInvoiceEntity.setInvoiceNo(mainEntity.getInvoiceNo());
        tdxngsInputInvoiceEntity.setScanTime(mainEntity.getQsDate());
        //扫描人统一为空
        tdxngsInputInvoiceEntity.setScanUser(null);
        tdxngsInputInvoiceEntity.setVenderid(mainEntity.getVenderid());
        tdxngsInputInvoiceEntity.setVendername(mainEntity.getVendername());
        tdxngsInputInvoiceEntity.setCostCenter(mainEntity.getCostDeptId());
        if (StringUtils.equals(mainEntity.getFlowType(), "1")) {
            if ((mainEntity.getTaxRate() != null) && (mainEntity.getInvoiceType() != null)) {
                // Builds the same key as getFlowTypeTaxCode. For example, invoice type "01" with
                // rate 5.2 looks up "01_6". A key with no mapped label sets a null tax code.
                tdxngsInputInvoiceEntity.setTaxCode(flowTypeTaxCode.get("1").get(mainEntity.getInvoiceType() + "_" + mainEntity.getTaxRate().setScale(0, RoundingMode.UP).toString()));
            }else tdxngsInputInvoiceEntity.setTaxCode(formatTaxCode(mainEntity));
        }else tdxngsInputInvoiceEntity.setTaxCode(formatTaxCode(mainEntity));
        tdxngsInputInvoiceEntity.setVoucherNo(mainEntity.getCertificateNo());
        tdxngsInputInvoiceEntity.setPaperDrewDate(DateUtils.format(mainEntity.getInvoiceDate(), "yyyyMMdd"));
        // The status is compared as text, so a null status becomes "null" and keeps the original
        // invoice number. Only status "3" looks up a replacement number by invoice number and
        // code.
        if (!StringUtils.equals(String.valueOf(mainEntity.getExchangeStatus()), "3")) {
            tdxngsInputInvoiceEntity.setNewInvoiceNo(mainEntity.getInvoiceNo());
        } else {
            tdxngsInputInvoiceEntity.setNewInvoiceNo(ngsMapper.queryNewinvoiceNo(mainEntity.getInvoiceNo(), mainEntity.getInvoiceCode()));
        }
        tdxngsInputInvoiceEntity.setRemark(mainEntity.getRemark());
        Date rzhDate = mainEntity.getRzhDate();
        Date invoiceDate = mainEntity.getInvoiceDate();
        // Age is the result of DateUtils.getDays with the certification date first and the invoice
        // date second, stored as text.
        tdxngsInputInvoiceEntity.setInvoiceAge(String.valueOf(DateUtils.getDays(rzhDate, invoiceDate)));
        tdxngsInputInvoiceEntity.setBusinessType(formatServiceType(mainEntity));
        tdxngsInputInvoiceEntity.setScanUser(null);
        tdxngsInputInvoiceEntity.setIsImmovables("否");
        // The large category is simply the flow type value.
        tdxngsInputInvoiceEntity.setLargeCategory(mainEntity.getFlowType());
        tdxngsInputInvoiceEntity.setInvoiceType(mainEntity.getInvoiceType());
        tdxngsInputInvoiceEntity.setUuid(mainEntity.getUuid());
        tdxngsInputInvoiceEntity.setCreateTime(new Date());
        tdxngsInputInvoiceEntity.setUpdateTime(new Date());
        tdxngsInputInvoiceEntity.setGfTaxNo(mainEntity.getGfTaxNo());
        return tdxngsInputInvoiceEntity;
    }

    /**
     * Picks a tax code by flow type. Flow type "6" uses the invoice's own code. Flow type "7"
     * tries the non-business upload lookup, then the org-type lookup. Flow type "2" reads cost tax
     * codes. Any other flow type, including "1" when rate or type is missing, gets "".
     */
    private String formatTaxCode(TDxRecordInvoiceEntity entity) {
        String invoiceType = entity.getInvoiceType();
        if (StringUtils.equals(entity.getFlowType(), "6")) {
            return entity.getTaxCode();
        } else if (StringUtils.equals(entity.getFlowType(), "7")) {
            TXfNoneBusinessUploadDetailEntity result = ngsMapper.getNoneBusResult(entity.getInvoiceNo(), entity.getInvoiceCode());
            if(null!=result){
                // The invoice's own rate wins. The uploaded rate is used only when the invoice
                // rate is null or blank.
                String taxRate = StringUtils.defaultIfBlank(entity.getTaxRate() == null ? null : entity.getTaxRate().toString(),result.getTaxRate());
                if(StringUtils.isNotBlank(taxRate)){
                    // Text that is not a number throws NumberFormatException here. The rate is
                    // rounded up, so "5.5" with business type B looks up "B_6".
                    BigDecimal decimal =  new BigDecimal(taxRate);
                    OptionEntity taxRateOption = ngsMapper.queryNoneBusTaxRate(result.getBussinessType()+"_"+decimal.setScale(0, RoundingMode.UP).toString());
                    if(null!=taxRateOption){
                       return taxRateOption.getLabel();
                    }
                }

            }
            // Reached when there is no upload row, no usable rate, or no matching option. If the
            // org type is not "5", control falls through to the final return "".
            String orgType = ngsMapper.selectOrgType(entity.getXfTaxNo(), entity.getXfName());
            if (StringUtils.isNotEmpty(orgType) && orgType.equals("5")) {
                if (entity.getTaxRate() != null && invoiceType != null) {
                    // Cuts at the decimal point without rounding, unlike the flow type "1" key, so
                    // 13.60 gives "13" and 13 stays "13".
                    String hostTaxRate = StringUtils.substringBefore(entity.getTaxRate().toString(), ".");
                    if (hostTaxRate.isEmpty()) {
                        return "";
                    } else {
                        String value = invoiceType + '_' + hostTaxRate;
                        OptionEntity optionEntity = ngsMapper.queryHostTaxRate(value);
                        if (optionEntity != null && optionEntity.getLabel() != null && StringUtils.isNotEmpty(optionEntity.getLabel())) {
                            return optionEntity.getLabel();
                        } else {
                            return "";
                        }
                    }
                } else {
                    return "";
                }
            }
        } else if (StringUtils.equals(entity.getFlowType(), "2")) {
            // The key is invoice code followed directly by invoice number, with no separator.
            String uuid = entity.getInvoiceCode() + entity.getInvoiceNo();
            List<OptionEntity> costTaxCode = ngsMapper.getCostTaxCode(uuid);
            // With no tax rate on the invoice, every distinct label is joined in first-seen order,
            // so labels A, B, A give "A,B". With a rate, only the first row's label is used.
            if (costTaxCode.size() > 0 && ObjectUtils.isEmpty(entity.getTaxRate())) {
                List<String> labels = new ArrayList<>();
                String taxCode = "";
                for (OptionEntity oe : costTaxCode) {
                    if (!labels.contains(oe.getLabel()))
                        labels.add(oe.getLabel());
                }

                for (String label : labels) {
                    taxCode += label + ",";
                }
                if (!taxCode.equals("")) {

                    // Drops the trailing comma left by the join loop.
                    taxCode = taxCode.substring(0, taxCode.length() - 1);
                }

                return taxCode;
            } else if (costTaxCode.size() > 0 && costTaxCode.get(0).getLabel() != null) {
                return costTaxCode.get(0).getLabel();
            } else {
                return "";
            }

        } else {
            return "";
        }
        // Reached only for flow type "7" when the org type is not "5".
        return "";
    }

    //服务类型
    private String formatServiceType(TDxRecordInvoiceEntity entity){
        // Flow type "1" and "7" get fixed labels. Flow type "2" uses the first cost row's type
        // name when that row's value is non-null and the name is non-empty. Everything else,
        // including flow type "2" without a usable row, gets "".
        if(StringUtils.equals(entity.getFlowType(),"1")){
            return "商品付款类";
        }else if(StringUtils.equals(entity.getFlowType(),"2")){
            String uuid = entity.getInvoiceCode()+entity.getInvoiceNo();
            List<OptionEntity> costTaxCode = ngsMapper.getCostTaxCode(uuid);
            if(costTaxCode.size()>0 && costTaxCode.get(0).getValue()!=null){
                String costServiceType = costTaxCode.get(0).getCostTypeName();
                if(StringUtils.isNotEmpty(costServiceType)){
                    return costServiceType;
                }
            }
        }
        if(StringUtils.equals(entity.getFlowType(),"7")){
            return "直接认证";
        }
        return "";
    }

    /**
     * Strips thousands separators before parsing, so "1,234.50" gives 1234.50. Null or empty text
     * gives zero. Other text that is not a number throws NumberFormatException.
     */
    public BigDecimal formatBigdecimal(String text) {
        if (StringUtils.isNotEmpty(text)) {
            String replaceStr = text.replace(",", "");
            return new BigDecimal(replaceStr);
        }
        return BigDecimal.ZERO;
    }

}
