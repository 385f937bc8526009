/*
 * Groups a planning topic with its measures and planning questions in a serializable bean with
 * Lombok-generated accessors.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class QuerySchemaPPTPlanningDTO implements Serializable{

    private String planningTopic;
    private List<String> measures;
    private List<QuerySchemaPPTQuestionDTO> planningQuestions;

}
