/*
 * Holds English text under two keys, en and en_US; ApiDataFieldMetadataDTO uses it for
 * descriptions.
 */
package com.drarenor.athena.athenadeployer.domain.action;

import lombok.Data;

@Data
public class MultiLanguageEnDTO {
    private String en;
    private String en_US;
}
