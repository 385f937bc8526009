/*
 * Chained-setter bean that pairs a Multilingual description with an EspResponseSuccess object;
 * both stay null until they are set.
 */
package com.drarenor.athena.athenadeployer.domain.esp;

import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;


import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class EspResponse {
    private Multilingual description;

	private EspResponseSuccess espResponseSuccess;
}
