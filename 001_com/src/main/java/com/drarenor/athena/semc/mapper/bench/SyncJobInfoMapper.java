/*
 * Looks up synchronised job records by app id, job code or name code, and lists which app ids have
 * job records.
 */
package com.drarenor.athena.semc.mapper.bench;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.bench.SyncJobInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SyncJobInfoMapper extends BaseMapper<SyncJobInfo> {
    /**
     * This is the only method here marked to skip tenant-line injection, so it matches appId and
     * jobCode across all tenants while the other three stay tenant-scoped.
     */
    @InterceptorIgnore(tenantLine="true")
    List<SyncJobInfo> selByCode(@Param(value = "appId") String appId, @Param(value = "jobCode") String jobCode);

    List<SyncJobInfo> selByNameCode(@Param(value = "appId") String appId, @Param(value = "nameCode") String nameCode);

    List<String> getJobAppIdList(@Param(value = "appIdList") List<String> appIdList);

    List<SyncJobInfo> selByAppId(@Param(value = "appIdList") List<String> appIdList);
}
