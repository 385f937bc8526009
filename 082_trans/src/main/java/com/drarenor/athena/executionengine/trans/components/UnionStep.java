/*
 * Combines the row lists of two named earlier steps into one list, with left rows first and right
 * rows after them. If one side is null, the other side is returned as it is; if both are null, the
 * result is an empty list.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
import com.drarenor.athena.executionengine.trans.pojo.element.DealResult;
import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * @Description 合并左右两张表的数据，unionAll 保留重复数据，否则去重
 */
@Component(value = "union")
public class UnionStep extends TransAbstractStep {

    @Override
    protected DealResult doDealData(Step step) {
        DealResult dealResult = new DealResult();
        StepElement stepElement = step.getStepElement();
        //左表
        String dataLtName = stepElement.getDataLt();
        Object dataLt = getCurrentData(dataLtName);
        //右表
        String dataRtName = stepElement.getDataRt();
        Object dataRt = getCurrentData(dataRtName);
        // Only null counts as missing; empty lists go on to the merge below.
        if (dataLt == null && dataRt == null) {
            //左表、右表都没数据返回空集合
            dealResult.setSuccess(Collections.EMPTY_LIST);
            return dealResult;
        } else if (dataLt == null && dataRt != null) {
            //左表没有数据，返回右表数据
            dealResult.setSuccess(dataRt);
            return dealResult;
        } else if (dataLt != null && dataRt == null) {
            //右表没有数据，返回左表数据
            dealResult.setSuccess(dataLt);
            return dealResult;
        }

        // Copying the left list leaves the left step's data unchanged when the right rows are
        // appended. Both sides must be lists of row maps, or the casts fail.
        List<Map<String, Object>> leftList = new ArrayList<>((List<Map<String, Object>>) dataLt);
        List<Map<String, Object>> rightList = (List<Map<String, Object>>) dataRt;

        //将右表数据，添加到左表
        leftList.addAll(rightList);
        // The type is compared ignoring case. Deduplication relies on Map.equals, so rows with the
        // same keys and values count as one, and distinct keeps the first occurrence in its
        // original order.
        if ("unionAll".equalsIgnoreCase(stepElement.getType())) {
            //追加所有数据（有重复）
            dealResult.setSuccess(leftList);
        } else {
            //去除重复数据
            dealResult.setSuccess(leftList.stream().distinct().collect(Collectors.toList()));
        }
        return dealResult;
    }

    @Override
    public boolean defineCheck(StepElement stepElement) {
        return true;
    }

}
