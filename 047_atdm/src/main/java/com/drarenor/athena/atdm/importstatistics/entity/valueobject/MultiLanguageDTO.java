/*
 * One text in three locales; the field names match the locale codes.
 */
package com.drarenor.athena.atdm.importstatistics.entity.valueobject;

import lombok.Data;

@Data
public class MultiLanguageDTO {

    private String zh_CN;

    private String zh_TW;

    private String en;
}
