package com.drarenor.athena.knowledgegraph.rule.model;

import lombok.Data;

@Data
public class DefaultParamDTO {
}
