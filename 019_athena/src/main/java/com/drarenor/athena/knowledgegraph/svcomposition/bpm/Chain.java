/*
 * Lombok pair of boxed Integer indexes, preIndex and nextIndex; either may be null.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.bpm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Chain {

    private Integer preIndex;

    private Integer nextIndex;
}
