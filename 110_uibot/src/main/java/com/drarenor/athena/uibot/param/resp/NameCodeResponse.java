/*
 * Serializable code-name pair with a string-to-string nameLang map, built through @SuperBuilder or
 * made empty.
 */
package com.drarenor.athena.uibot.param.resp;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * 名称 + 编码
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class NameCodeResponse implements Serializable {
    private String code;
    private String name;
    private Map<String, String> nameLang;
}
