/*
 * Builds the submit actions of a page that has no task data. A parser bean, fetched by name, is
 * initialised with the context, data state and main data source name. It then parses the state's
 * submit actions. The page receives those actions plus the state's submit type and multi-select
 * merge setting, with one action marked default when none is.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.parser.BaseDataCombineSubmitActionParser;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * 无任务数据页面(发起项目、条件页、通用页)的提交动作
 */
@Service
public class TmPageSubmitService {

    public void processBaseData(ExecuteContext executeContext, TmActivity tmActivity, TmDataState tmDataState, PageDefine pageDefine) {
        // The main data source name is null when the page has no data source set.
        String mainDataSourceName = pageDefine.getDataSourceSet() != null ? pageDefine.getDataSourceSet().getMainDatasource() : null;
        // The bean is looked up on every call, and init must run before parse.
        BaseDataCombineSubmitActionParser parser = SpringUtil.getBean("baseDataCombineSubmitActionParser", BaseDataCombineSubmitActionParser.class);
        parser.init(executeContext, tmDataState, mainDataSourceName);
        // tmDataState is dereferenced here, so it must not be null.
        List<SubmitAction> actionsList = parser.parse(tmDataState.getSubmitActions());
        // When no action is flagged default the first becomes default; for example, three
        // unflagged actions leave index 0 as default. An empty or null list is set unchanged.
        if (CollectionUtils.isNotEmpty(actionsList) && actionsList.stream().noneMatch(SubmitAction::isDefaultAction)) {
            actionsList.get(0).setDefaultAction(true);
        }
        pageDefine.setSubmitActions(actionsList);
        pageDefine.setSubmitType(tmDataState.getSubmitType());
        pageDefine.setMultipleSelectMerge(tmDataState.getMultipleSelectMerge());
    }
}
