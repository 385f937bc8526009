/*
 * Turns a list of task-model actions into submit actions, expanding each combine action by
 * recursively parsing its child actions and wrapping the results. parse is the entry point.
 * Subclasses supply buildSubmitAction for single actions and may override
 * buildCombineSubmitAction, and both can call setSubmitType, which reads and writes the shared
 * tmDataState. One of the init overloads must run before parsing so that tmDataState is set,
 * because setSubmitType dereferences it.
 */
package com.drarenor.athena.uibot.activity.parser;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.service.ActionDataSourceAnalysisService;
import com.drarenor.athena.uibot.activity.service.NewTaskSubmitActionCreateService;
import com.drarenor.athena.uibot.activity.service.SubmitActionCreateService;
import com.drarenor.athena.uibot.activity.service.TaskSubmitActionCreateService;
import com.drarenor.athena.uibot.activity.service.TmApprovalService;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.util.ExceptionMessageUtils;
import com.drarenor.athena.uibot.util.SubmitActionUtil;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public abstract class AbstractCombineSubmitActionParser {

    @Lazy
    @Resource
    protected SubmitActionCreateService submitActionCreateService;

    @Lazy
    @Resource
    protected TaskSubmitActionCreateService taskSubmitActionCreateService;

    @Lazy
    @Resource
    protected NewTaskSubmitActionCreateService newTaskSubmitActionCreateService;

    @Lazy
    @Resource
    protected TmApprovalService tmApprovalService;

    @Lazy
    @Autowired
    protected ActionDataSourceAnalysisService tmDataSourceService;

    @Resource
    private ExceptionMessageUtils exceptionMessageUtils;

    /**
     * Per-parse state shared by all actions; buildSetSubmitType stores the first generated submit
     * type here so that later actions without one reuse it.
     */
    protected TmDataState tmDataState;

    protected PageDefine pageDefine;

    protected void init(TmDataState tmDataState) {
        this.tmDataState = tmDataState;
    }

    protected void init(TmDataState tmDataState, PageDefine pageDefine) {
        this.tmDataState = tmDataState;
        this.pageDefine = pageDefine;
    }

    /**
     * 將tm action轉換成對應的submitAction
     * @param tmActionList
     * @return
     */
    public List<SubmitAction> parse(List<TmAction> tmActionList) {
        // A null list is treated as empty, so the method returns an empty list rather than
        // failing.
        tmActionList = Optional.ofNullable(tmActionList).orElse(Lists.newArrayList());
        List<SubmitAction> submitActionList = Lists.newArrayList();

        for(TmAction tmAction : tmActionList) {

            SubmitAction submitAction;
            // 判断组合submitAction
            if("COMBINE".equals(tmAction.getType()) || CollectionUtils.isNotEmpty(tmAction.getCombineActions())) {
                List<TmAction> combineActions = tmAction.getCombineActions();
                if(CollectionUtils.isEmpty(combineActions)) {
                    String errorMessage = exceptionMessageUtils.getMessageWithDefaultLocale(ErrorCodeEnum.COMBINE_ACTION_MISS_CONFIG.getErrCode());
                    throw BusinessException.create(ErrorCodeEnum.COMBINE_ACTION_MISS_CONFIG.getErrCode(),errorMessage);
                }
                // Recursive call: children go through the same rules, so nested combine actions
                // are expanded at any depth, and children that build to null are already removed
                // from this list.
                List<SubmitAction> combineSubmitActionList = parse(combineActions);
                submitAction = buildCombineSubmitAction(tmAction, combineSubmitActionList);
                // The type is forced to "COMBINE" only after building, so the category set inside
                // buildCombineSubmitAction keeps the original type while the type copied below
                // becomes "COMBINE". For example, an action of type "X" with two children gets
                // category "X" and type "COMBINE". This also changes the caller's TmAction.
                tmAction.setType("COMBINE");
            }else {
                submitAction = buildSubmitAction(tmAction);
            }
            // Builders return null for actions to skip, such as a combine action whose children
            // all came back empty; the null is still added here and then removed after the loop.
            if(submitAction != null) {
                submitAction.setType(tmAction.getType());
            }
            submitActionList.add(submitAction);
        }

        // 刪除為null的submitAction
        submitActionList.removeAll(Collections.singletonList(null));
        return submitActionList;
    }

    /**
     * 將單一個tmAction轉換成submit action
     * @param tmAction
     * @return
     */
    protected abstract SubmitAction buildSubmitAction(TmAction tmAction);

    /**
     * 將組合的tmAction轉換成submit action
     * @param tmAction
     * @return
     */
    protected SubmitAction buildCombineSubmitAction(TmAction tmAction, List<SubmitAction> combineSubmitActionList) {
        // Returning null makes parse drop the wrapper, so a combine action with no surviving
        // children disappears from the result.
        if (CollectionUtils.isEmpty(combineSubmitActionList)) {
            return null;
        }
        SubmitAction submitAction = new SubmitAction();
        submitAction.setCombineActions(combineSubmitActionList);
        submitAction.setActionType(tmAction.getActionType());
        submitAction.setDefaultAction(tmAction.isDefaultAction());
        submitAction.setTitle(tmAction.getTitle());
        submitAction.setId(tmAction.getId());
        submitAction.setSubmitType(tmAction.getSubmitType());
        submitAction.setCategory(tmAction.getType());
        if(tmAction.getIgnoreRule() != null) {
            submitAction.setIgnoreRule(tmAction.getIgnoreRule());
        }
        SubmitActionUtil.setCondition(tmAction, submitAction);
        return submitAction;
    }

    /**
     * 給定 submitAction 批次執行種類
     * @param submitAction
     * @param mainDataSourceName
     */
    protected void setSubmitType(SubmitAction submitAction, String mainDataSourceName) {
        if(submitAction == null) {
            return;
        }
        // An explicit submit type on the action wins. Otherwise the type already stored on
        // tmDataState is reused, and only when that is also absent is a new non-batch type built.
        if(submitAction.getSubmitType() == null) {
            if(tmDataState.getSubmitType() != null) {
                submitAction.setSubmitType(tmDataState.getSubmitType());
            } else {
                buildSetSubmitType(submitAction,mainDataSourceName,Boolean.FALSE);
            }
        }
    }

    /**
     * 給定sumbitAction的種類
     * @param submitAction
     * @param mainDataSourceName
     * @param isBatch
     */
    private void buildSetSubmitType(SubmitAction submitAction, String mainDataSourceName, Boolean isBatch) {
        SubmitType submitType = new SubmitType();
        submitType.setIsBatch(isBatch);
        submitType.setSchema(mainDataSourceName);
        submitAction.setSubmitType(submitType);
        // Storing the new type on tmDataState means every later action in the same parse that
        // lacks a submit type shares this same SubmitType object.
        tmDataState.setSubmitType(submitType);
    }
}
