package com.drarenor.athena.knowledgegraph.pullingMap.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
public class FormulaActionDO {
}
