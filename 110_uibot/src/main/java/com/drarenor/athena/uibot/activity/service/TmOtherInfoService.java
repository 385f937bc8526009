/*
 * Copies a task page's descriptive data from the TmPage definition onto the TaskPageDefine. It
 * then fills ${} placeholders in the page title from flow data.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmPage;
import com.drarenor.athena.uibot.util.PropertyPlaceholderUtil;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 任务页面的其他信息: 关注角色、标的、预期等，标题中的 ${} 以流程数据替换
 */
@Service
public class TmOtherInfoService {

    public void analysis(TaskPageDefine pageDefine, TmPage tmPage, Map<String, Object> bpmData) {
        // Without a page definition nothing is copied and the title is left untouched.
        if (tmPage == null) {
            return;
        }
        pageDefine.setPrePerformer(tmPage.getPrePerformer());
        pageDefine.setSubjectMatterTargets(tmPage.getSubjectMatterTargets());
        pageDefine.setSubjectMatter(tmPage.getSubjectMatter());
        pageDefine.setSubjectMatterProperties(tmPage.getSubjectMatterProperties());
        pageDefine.setRoleAttention(tmPage.getRoleAttention());
        pageDefine.setDataKeyProperties(tmPage.getDataKeyProperties());
        pageDefine.setSubjectExpect(tmPage.getSubjectExpect());
        pageDefine.setSubjectShortfall(tmPage.getSubjectShortfall());
        pageDefine.setDomain(tmPage.getDomain());
        // The title already on pageDefine is resolved, not one from tmPage; a null title fails the
        // contains check, and an empty bpmData skips resolution.
        if (MapUtils.isNotEmpty(bpmData) && StringUtils.contains(pageDefine.getTitle(), "${")) {
            pageDefine.setTitle(PropertyPlaceholderUtil.resolve(pageDefine.getTitle(), bpmData));
        }
    }
}
