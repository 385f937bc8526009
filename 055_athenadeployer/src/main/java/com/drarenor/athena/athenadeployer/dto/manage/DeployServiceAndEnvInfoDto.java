/*
 * Declares no fields, so its Lombok @Data methods have no properties to cover.
 */
package com.drarenor.athena.athenadeployer.dto.manage;

import lombok.Data;

@Data
public class DeployServiceAndEnvInfoDto {
}
