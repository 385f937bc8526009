/*
 * Request body for the word-task views: postTasksForWord reads pageCode, task and categories, and
 * postTasksForWord2 reads pageNum and pageSize.
 */
package com.drarenor.athena.datamap.povo;

import java.util.List;

import lombok.Data;

@Data
public class WordTaskReq {

    private List<String> fields;

    private List<String> task;

    private String pageCode;

    private List<String> categories;

    private List<String> duty;

    private List<String> time;

    private List<String> place;

    private Integer pageNum;

    private Integer pageSize;
}
