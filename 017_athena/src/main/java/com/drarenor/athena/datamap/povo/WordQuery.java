/*
 * Carries term search criteria as a Lombok data object with generated accessors, equality and
 * toString, and has no logic of its own.
 */
package com.drarenor.athena.datamap.povo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 词條檢索對象
 */
@Data
public class WordQuery {

    private String pattern;

    private List<String> product;

    /**
     * acCodes, enabledAcCodes, disabledAcCodes, observers and tenants start as empty collections,
     * while product, fields and categories stay null until set.
     */
    private List<String> acCodes = new ArrayList<>();

    private List<String> enabledAcCodes = new ArrayList<>();

    private List<String> disabledAcCodes = new ArrayList<>();

    private List<String> fields;

    private Map<String, List<String>> observers = new HashMap<>();

    private List<String> categories;

    private String relationType;

    private List<String> tenants = new ArrayList<>();

}
