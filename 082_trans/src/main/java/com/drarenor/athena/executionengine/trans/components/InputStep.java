/*
 * Takes the data produced by the step's previous steps, narrows it with a fastjson JSONPath
 * expression when a path is set, and returns it as the step result. When nothing is found, an
 * empty ArrayList or HashMap takes its place if nullDefaultConstruct is "list" or "map" in any
 * letter case; otherwise the result is marked as data-null.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.alibaba.fastjson.JSONPath;
import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
import com.drarenor.athena.executionengine.trans.pojo.element.DealResult;
import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Reads the part of the origin data at the step's path; a missing part becomes an empty list or
 * map when nullDefaultConstruct asks for one.
 */
@Component("input")
public class InputStep extends TransAbstractStep {

    @Override
    protected DealResult doDealData(Step step) {
        DealResult dealResult = new DealResult();
        StepElement stepElement = step.getStepElement();
        Object data = getCurrentData(step.getPrevStepNameList());
        // A null input skips the path lookup and goes straight to the null handling below, while a
        // blank path passes the whole input through.
        if (data != null && StringUtils.isNotBlank(stepElement.getPath())) {
            data = JSONPath.eval(data, stepElement.getPath());
        }
        if (data == null) {
            if ("list".equalsIgnoreCase(stepElement.getNullDefaultConstruct())) {
                data = new ArrayList<>();
            } else if ("map".equalsIgnoreCase(stepElement.getNullDefaultConstruct())) {
                data = new HashMap<>();
            } else {
                dealResult.setDataNullFail();
                return dealResult;
            }
        }
        dealResult.setSuccess(data);
        return dealResult;
    }

    @Override
    public boolean defineCheck(StepElement stepElement) {
        // The step needs no settings in its element, so any definition passes.
        return true;
    }
}
