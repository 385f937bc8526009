package com.drarenor.athena.executionengine.trans;

import com.drarenor.athena.executionengine.trans.pojo.element.OrderElement;
import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The parsed rule of one run: its steps, its orders indexed by source and target step, and its
 * start and end steps.
 */
@Data
public class StepLine {
    private List<StepElement> stepElementList;
    private List<OrderElement> orderElementList;
    /**
     * Orders keyed by their from step name; ArrayListMultimap keeps every order of a step,
     * duplicates included, in the order added.
     */
    private ListMultimap<String, OrderElement> orderFromIndex = ArrayListMultimap.create();
    /**
     * The same orders keyed by their to step name.
     */
    private ListMultimap<String, OrderElement> orderToIndex = ArrayListMultimap.create();
    private Map<String, Step> stepMap = new HashMap<>();
    private List<Step> startStepList;
    private Step endStep;
}
