package com.drarenor.athena.knowledgegraph.domain.topic;

import java.util.Collection;
import lombok.Data;

@Data
public class Topic {

    private Collection<?> relatedApps;

    private String code;
}
