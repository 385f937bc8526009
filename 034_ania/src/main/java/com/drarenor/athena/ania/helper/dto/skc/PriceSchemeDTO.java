/*
 * Holds one price scheme's name, price and unit as strings, with Lombok accessors.
 */
package com.drarenor.athena.ania.helper.dto.skc;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PriceSchemeDTO {

    private String schemeName;

    private String price;

    private String unit;
}
