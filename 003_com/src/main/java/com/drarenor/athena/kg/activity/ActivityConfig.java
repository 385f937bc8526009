package com.drarenor.athena.kg.activity;

import java.util.Map;
import lombok.Data;

@Data
public class ActivityConfig {

    private String application;

    private Map pages;

    private Map<String, Object> dataSources;
}
