/*
 * Two constants, simple and intersection, used as InferenceReqVO's mergeStrategy value.
 */
package com.drarenor.athena.knowledgegraph.domain.inference;

public enum InferenceEnum {

    simple,
    intersection
}
