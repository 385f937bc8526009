/*
 * Applies a user's saved page design to a page definition. It loads the design for the context's
 * tenant, page, project and activity, then picks the draft or the released form. When that form
 * has a layout list, it installs the list on the page and flags the context as designer mode.
 */
package com.drarenor.athena.uibot.designer.service;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.designer.dao.DesignerMapper;
import com.drarenor.athena.uibot.designer.domain.UserDesignerCenterDTO;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("designerTaskPageLayoutService")
public class DesignerTaskPageServiceImpl implements DesignerTaskPageService {

    @Autowired
    private DesignerMapper designerMapper;

    @Override
    public void analysis(ExecuteContext executeContext, TaskPageDefine pageDefine) {
        UserDesignerCenterDTO condition = new UserDesignerCenterDTO();
        condition.setTenantId(executeContext.getTenantId());
        condition.setPageCode(executeContext.getPageCode());
        condition.setTmProjectId(executeContext.getTmProjectId());
        condition.setTmActivityId(executeContext.getTmActivityId());
        // A null design leaves both the page and the context untouched.
        UserDesignerCenterDTO userDesigner = designerMapper.getDynamicForm(condition);
        if (userDesigner == null) {
            return;
        }
        // 设计态看草稿，运行态只看已发布的
        Object dynamicForm = Boolean.TRUE.equals(executeContext.getIsDesigner()) ? userDesigner.getDynamicForm()
                : (Boolean.TRUE.equals(userDesigner.getIsRelease()) ? userDesigner.getReleaseDynamicForm() : null);
        if (dynamicForm == null) {
            return;
        }
        // Round-tripping through a JSON string turns whatever object the mapper returned into a
        // plain Map.
        Map<String, Object> form = JsonUtils.jsonToObject(JsonUtils.objectToString(dynamicForm), Map.class);
        if (form != null && form.get("layout") instanceof List) {
            pageDefine.setLayoutObj((List<Object>) form.get("layout"));
            // Set only after a layout is installed; a form without a list-valued layout changes
            // neither object.
            executeContext.setIsDesigner(true);
        }
    }
}
