/*
 * Closes project cards for a list of process serial numbers. It checks the request's
 * processSerialNumbers, then passes the whole request map unchanged to
 * PtmProjectTransformService.closeProjectCard.
 */
package com.drarenor.athena.atmc.bpm.process.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.backlog.CloseBacklogService;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.enentbus.subscriber.TaskActivityToMqSubscriber;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.google.common.eventbus.AsyncEventBus;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProcessProjectServiceImpl {
    private final static Logger log = LoggerFactory.getLogger(ProcessProjectServiceImpl.class);
    @Autowired
    private BacklogMapper backlogMapper;
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Autowired
    private BpmActivityMapper bpmActivityMapper;
    @Autowired
    private TaskActivityToMqSubscriber taskActivityToMqSubscriber;
    @Autowired
    private ActivityMapper activityMapper;
    @Autowired
    private ActivityDefineMapper activityDefineMapper;
    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;
    @Autowired
    private BpmProcessMapper bpmProcessMapper;
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private AsyncEventBus asyncEventBus;
    @Autowired
    private CloseBacklogService closeBacklogService;
    @Autowired
    private ProjectHandleService projectHandleService;
    @Autowired
    private PtmProjectTransformService ptmProjectTransformService;
    @Autowired
    private PtmService ptmService;

    /**
     * Checks the request before any remote call. An absent or empty list, or any blank serial
     * number, throws IllegalArgumentException and nothing is sent.
     */
    public void closeProject(Map<String, Object> map,AuthoredUser user) {
        // The cast is not checked element by element. A list holding non-String values fails with
        // ClassCastException in the loop below, not here.
        List<String> processSerialNumbers = (List<String>) map.get("processSerialNumbers");

        if (CollectionUtils.isEmpty(processSerialNumbers)) {
            throw new IllegalArgumentException("processSerialNumbers 为 null");
        }
        // Each entry is checked before the call, so one blank serial number rejects the whole
        // batch, including its valid entries.
        for (String processSerialNumber : processSerialNumbers) {
            if (StringUtils.isBlank(processSerialNumber)) {
                throw new IllegalArgumentException("processSerialNumber 为 null");
            }
        }
        //调用ptm更新接口
        ptmProjectTransformService.closeProjectCard(map);
    }
}
