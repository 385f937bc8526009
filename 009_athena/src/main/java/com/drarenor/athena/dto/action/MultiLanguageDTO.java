/*
 * Holds one value of type T for each of three locales: zh_CN, zh_TW and en_US.
 */
package com.drarenor.athena.dto.action;

import lombok.Data;

@Data
public class MultiLanguageDTO<T> {

    private T zh_CN;

    private T zh_TW;

    private T en_US;
}
