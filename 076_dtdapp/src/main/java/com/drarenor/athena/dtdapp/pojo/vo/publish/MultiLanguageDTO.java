/*
 * One text in three locales, with each field named after its locale code.
 */
package com.drarenor.athena.dtdapp.pojo.vo.publish;

import lombok.Data;

@Data
public class MultiLanguageDTO {
    private String zh_CN;
    private String zh_TW;
    private String en_US;
}
