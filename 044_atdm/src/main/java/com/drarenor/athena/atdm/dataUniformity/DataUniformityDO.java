/*
 * A Lombok data holder pairing a card id with two untyped TreeMaps and a content string.
 */
package com.drarenor.athena.atdm.dataUniformity;

import lombok.Data;

import java.util.TreeMap;

@Data
public class DataUniformityDO {
    private String cardId;

    private TreeMap bk;

    private String bkContent;

    private TreeMap differentData;
}
