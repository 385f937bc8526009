/*
 * Turns operation definitions into OperationDTOs on the page define. Plain properties are copied
 * by bean copy, and conditions are applied through OperationsUtil. Open-window definitions are
 * analysed when present. Finally, all of the page's operations are sorted by sequence.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.analyzer.OpenWindowDefineAnalyzer;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.drarenor.athena.uibot.util.OperationsUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 将任务定义中的操作转换为页面操作
 */
@Service
public class TmPageOperationService {

    /**
     * Injected as a lazy proxy, so the analyzer bean is resolved on first call rather than when
     * this service is created.
     */
    @Lazy
    @Autowired
    private OpenWindowDefineAnalyzer openWindowDefineAnalyzer;

    public void createOperations(ExecuteContext executeContext, PageDefine pageDefine, TmActivity tmActivity, List<TmOperation> operations) {
        // The list is created before the empty check, so callers always find a non-null operations
        // list even when no operations are given.
        if (pageDefine.getOperations() == null) {
            pageDefine.setOperations(new ArrayList<>());
        }
        if (CollectionUtils.isEmpty(operations)) {
            return;
        }
        // True only for an activity whose executeType is BPM in any letter case; a null activity
        // counts as not flow engine.
        boolean isFlowEngine = tmActivity != null && "BPM".equalsIgnoreCase(tmActivity.getExecuteType());
        for (TmOperation tmOperation : operations) {
            // Null entries in the definition list are skipped.
            if (tmOperation == null) {
                continue;
            }
            OperationDTO operationDTO = new OperationDTO();
            // These four properties are left out of the bean copy; openWindowDefine is filled
            // below only when the definition has one.
            BeanUtils.copyProperties(tmOperation, operationDTO, "condition", "hidden", "openWindowDefine", "apiDefine");
            OperationsUtil.setCondition(tmOperation, operationDTO);
            if (tmOperation.getOpenWindowDefine() != null) {
                operationDTO.setOpenWindowDefine(openWindowDefineAnalyzer.analysis(executeContext, tmOperation, isFlowEngine));
            }
            pageDefine.getOperations().add(operationDTO);
        }
        // The sort covers operations already on the page too, so new ones are interleaved with
        // existing ones by sequence.
        OperationsUtil.sortBySequence(pageDefine.getOperations());
    }
}
