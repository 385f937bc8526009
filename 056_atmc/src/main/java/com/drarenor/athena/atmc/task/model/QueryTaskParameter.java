/*
 * Task query filter: lists of persons in charge and tm task ids, plus a time interval string.
 */
package com.drarenor.athena.atmc.task.model;

import lombok.Data;

import java.util.List;

/**
 * QueryTaskParameter
 */
@Data
public class QueryTaskParameter {
    private List<String> personInCharges;
    private List<String> tmTaskIds;
    private String timeInterval;
}
