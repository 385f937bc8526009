/*
 * Base-data parser variant whose combine handling does not wrap the children. It returns one child
 * chosen by the context edit type, the save action for add or copy and the update action
 * otherwise, after giving that child a submit type.
 */
package com.drarenor.athena.uibot.activity.parser;

import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TmAction;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 基础资料合并解析器 Combine Submit Action Parser
 * 用于处理基资的组合提交
 */
@Service
@Scope("prototype")
public class BaseDataDoubleCombineSubmitActionParser extends BaseDataCombineSubmitActionParser {

    private static final String EDIT_TYPE_ADD = "add";
    private static final String EDIT_TYPE_COPY = "copy";

    @Override
    public SubmitAction buildCombineSubmitAction(TmAction tmAction, List<SubmitAction> combineSubmitActionList) {
        if (CollectionUtils.isEmpty(combineSubmitActionList)) {
            return null;
        }

        SubmitAction submitAction = new SubmitAction();
        //判断单据编辑状态 如果是 add 或者 copy，则赋值保存payload，反之则赋值修改payload
        if(EDIT_TYPE_ADD.equals(executeContext.getEditType()) || EDIT_TYPE_COPY.equals(executeContext.getEditType())){
            //判断是否包含calm保存api，若含有则赋值给submitAction payload
            List<SubmitAction> saveSubmitAction = combineSubmitActionList.stream().filter(item->"basic-data-save".equals(item.getActionType())).collect(Collectors.toList());
            if(CollectionUtils.isNotEmpty(saveSubmitAction)){
                submitAction = saveSubmitAction.get(0);
            }
        }else{
            //判断是否包含calm修改api，若含有则赋值给submitAction payload
            List<SubmitAction> updateSubmitAction = combineSubmitActionList.stream().filter(item->"basic-data-update".equals(item.getActionType())).collect(Collectors.toList());
            if(CollectionUtils.isNotEmpty(updateSubmitAction)){
                submitAction = updateSubmitAction.get(0);
            }
        }
        // If no child matches, the fresh empty SubmitAction created above is returned, so parse
        // keeps a non-null result. parse then also overwrites the chosen action's type with
        // "COMBINE".
        super.setSubmitType(submitAction,mainDataSourceName);

        return submitAction;
    }
}
