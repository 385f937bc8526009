/*
 * Declares a Lombok @Data type without fields and with no state.
 */
package com.drarenor.athena.knowledgegraph.domain.qr;

import lombok.Data;

@Data
public class TaskAndTarget {
}
