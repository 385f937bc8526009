/*
 * Holds one pricing mode: its mode type, charge mode and price schemes.
 */
package com.drarenor.athena.ania.helper.dto.skc;

import java.util.List;

import lombok.Data;

@Data
public class SkillPriceModeDTO {

	private String modeType;

	private String chargeMode;

	private List<PriceSchemeDTO> priceSchemes;
}
