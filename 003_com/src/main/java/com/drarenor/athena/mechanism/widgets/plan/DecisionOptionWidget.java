package com.drarenor.athena.mechanism.widgets.plan;

import java.util.List;
import lombok.Data;

@Data
public class DecisionOptionWidget {

    private List<Object> scenes;
}
