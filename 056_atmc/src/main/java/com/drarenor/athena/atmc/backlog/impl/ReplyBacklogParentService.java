/*
 * Abstract base that gives subclasses injected appendix, activity, PTM transform and user services
 * as protected fields. Each subclass must supply the mapping from a backlog id to a project code.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.atmc.common.dao.BpmWorkitemAppendixMapper;
import com.drarenor.athena.atmc.common.service.bpm.BpmActivityService;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * ReplyBacklogParentService
 */
public abstract class ReplyBacklogParentService {

    @Autowired
    protected BpmWorkitemAppendixMapper bpmWorkitemAppendixMapper;

    @Autowired
    protected BpmActivityService bpmActivityService;

    @Autowired
    protected PtmBacklogTransformService ptmBacklogTransformService;

    @Autowired
    protected UserService userService;

    /**
     * Each subclass decides how the project code is found for a backlog id.
     */
    public abstract String getTmProjectCode(Long backlogId);
}
