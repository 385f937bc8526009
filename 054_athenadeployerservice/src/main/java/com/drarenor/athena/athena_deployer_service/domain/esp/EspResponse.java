/*
 * Holds one success payload; chained setters return this instance.
 */
package com.drarenor.athena.athena_deployer_service.domain.esp;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class EspResponse {

	private EspResponseSuccess espResponseSuccess;
}
