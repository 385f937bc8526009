/*
 * Stores third-party to-do configurations per tenant and keeps their scheduled pull jobs in step
 * with them. Saving first drops any job already scheduled for the config, then saves it, and
 * re-schedules only when the config is of the pull type and enabled. Deleting by config id removes
 * the jobs before the rows, while deleting by application primary id removes rows only. Paging and
 * duplicate checks are always limited to the current tenant.
 */
package com.drarenor.athena.semc.service.portal.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.message.DeleteMessageConfigReq;
import com.drarenor.athena.semc.dto.message.QueryThirdMessageConfigReq;
import com.drarenor.athena.semc.entity.portal.ThirdTodoConfig;
import com.drarenor.athena.semc.mapper.portal.ThirdTodoConfigMapper;
import com.drarenor.athena.semc.quartz.ThirdTodoPullTaskJob;
import com.drarenor.athena.semc.service.portal.ThirdTodoConfigService;
import com.drarenor.athena.semc.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class ThirdTodoConfigServiceImpl extends ServiceImpl<ThirdTodoConfigMapper, ThirdTodoConfig> implements ThirdTodoConfigService {

    /**
     * Injected as a lazy proxy, so the job bean is only resolved when a save or delete first calls
     * it.
     */
    @Lazy
    @Autowired
    private ThirdTodoPullTaskJob thirdTodoPullTaskJob;

    /**
     * Returns 1 when saveOrUpdate succeeds and 0 otherwise. Checked exceptions from the scheduler
     * calls are rethrown unchecked by SneakyThrows.
     */
    @Override
    @SneakyThrows
    public Integer saveThirdToDo(ThirdTodoConfig thirdTodoConfig) {
        thirdTodoConfig.setTenantId(Utils.getTenantId());
        if (thirdTodoConfig.getId() != null) {
            thirdTodoPullTaskJob.deleteJob("ThirdTodoPullTaskJob", "TodoJob_" + thirdTodoConfig.getId());
        }
        boolean saved = saveOrUpdate(thirdTodoConfig);
        // Scheduling happens after the save because a new config only has an id once it is stored,
        // and that id is both the job key and the "id" parameter.
        if (saved && Constants.DataGetTypeEnum.PULL.getFlag().equals(thirdTodoConfig.getDataGetType())
                && Integer.valueOf(1).equals(thirdTodoConfig.getValidStatus())) {
            // The map keys are the names the pull job reads. tenantsid carries the tenant set at
            // the start of this method.
            Map<String, Object> params = new HashMap<>();
            params.put("id", thirdTodoConfig.getId());
            params.put("appId", thirdTodoConfig.getAppCode());
            params.put("appIdCode", thirdTodoConfig.getApplicationAppId());
            params.put("pullPeriod", thirdTodoConfig.getPullPeriod());
            params.put("appAccessModel", thirdTodoConfig.getAppAccessModel());
            params.put("middleSystemName", thirdTodoConfig.getMiddleSystemName());
            params.put("middleSystemUid", thirdTodoConfig.getMiddleSystemUid());
            params.put("domain", thirdTodoConfig.getDomain());
            params.put("tenantsid", thirdTodoConfig.getTenantId());
            thirdTodoPullTaskJob.addJob(params);
        }
        return saved ? 1 : 0;
    }

    @Override
    @SneakyThrows
    public Integer delThirdToDo(DeleteMessageConfigReq deleteReq) {
        int count = 0;
        if (CollectionUtils.isNotEmpty(deleteReq.getIdList())) {
            // Jobs are removed before the rows for every listed id; this id path deletes rows
            // without a tenant condition.
            for (Long id : deleteReq.getIdList()) {
                thirdTodoPullTaskJob.deleteJob("ThirdTodoPullTaskJob", "TodoJob_" + id);
            }
            count += baseMapper.deleteBatchIds(deleteReq.getIdList());
        }
        if (CollectionUtils.isNotEmpty(deleteReq.getPrimaryIdList())) {
            // Primary ids are compared as strings within the current tenant, and no scheduled jobs
            // are removed on this path. The returned count is the sum of rows removed by both
            // lists.
            count += baseMapper.delete(new LambdaQueryWrapper<ThirdTodoConfig>().eq(ThirdTodoConfig::getTenantId, Utils.getTenantId())
                    .in(ThirdTodoConfig::getAppPrimaryId, deleteReq.getPrimaryIdList().stream().map(String::valueOf).collect(Collectors.toList())));
        }
        return count;
    }

    @Override
    public PageInfoResp<ThirdTodoConfig> queryConfigPage(QueryThirdMessageConfigReq queryReq) {
        // pageNum and pageSize are used as sent, with no defaults. Each optional filter is applied
        // only when present, and results come newest first.
        Page<ThirdTodoConfig> page = page(new Page<>(queryReq.getPageNum(), queryReq.getPageSize()), new LambdaQueryWrapper<ThirdTodoConfig>()
                .eq(ThirdTodoConfig::getTenantId, Utils.getTenantId())
                .eq(StringUtils.isNotBlank(queryReq.getAppPrimaryId()), ThirdTodoConfig::getAppPrimaryId, queryReq.getAppPrimaryId())
                .eq(queryReq.getValidStatus() != null, ThirdTodoConfig::getValidStatus, queryReq.getValidStatus())
                .eq(queryReq.getDataGetType() != null, ThirdTodoConfig::getDataGetType, queryReq.getDataGetType())
                .eq(queryReq.getAppSource() != null, ThirdTodoConfig::getAppSource, queryReq.getAppSource())
                .orderByDesc(ThirdTodoConfig::getId));
        PageInfoResp<ThirdTodoConfig> resp = new PageInfoResp<>();
        resp.setPageNo(queryReq.getPageNum());
        resp.setPageSize(queryReq.getPageSize());
        resp.setTotalRecords((int) page.getTotal());
        resp.setTotalPages((int) page.getPages());
        resp.setList(page.getRecords());
        return resp;
    }

    @Override
    public boolean validConfigExist(ThirdTodoConfig config) {
        // True when another config of the current tenant already has the same application primary
        // id and source. The config's own id is excluded, so re-saving an existing config does not
        // count as a duplicate.
        return count(new LambdaQueryWrapper<ThirdTodoConfig>().eq(ThirdTodoConfig::getTenantId, Utils.getTenantId())
                .eq(ThirdTodoConfig::getAppPrimaryId, config.getAppPrimaryId())
                .eq(ThirdTodoConfig::getAppSource, config.getAppSource())
                .ne(config.getId() != null, ThirdTodoConfig::getId, config.getId())) > 0;
    }

    @Override
    public ThirdTodoConfig getToDoConfigBy(String appId, String appTypeId) {
        return baseMapper.getToDoConfigBy(appId, appTypeId);
    }
}
