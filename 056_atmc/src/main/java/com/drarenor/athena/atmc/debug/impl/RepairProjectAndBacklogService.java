/*
 * Reopens or force-closes backlog and project card rows directly in the database, to repair their
 * state by hand. Every write goes through a MyBatis-Plus lambda wrapper passed to the mapper's
 * update with a null entity, so only the columns named in set clauses change. Most operations also
 * filter by tenant id. The class holds no state beyond its two mappers, and each public method is
 * a standalone operation with no required call order.
 */
package com.drarenor.athena.atmc.debug.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.debug.repair.RepairBacklogReq;
import com.drarenor.athena.atmc.debug.repair.RepairProjectAndBacklogReq;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.base.BaseEntity;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RepairProjectAndBacklogService {

    private static final Logger log = LoggerFactory.getLogger(RepairProjectAndBacklogService.class);

    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    /**
     * Reopens the listed backlogs and then refreshes the project card. If the backlog ids are
     * empty, the tenant id is blank or the project card id is null, it returns before any write,
     * so the card is only touched when the backlogs are too.
     */
    public void repair(RepairProjectAndBacklogReq req) {
        log.info("repair:{}", JsonUtils.objectToString(req));
        if(CollectionUtils.isEmpty(req.getBacklogIds())
                || StringUtils.isEmpty(req.getTenantId())
                || null == req.getProjectCardId()){
            return;
        }

        LambdaUpdateWrapper<PtmBacklog> updateBaclogWrapper = Wrappers.lambdaUpdate();
        // Closed time is explicitly set to null together with closed = 0, so a reopened backlog
        // keeps no leftover close timestamp.
        updateBaclogWrapper.in(PtmBacklog::getBacklogId, req.getBacklogIds())
                .eq(PtmBacklog::getTenantId, req.getTenantId())
                .set(PtmBacklog::getClosed, 0)
                .set(PtmBacklog::getClosedTime, null);
        this.ptmBacklogMapper.update(null, updateBaclogWrapper);

        // Runs only after the backlog update. The card change itself is whatever the mapper's
        // updateState does for this card id and tenant.
        this.ptmProjectCardMapper.updateState(req.getProjectCardId(), req.getTenantId());
    }


    /**
     * Force-closes the one backlog matched by getBackLogId, a singular id distinct from the list
     * read by repair. It sets closed = 1 and stamps closed time and modify date with the current
     * time. No field is checked before the write.
     */
    public void taskcardForceclose(RepairProjectAndBacklogReq req) {
        LambdaUpdateWrapper<PtmBacklog> updateBaclogWrapper = Wrappers.lambdaUpdate();
        updateBaclogWrapper.eq(PtmBacklog::getBacklogId, req.getBackLogId())
                .eq(PtmBacklog::getTenantId, req.getTenantId())
                .set(PtmBacklog::getClosed, 1)
                .set(PtmBacklog::getClosedTime, LocalDateTime.now())
                .set(BaseEntity::getModifyDate, LocalDateTime.now());
        this.ptmBacklogMapper.update(null, updateBaclogWrapper);

        // The project card is closed with state 3, plus closed time and modify date, only when a
        // card id is supplied; otherwise only the backlog changes.
        if(null != req.getProjectCardId()){
            LambdaUpdateWrapper<PtmProjectCard> updateProjectCardWrapper = Wrappers.lambdaUpdate();
            updateProjectCardWrapper.eq(PtmProjectCard::getId, req.getProjectCardId())
                    .eq(PtmProjectCard::getTenantId, req.getTenantId())
                    .set(PtmProjectCard::getState, 3)
                    .set(PtmProjectCard::getClosedTime, LocalDateTime.now())
                    .set(BaseEntity::getModifyDate, LocalDateTime.now());
            this.ptmProjectCardMapper.update(null, updateProjectCardWrapper);
        }
    }

    /**
     * Closes the project card first and then every backlog linked to it. It needs both a card id
     * and a non-empty tenant id, and returns without writing if either is missing.
     */
    public void projectcardForceclose(RepairProjectAndBacklogReq req) {
        if(req.getProjectCardId() == null
                || StringUtils.isEmpty(req.getTenantId())){
            return;
        }

        LambdaUpdateWrapper<PtmProjectCard> updateProjectCardWrapper = Wrappers.lambdaUpdate();
        updateProjectCardWrapper.eq(PtmProjectCard::getId, req.getProjectCardId())
                .eq(PtmProjectCard::getTenantId, req.getTenantId())
                .set(PtmProjectCard::getState, 3)
                .set(PtmProjectCard::getClosedTime, LocalDateTime.now())
                .set(BaseEntity::getModifyDate, LocalDateTime.now());
        this.ptmProjectCardMapper.update(null, updateProjectCardWrapper);

        // Backlogs are found by their project card id within the tenant. Their backlog ids are
        // then collected so that all of them close in one IN update.
        LambdaQueryWrapper<PtmBacklog> baclogWrapper = Wrappers.lambdaQuery();
        baclogWrapper.eq(PtmBacklog::getProjectCardId, req.getProjectCardId())
                .eq(PtmBacklog::getTenantId, req.getTenantId());
        List<PtmBacklog> ptmBacklogs = this.ptmBacklogMapper.selectList(baclogWrapper);
        // With no linked backlogs, the card stays closed and nothing more is written.
        if(CollectionUtils.isEmpty(ptmBacklogs)){
            return;
        }
        List<Long> ptmBacklogIds = ptmBacklogs.stream().map(PtmBacklog::getBacklogId).collect(Collectors.toList());

        LambdaUpdateWrapper<PtmBacklog> updateBaclogWrapper = Wrappers.lambdaUpdate();
        updateBaclogWrapper.in(PtmBacklog::getBacklogId, ptmBacklogIds)
                .eq(PtmBacklog::getTenantId, req.getTenantId())
                .set(PtmBacklog::getClosed, 1)
                .set(PtmBacklog::getClosedTime, LocalDateTime.now())
                .set(BaseEntity::getModifyDate, LocalDateTime.now());
        this.ptmBacklogMapper.update(null, updateBaclogWrapper);
    }

    /**
     * Overwrites target tenant, performer id and performer name on the backlog matched by backlog
     * id alone, with no tenant filter. Null request values are written as nulls.
     */
    public void update(RepairBacklogReq req) {
        LambdaUpdateWrapper<PtmBacklog> updateBaclogWrapper = Wrappers.lambdaUpdate();
        updateBaclogWrapper.eq(PtmBacklog::getBacklogId, req.getBacklogId())
                .set(PtmBacklog::getTargetTenantId, req.getTargetTenantId())
                .set(PtmBacklog::getPerformerId, req.getPerformerId())
                .set(PtmBacklog::getPerformerName, req.getPerformerName());
        this.ptmBacklogMapper.update(null, updateBaclogWrapper);
    }
}
