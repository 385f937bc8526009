package com.drarenor.athena.set.part;

import lombok.Data;

@Data
public class ThresholdCondition {

    private String type;
}
