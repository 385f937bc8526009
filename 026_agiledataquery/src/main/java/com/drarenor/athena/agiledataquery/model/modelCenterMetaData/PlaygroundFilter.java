/*
 * Lombok @Data bean for one filter condition; the children list holds more conditions of the same
 * type, so they can nest into a tree.
 */
package com.drarenor.athena.agiledataquery.model.modelCenterMetaData;

import lombok.Data;

import java.util.List;

@Data
public class PlaygroundFilter {

    private  List<PlaygroundFilter> children;

    private  String leftValue;

    private  String logical;

    private  String operator;

    private  String rightType;

    private  String rightValue;
}
