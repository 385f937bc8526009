/*
 * Answers the card-abstract request for a BPM work item by delegating to the BPM abstract service
 * and returning its result as a map.
 */
package com.drarenor.athena.atmc.backlog.impl;

import cn.hutool.core.bean.BeanUtil;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.service.backlog.BpmCommonBacklogAbstractService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * BPM待办卡片的摘要
 */
@Service
public class BpmCommonBacklogAbstractServiceImpl implements BpmCommonBacklogAbstractService {

    @Autowired
    private BpmBacklogAbstractService bpmBacklogAbstractService;

    /**
     * 卡片摘要（TaskCardAbstractDTO的字段：检查项、操作、资料概括、待办数量），由任务卡的节点定义得出
     */
    @Override
    public Map getBacklogCardAbstractById(long workItemId, AuthoredUser user, boolean needHistoryInfo) {
        // The third argument is passed as null. beanToMap turns the returned bean's properties
        // into map entries keyed by property name.
        return BeanUtil.beanToMap(bpmBacklogAbstractService.getBacklogCardByIdAbstract(workItemId, user, null, needHistoryInfo));
    }
}
