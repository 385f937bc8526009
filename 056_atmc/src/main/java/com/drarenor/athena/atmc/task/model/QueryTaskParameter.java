package com.drarenor.athena.atmc.task.model;

import lombok.Data;

import java.util.List;

/**
 * QueryTaskParameter
 */
@Data
public class QueryTaskParameter {
    private String personInCharges;
    private String tmTaskIds;
    private String timeInterval;
}
