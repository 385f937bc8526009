/*
 * Manages ThirdJobConfig records on top of MyBatis-Plus IService: saving, deleting by request,
 * paged querying and an existence check. It also returns SyncJobInfo lists for a landlord and
 * suite, the same entity type that SyncJobInfoService stores.
 */
package com.drarenor.athena.semc.service.bench;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.message.DeleteMessageConfigReq;
import com.drarenor.athena.semc.dto.message.QueryThirdMessageConfigReq;
import com.drarenor.athena.semc.entity.bench.SyncJobInfo;
import com.drarenor.athena.semc.entity.bench.ThirdJobConfig;

import java.util.List;

public interface ThirdJobConfigService extends IService<ThirdJobConfig> {
    Integer saveThirdJob(ThirdJobConfig config);

    Integer delThirdJob(DeleteMessageConfigReq req);

    PageInfoResp<ThirdJobConfig> queryConfigPage(QueryThirdMessageConfigReq req);

    /**
     * Returns a plain boolean, so a caller can test for an existing configuration before calling
     * saveThirdJob.
     */
    boolean validJobConfigExist(ThirdJobConfig config);

    List<SyncJobInfo> getThirdJobList(String landlordId, Integer barType, String tenantId, String authorization, String suiteId);

    /**
     * Finds a configuration by the same landlordId and suiteId pair that getThirdJobList also
     * takes.
     */
    ThirdJobConfig getJobConfigBy(String landlordId, String suiteId);
}
