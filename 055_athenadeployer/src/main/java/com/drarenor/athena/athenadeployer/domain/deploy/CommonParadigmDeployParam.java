/*
 * Declares no fields; Lombok generates only equals, hashCode and toString.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import lombok.Data;

@Data
public class CommonParadigmDeployParam {
}
