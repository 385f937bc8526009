/*
 * Entry made of key, code, value and desc strings.
 */
package com.drarenor.athena.kg.dict;

import lombok.Data;

@Data
public class Dictionary {

    private String desc;

    private String value;

    private String code;

    private String key;
}
