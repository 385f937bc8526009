/*
 * Lombok request holder carrying a list of inference parameters plus the InferenceEnum strategy
 * applied across them.
 */
package com.drarenor.athena.knowledgegraph.domain.inference;

import java.util.List;

import lombok.Data;

@Data
public class InferenceReqVO {
    private List<InferenceParamVO> inferenceParams;
    private InferenceEnum mergeStrategy;
}
