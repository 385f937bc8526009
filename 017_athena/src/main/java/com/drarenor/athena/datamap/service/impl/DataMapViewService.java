package com.drarenor.athena.datamap.service.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.domain.core.Task;

import java.util.Map;

public class DataMapViewService {

    /** the task's own fields as a mutable map, for the view data merged in later */
    public static Map<String, Object> taskToMap(Task task) {
        return JSON.parseObject(JSON.toJSONString(task));
    }
}
