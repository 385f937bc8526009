package com.drarenor.athena.mechanism.widgets.config;

import java.util.List;
import lombok.Data;

@Data
public class DecisionScene {

    private List<DecisionTarget> targets;

    private Object check;
}
