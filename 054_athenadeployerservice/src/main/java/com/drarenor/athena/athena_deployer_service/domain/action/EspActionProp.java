/*
 * Chainable bean holding an action node's actionId together with the list of labels that node
 * carries in the graph.
 */
package com.drarenor.athena.athena_deployer_service.domain.action;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 图库中 EspAction 节点的 actionId 与标签
 */
@Data
@Accessors(chain = true)
public class EspActionProp {

    private String actionId;

    private List<String> labels;
}
