/*
 * Wraps one StandardDictionaryPO in a BusinessDto; the Lombok equals ignores inherited fields.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.StandardDictionaryPO;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class DataStandardBusinessDto extends BusinessDto {

	private StandardDictionaryPO standardDictionaryPO;
}
