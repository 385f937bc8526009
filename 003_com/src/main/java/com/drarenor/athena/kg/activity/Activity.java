package com.drarenor.athena.kg.activity;

import java.util.Map;
import lombok.Data;

@Data
public class Activity {

    private Map lang;

    private Map<String,Object> pages;

    private String authorityPrefix;

    private String nameSpace;

    private String version;

    private String application;

    private String name;

    private Object activityName;

    private Object dataSources;

    private String category;

    private String code;
}
