package com.drarenor.athena.kg.action;

import java.util.List;
import lombok.Data;

@Data
public class ActionLabel {

    private List<String> actionLabels;

    private Action action;
}
