package com.drarenor.athena.mechanism.pre.parts;

import com.drarenor.athena.mechanism.entity.OpenWindowDecision;
import lombok.Data;

@Data
public class ActionOpenWindowDecisionPart {

    private OpenWindowDecision openWindowDecision;
}
