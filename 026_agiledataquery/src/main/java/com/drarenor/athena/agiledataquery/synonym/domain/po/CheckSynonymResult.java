/*
 * Pairs a Boolean flag with a message string; it can be built empty or with both values at once.
 */
package com.drarenor.athena.agiledataquery.synonym.domain.po;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CheckSynonymResult {

    private Boolean flag;

    private String msg;
}
