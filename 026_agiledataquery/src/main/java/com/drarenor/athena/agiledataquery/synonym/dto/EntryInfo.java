/*
 * Holds a question with its scene code and lists of dataset and metric ids.
 */
package com.drarenor.athena.agiledataquery.synonym.dto;

import lombok.Data;

import java.util.List;

@Data
public class EntryInfo {
    private String id;
    private String question;
    private String sceneCode;
    private List<String> datasetIdList;
    private List<String> metricIdList;
}
