package com.drarenor.athena.set.part;

import lombok.Data;

@Data
public class ThresholdEvaluatePart {

    private ThresholdCondition thresholdCondition;
}
