/*
 * Lombok @Data holder of three string lists, each null until set.
 */
package com.drarenor.athena.agiledataquery.synonym.domain.po;

import lombok.Data;

import java.util.List;

/**
 * 校验重复专有名词返回值
 */
@Data
public class RepetitionSynonym {
    private List<String> properNouns;
    private List<String> CN;
    private List<String> TW;
}
