/*
 * Spring prototype parser for base-data submits. init stores the execute context and the main data
 * source name alongside the shared state. Single actions are built by the submit action service
 * and filtered by recycle mode, and combine wrappers are built as in the parent but also receive a
 * submit type. Because the bean is prototype-scoped, each lookup yields a fresh instance with its
 * own init state.
 */
package com.drarenor.athena.uibot.activity.parser;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.SubmitExecuteContext;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.util.SubmitActionUtil;

import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class BaseDataCombineSubmitActionParser extends AbstractCombineSubmitActionParser {

    protected ExecuteContext executeContext;
    protected String mainDataSourceName;

    /**
     * Must be called before parse: executeContext is dereferenced in buildSubmitAction, and
     * mainDataSourceName becomes the schema of any generated submit type.
     */
    public void init(ExecuteContext executeContext, TmDataState tmDataState,String mainDataSourceName) {
        super.init(tmDataState);
        this.executeContext = executeContext;
        this.mainDataSourceName = mainDataSourceName;
    }

    /**
     * 将单一个tmAction转换成submit action
     * @param tmAction
     * @return
     */
    @Override
    public SubmitAction buildSubmitAction(TmAction tmAction) {
        // Keeps an action only when its recycle flag matches the context. A context with isRecycle
        // true keeps only actions with applyToRecycle true, and a context whose isRecycle is null
        // or false keeps only the others. Mismatches return null and are dropped by parse.
        if (!Objects.equals(BooleanUtils.isTrue(executeContext.getIsRecycle()), isRecycleSubmitAction(tmAction))) {
            return null;
        }

        SubmitAction submitAction = submitActionCreateService.createSubmitAction(tmAction, executeContext.getTenantId(), executeContext.getBusinessUnit(), executeContext);
        submitAction.setExecuteContext(SubmitExecuteContext.create(executeContext, null));
        //设置提交种类
        super.setSubmitType(submitAction,mainDataSourceName);
        return submitAction;
    }

    /**
     * 将组合的tmAction转换成submit action
     * @param tmAction
     * @return
     */
    @Override
    public SubmitAction buildCombineSubmitAction(TmAction tmAction, List<SubmitAction> combineSubmitActionList) {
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
        if (tmAction.getIgnoreRule() != null) {
            submitAction.setIgnoreRule(tmAction.getIgnoreRule());
        }
        submitAction.setCategory(tmAction.getType());
        SubmitActionUtil.setCondition(tmAction, submitAction);
        //设置提交种类
        super.setSubmitType(submitAction,mainDataSourceName);
        return submitAction;
    }

    /**
     * 是否做垃圾筒專用的基礎資料提交
     * @param tmAction
     * @return
     */
    private boolean isRecycleSubmitAction(TmAction tmAction) {
        // A missing or empty extendParas map, or a missing applyToRecycle entry, counts as false.
        return MapUtils.isNotEmpty(tmAction.getExtendParas())
                && (BooleanUtils.isTrue((Boolean) tmAction.getExtendParas().get("applyToRecycle")));
    }
}
