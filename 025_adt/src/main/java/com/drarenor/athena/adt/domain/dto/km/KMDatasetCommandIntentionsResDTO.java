/*
 * Filled by KmServiceImpl.dataSetCommandIntentions from one KM response. lang is an untyped map,
 * and appType is a boxed Integer that may be null.
 */
package com.drarenor.athena.adt.domain.dto.km;

import java.util.Map;

import lombok.Data;

/**
 * KM 数据集指令意图(助理应用)
 */
@Data
public class KMDatasetCommandIntentionsResDTO {

    private String name;

    private String introduction;

    private String prompt;

    private String iconUrl;

    private Integer appType;

    private String appSystem;

    private Map<String, Object> lang;
}
