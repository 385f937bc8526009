/*
 * Builds the toolbar from the page definition's operations. Operations flagged as toolbar items
 * are pulled out and sorted by sequence. The first one then supplies the target and position for
 * the whole toolbar, and all of them become its items. It returns null when there are no toolbar
 * operations or when the edit type is "add".
 */
package com.drarenor.athena.uibot.interpreter;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.component.domain.ToolBarComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.util.OperationsUtil;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.stereotype.Service;

@Service
public class ToolBarInterpreter {

    public ToolBarComponent createToolBarComponent(BuildContext buildContext) {

        //页面定义
        PageDefine pageDefine = buildContext.getPageDefine();
        ExecuteContext executeContext = buildContext.getExecuteContext();

        //维护所有的操作
        List<OperationDTO> operations = Optional.ofNullable(pageDefine.getOperations()).orElse(Lists.newArrayList());
        //维护工具栏操作
        List<OperationDTO> toolBarOperationList = CollUtil.removeWithAddIf(operations,operationDTO -> BooleanUtils.isTrue(operationDTO.getIsToolBar()));
        // Sorting must precede taking the first element, because the target and position come from
        // the lowest-sequence operation.
        OperationsUtil.sortBySequence(toolBarOperationList);
        // Hutool's removeWithAddIf moves matching operations out of the source list into the
        // returned one. When the page defines operations, its own list therefore no longer holds
        // the toolbar items afterwards.
        OperationDTO firstOperation = CollUtil.getFirst(toolBarOperationList);
        // The constant is compared first, so a null edit type counts as not "add" and still
        // produces a toolbar.
        if(firstOperation != null && !"add".equals(executeContext.getEditType())) {

            ToolBarComponent toolBarComponent = new ToolBarComponent();
            toolBarComponent.setTarget(firstOperation.getAttach().getTarget());
            toolBarComponent.setPosition(firstOperation.getPosition());
            toolBarComponent.setDataSourceSet(pageDefine.getDataSourceSet());
            toolBarComponent.setItems(toolBarOperationList);
            return toolBarComponent;
        }
        return null;
    }
}
