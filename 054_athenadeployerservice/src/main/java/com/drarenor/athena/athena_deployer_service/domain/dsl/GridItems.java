/*
 * Field-less Lombok bean; @Data only adds equals, hashCode and toString.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class GridItems {
}
