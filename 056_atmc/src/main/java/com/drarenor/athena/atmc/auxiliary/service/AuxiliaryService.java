/*
 * Declares the auxiliary-service contract: processing auxiliary work items for an activity event
 * and operation, listing assistants for a tenant, parent user and project card, and checking a
 * name against a name list.
 */
package com.drarenor.athena.atmc.auxiliary.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.assisant.AddAssistantRes;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.util.List;

/**
 * 辅助服务
 */

public interface AuxiliaryService {

    /**
     * 处理辅助工作项
     */
    List<BpmActivityWorkitem> dealAuxiliary(ActivityEventDTO activityEventDTO, WorkitemAppendixType operation, AuthoredUser user);


    /**
     * Both assistant queries take the same tenant, parent user and project card keys;
     * getAddAssistantList also takes the task record.
     */
    List<TmUserResponseDto> getAssistantList(String tenantId, String parentUserId, String projectCardId);

    AddAssistantRes getAddAssistantList(String tenantId, String parentUserId, String projectCardId, PtmTaskRecordBO ptmTaskRecord);

    /**
     * 名字 判断列表是否存在
     */
    boolean isExistInNameList(String name, String nameList);

}
