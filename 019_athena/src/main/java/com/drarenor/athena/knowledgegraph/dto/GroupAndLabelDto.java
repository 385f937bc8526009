/*
 * A Lombok @Data holder that bundles card groups, labels, columns, relations keyed by string, and
 * a string-to-object map. Every collection starts empty, so its getter returns null only after a
 * setter stores null.
 */
package com.drarenor.athena.knowledgegraph.dto;

import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.knowledgegraph.domain.task.CardColumn;
import com.drarenor.athena.knowledgegraph.domain.task.CardGroupApplication;
import com.drarenor.athena.knowledgegraph.domain.task.CardLabel;
import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
public class GroupAndLabelDto {

    private List<CardGroupApplication> cardGroupApplications = new ArrayList<>();

    private List<CardLabel> cardLabels = new ArrayList<>();

    Map<String, ApplicationRelation> taskRelationsMap = new HashMap<>();

    private List<CardColumn> columns = new ArrayList<>();

    private Map<String,Object> businessMessageSourceMethodMap=new HashMap<>();


}
