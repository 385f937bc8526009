/*
 * Empty Lombok @Data type; instances of it hold no values.
 */
package com.drarenor.athena.knowledgegraph.domain2.mechanism;

import lombok.Data;

@Data
public class MechanismSuggest {
}
