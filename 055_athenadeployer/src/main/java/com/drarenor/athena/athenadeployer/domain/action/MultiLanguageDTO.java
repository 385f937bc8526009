/*
 * Holds one text in three locales, en_US, zh_CN and zh_TW, using chained setters.
 */
package com.drarenor.athena.athenadeployer.domain.action;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class MultiLanguageDTO {
    private String en_US;
    private String zh_CN;
    private String zh_TW;
}
