/*
 * Converts a data state's configured submit actions into the page's submit actions. It uses a
 * TaskCombineSubmitActionParser fetched from the Spring context on each call and initialised with
 * the call's context before parsing. It then copies the data state's submit type and multi-select
 * merge setting onto the page.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.parser.TaskCombineSubmitActionParser;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class NewTaskSubmitService {

    private static final Logger log = LoggerFactory.getLogger(NewTaskSubmitService.class);

    public void createTaskSubmit(ExecuteContext executeContext, TmActivity tmActivity, TmDataState tmDataState, PageDefine action) {
        List<TmAction> submitActions = tmDataState.getSubmitActions();
        TaskCombineSubmitActionParser parser = SpringUtil.getBean(TaskCombineSubmitActionParser.class);
        parser.init(executeContext, tmActivity, tmDataState, action);
        List<SubmitAction> actionsList = parser.parse(submitActions);

        //设置首选
        boolean checkDefaultAction = Optional.ofNullable(submitActions).orElse(Lists.newArrayList()).stream().anyMatch(TmAction::isDefaultAction);
        if(!checkDefaultAction && CollectionUtils.isNotEmpty(actionsList)) {
            actionsList.get(0).setDefaultAction(true);
        }
        action.setSubmitType(tmDataState.getSubmitType());
        action.setMultipleSelectMerge(tmDataState.getMultipleSelectMerge());
        // Replaces any submit actions already on the page with the parsed list.
        action.setSubmitActions(actionsList);
    }
}
