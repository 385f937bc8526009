/*
 * Collapses each batch of browse-detail records to one record per user and tenant. It then hands
 * the resulting map to IUpgradeBrowseDetailService in a single updateUpgradeBrowseDetail call. The
 * batches come from the queue-draining loop of the base class.
 */
package com.drarenor.athena.semc.service.common;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.semc.entity.homepage.UpgradeBrowseDetail;
import com.drarenor.athena.semc.service.homepage.IUpgradeBrowseDetailService;
import com.drarenor.athena.semc.util.DateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeBrowseDetailHandler extends AbstractStorageHandlerBase<UpgradeBrowseDetail> {

    private static final Logger log = LoggerFactory.getLogger(UpgradeBrowseDetailHandler.class);

    /**
     * Reused across batches. processBatchStatics fills it, and cleanData empties it only after the
     * update call returns, so a failed update leaves entries that merge with the retried batch.
     */
    private Map<String, UpgradeBrowseDetail> upgradeBrowseDetailMap = new HashMap<>();
    /**
     * Looked up from the Spring context once, when the handler is constructed, so construction
     * must happen after that context is available.
     */
    private IUpgradeBrowseDetailService upgradeBrowseDetailService = SpringUtil.getBean(IUpgradeBrowseDetailService.class);

    public UpgradeBrowseDetailHandler(ArrayBlockingQueue<UpgradeBrowseDetail> queue) {
        super(queue);
    }

    @Override
    public void process(List<UpgradeBrowseDetail> tempList) {
        for (UpgradeBrowseDetail upgradeBrowseDetail : tempList) {
            processBatchStatics(upgradeBrowseDetail);
        }

        upgradeBrowseDetailService.updateUpgradeBrowseDetail(upgradeBrowseDetailMap);

        cleanData();
    }

    private void processBatchStatics(UpgradeBrowseDetail upgradeBrowseDetail) {
        // The key joins user and tenant, so user 7 in tenant t1 gives "7:t1". Records that share a
        // key within one batch are merged into a single entry.
        String key = upgradeBrowseDetail.getUserId() + ":" + upgradeBrowseDetail.getTenantId();
        if(upgradeBrowseDetailMap.containsKey(key)) {
            // Both browse times are parsed with the yyyy-MM-dd HH:mm:ss pattern. The incoming
            // record replaces the stored one only when DateUtils.compare returns 2; in every other
            // case the stored record stays.
            if(DateUtils.compare(TimeUtils.parseDate(upgradeBrowseDetail.getBrowseTime(), "yyyy-MM-dd HH:mm:ss")
                    , TimeUtils.parseDate(upgradeBrowseDetailMap.get(key).getBrowseTime(), "yyyy-MM-dd HH:mm:ss")) == 2) {
                upgradeBrowseDetailMap.put(key, upgradeBrowseDetail);
            }
        } else {
            upgradeBrowseDetailMap.put(key, upgradeBrowseDetail);
        }
    }

    private void cleanData() {
        upgradeBrowseDetailMap.clear();
    }


}
