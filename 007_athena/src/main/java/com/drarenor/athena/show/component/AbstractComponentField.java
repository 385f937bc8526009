/*
 * Lombok @Data type declaring no fields, so instances hold no state.
 */
package com.drarenor.athena.show.component;

import lombok.Data;

@Data
public class AbstractComponentField {
}
