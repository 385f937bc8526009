/*
 * Retries records whose MDC sync failed. It loads them, groups them by syncFactory, and passes
 * each group with its key to the processor's compensate call. Any exception ends the run and is
 * logged by message only, while the finally block always logs the elapsed milliseconds.
 */
package com.drarenor.athena.apimgmt.schedule;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.apimgmt.dao.ApiMgmtSyncMdcFailDataDao;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;
import com.drarenor.athena.apimgmt.model.SyncMdcFailData;
import com.drarenor.athena.apimgmt.services.ApiMgmtSyncMdcServiceProcessor;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class ApiMgmtSyncMdcFailDataTask {

    private final ApiMgmtSyncMdcFailDataDao syncMdcFailDataDao;
    private final ApiMgmtSyncMdcServiceProcessor syncMdcServiceProcessor;
    private final ApiMgmtProp apiMgmtProp;

    public void syncMdcFailData() {
        long startTime = System.currentTimeMillis();
        try {
            log.info("定时任务开启: {}", Calendar.getInstance().getTime());

            List<SyncMdcFailData> list = syncMdcFailDataDao.getData();

            log.info("查询出的数据量: {}", list.size());

            if (CollUtil.isNotEmpty(list)) {
                // groupingBy throws on a null syncFactory key, and the catch below absorbs that
                // failure.
                Map<String, List<SyncMdcFailData>> map = list.stream().collect(Collectors.groupingBy(SyncMdcFailData::getSyncFactory));


                // Groups run one after another. The catch sits outside the loop, so a failure in
                // one group skips every group not yet reached.
                for (String syncFactory : map.keySet()) {
                    syncMdcServiceProcessor.reqSyncMdcMetadataAddCompensate(map.get(syncFactory), syncFactory);
                }
            }

        } catch (Exception e) {
            log.error("补偿任务执行完毕耗时：{}", e.getMessage());
        } finally {
            log.info("补偿任务执行完毕耗时：{}", System.currentTimeMillis() - startTime);
        }


    }
}
