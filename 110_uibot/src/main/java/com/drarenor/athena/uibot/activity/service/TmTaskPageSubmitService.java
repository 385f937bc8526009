/*
 * Builds a combined task page's submit actions with a FlowEngineTaskCombineSubmitActionParser
 * fetched from the Spring context on each call. init must run before parse, since parse works on
 * the context, activity, data state and page given to init. After parsing it makes sure one action
 * is the default, then copies the data state's submit type and multi-select merge flag onto the
 * page.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.parser.FlowEngineTaskCombineSubmitActionParser;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class TmTaskPageSubmitService {

    public void createTaskSubmit(ExecuteContext executeContext, TmActivity tmActivity, TmDataState tmDataState, PageDefine action) {
        // Fetched through SpringUtil on every call rather than injected.
        FlowEngineTaskCombineSubmitActionParser parser = SpringUtil.getBean(FlowEngineTaskCombineSubmitActionParser.class);
        parser.init(executeContext, tmActivity, tmDataState, action);
        List<SubmitAction> actionsList = parser.parse(tmDataState.getSubmitActions());
        //解决不指定主动作，伪装主动作
        if (CollectionUtils.isNotEmpty(actionsList)) {
            // If the parser marked no action as default, the first one is made default so the page
            // always has a main action whenever it has any actions.
            boolean act_true = false;
            for (SubmitAction act : actionsList) {
                if (act.isDefaultAction()) {
                    act_true = true;
                }
            }
            if (!act_true) {
                //事件动作列表中 无主动作
                actionsList.get(0).setDefaultAction(true);
            }
        }
        // 此处设置提交事件
        action.setSubmitActions(actionsList);

        action.setSubmitType(tmDataState.getSubmitType());
        action.setMultipleSelectMerge(tmDataState.getMultipleSelectMerge());
    }

}
