/*
 * Declares task-orchestration page operations: building the new-action page from a parameter map,
 * saving a JSON page definition on behalf of a user, and releasing by application name to a target
 * API group.
 */
package com.drarenor.athena.uibot.designering.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.domain.DynamicForm;

import java.util.Map;

import net.sf.json.JSONObject;

/**
 * @Description 任务编排页面
 */
public interface DesignerTaskPageService {

    /**
     * 创建新建动作界面
     * @param executeContext
     * @param parameters
     * @return
     */
    DynamicForm createNewActionsPage(ExecuteContext executeContext, Map<String, Object> parameters);

    void save(AuthoredUser user, JSONObject pageDefinition);

    void release(ExecuteContext executeContext,String appName,String toApiGroup);
}
