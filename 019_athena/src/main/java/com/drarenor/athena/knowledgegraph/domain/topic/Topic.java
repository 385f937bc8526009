/*
 * Topic identified by code, with the codes of its related apps as a list.
 */
package com.drarenor.athena.knowledgegraph.domain.topic;

import java.util.Collection;
import java.util.List;
import lombok.Data;

@Data
public class Topic {

    private List<String> relatedApps;

    private String code;
}
