package com.drarenor.athena.knowledgegraph.service.model;

import lombok.Data;

import java.util.List;

@Data
public class BatchRequest {
    private List<String> codes;

    private List<TaskActivityReq> taskAndActivities;
}
