/*
 * Lombok @Data carrier grouping checked string codes, a list of Paradigm objects and a
 * string-to-string map.
 */
package com.drarenor.athena.knowledgegraph.vo;

import com.drarenor.athena.knowledgegraph.domain.mechanism.Paradigm;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class HandleParadigmListVo {

    private List<String> checkedList;

    private List<Paradigm> paradigmList;

    private Map<String, String> mechanismParadigmMap;
}
