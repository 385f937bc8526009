/*
 * Lombok bean holding one text each for zh_CN, zh_TW and en_US.
 */
package com.drarenor.athena.ai.generate.tools.db.bo;

import lombok.Data;

/**
 * 多语系翻译信息
 */
@Data
public class TranslateData {
    private String zh_CN;
    private String zh_TW;
    private String en_US;
}
