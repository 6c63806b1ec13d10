/*
 * Converts a batch of invoice records into per-tax-rate input-invoice rows and saves them, as a
 * Runnable meant for a worker thread. It handles the records in chunks of 20. For each chunk it
 * loads all detail lines by uuid in one query and fetches the flow-type lookup maps from the
 * service. It then groups each invoice's details by tax rate and builds one row per group with
 * summed amounts. Each chunk's rows are saved before the next chunk starts, and the latch is
 * counted down when run ends so a thread awaiting it can proceed.
 */
package com.calnelor.evat.modules.threadpool.callable;

import com.calnelor.evat.common.entity.TDxNgsInputInvoiceEntity;
import com.calnelor.evat.domain.TDxRecordInvoiceDetailEntity;
import com.calnelor.evat.domain.TDxRecordInvoiceEntity;
import com.calnelor.evat.modules.service.TDxRecordInvoiceDetailService;
import com.calnelor.evat.modules.service.impl.TDxNgsInputInvoiceImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

@Data
@AllArgsConstructor
public class NgsInputInvoiceThread implements Runnable{

    /**
     * Counted down exactly once per run, whether the chunks finish or an exception escapes.
     */
    private CountDownLatch countDownLatch;
    private TDxNgsInputInvoiceImpl ngsInputInvoiceService;
    private List<TDxRecordInvoiceEntity> mainList;
    @Autowired
    private TDxRecordInvoiceDetailService detailService;

    @Override
    public void run() {
        try {
            int listSize = 20;
            // For example, 45 records give sublists of 20, 20 and 5, each loaded, built and saved
            // as one unit.
            List<List<TDxRecordInvoiceEntity>> subs = ListUtils.partition(mainList, listSize);
            for (List<TDxRecordInvoiceEntity> sub : subs) {
                // Initial capacity of 80 rows; the list grows past it if a chunk yields more
                // tax-rate groups.
                List<TDxNgsInputInvoiceEntity> ngsList = new ArrayList<>(listSize * 4);

                List<String> uuids = sub.stream().map(TDxRecordInvoiceEntity::getUuid).collect(Collectors.toList());
                // One query covers the whole chunk rather than one per invoice; the result is
                // grouped by invoice uuid below.
                List<TDxRecordInvoiceDetailEntity> detailEntities = detailService.selectListByUuid(uuids);
                Map<String, List<TDxRecordInvoiceDetailEntity>> detailsMap = detailEntities.stream().collect(Collectors.groupingBy(TDxRecordInvoiceDetailEntity::getUuid));

                // Both lookup maps are built once per chunk and handed to every row created from
                // that chunk.
                Map<String, String> flowTypeJv = ngsInputInvoiceService.getFlowTypeJv(sub);
                Map<String, Map<String, String>> flowTypeTaxCode = ngsInputInvoiceService.getFlowTypeTaxCode(sub);

                for (TDxRecordInvoiceEntity tDxRecordInvoiceEntity : sub) {


                    // Null when an invoice has no detail lines, and such an invoice yields no
                    // rows.
                    List<TDxRecordInvoiceDetailEntity> detailList = detailsMap.get(tDxRecordInvoiceEntity.getUuid());

                    if(!CollectionUtils.isEmpty(detailList)) {

                        //根据不同的税率进行处理
                        Map<String, List<TDxRecordInvoiceDetailEntity>> taxRateMap = detailList.stream().collect(Collectors.groupingBy(detail -> StringUtils.defaultString(detail.getTaxRate())));

                        // One output row per distinct tax rate; a detail with no rate falls into
                        // the same group as one with a blank rate.
                        for (String taxRate : taxRateMap.keySet()) {
                            List<TDxRecordInvoiceDetailEntity> taxRateDetailList = taxRateMap.get(taxRate);

                            // Each rate group gets its own fresh entity, filled from the invoice
                            // header and the lookup maps.
                            TDxNgsInputInvoiceEntity ngsInputInvoiceEntity = ngsInputInvoiceService.createNgsInputInvoiceEntity(tDxRecordInvoiceEntity, flowTypeJv, flowTypeTaxCode);

                            BigDecimal taxAmount = BigDecimal.ZERO;
                            BigDecimal amountWithTax = BigDecimal.ZERO;
                            BigDecimal amountWithoutTax = BigDecimal.ZERO;
                            for (TDxRecordInvoiceDetailEntity detailEntity : taxRateDetailList) {
                                // Summary, list-reference and discount-total lines, in either
                                // bracket width, are left out of the sums; a group made only of
                                // such lines still yields a row with zero amounts.
                                if (StringUtils.equalsAnyIgnoreCase(detailEntity.getGoodsName(),
                                        "(详见销货清单)", "（详见销货清单）", "(详见销货清单）", "（详见销货清单)", "原价合计", "折扣额合计")) {
                                    continue;
                                }
                                ngsInputInvoiceEntity.setTaxAmount(ngsInputInvoiceService.formatBigdecimal(detailEntity.getTaxAmount()));
                                // The row's rate ends up as that of the last line counted in the
                                // group.
                                ngsInputInvoiceEntity.setTaxRate(ngsInputInvoiceService.formatBigdecimal(detailEntity.getTaxRate()));
                                taxAmount = taxAmount.add(ngsInputInvoiceService.formatBigdecimal(detailEntity.getTaxAmount()));
                                amountWithoutTax = amountWithoutTax.add(ngsInputInvoiceService.formatBigdecimal(detailEntity.getDetailAmount()));
                            }
                            // The amount with tax is derived, not read: lines of 100 plus 13 tax
                            // and 50 plus 6.5 tax give 19.5 tax, 150 without tax and 169.5 with
                            // tax.
                            amountWithTax = taxAmount.add(amountWithoutTax);
                            // Replaces the single-line tax amount set inside the loop with the
                            // group total.
                            ngsInputInvoiceEntity.setTaxAmount(taxAmount);
                            ngsInputInvoiceEntity.setAmountWithTax(amountWithTax);
                            ngsInputInvoiceEntity.setAmountWithoutTax(amountWithoutTax);

                            ngsList.add(ngsInputInvoiceEntity);
                        }
                    }
                }
                // Saved per chunk, so rows from earlier chunks stay saved if a later chunk throws.
                ngsInputInvoiceService.saveOrUpdateList(ngsList);
            }
        } finally {
            // Counted down however the batches end, so the waiting summary run never hangs.
            countDownLatch.countDown();
        }
    }
}
