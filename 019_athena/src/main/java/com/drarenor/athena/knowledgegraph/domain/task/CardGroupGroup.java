package com.drarenor.athena.knowledgegraph.domain.task;

import lombok.Data;

@Data
public class CardGroupGroup {

    private Boolean defaultEffective;

    private Boolean enabled;

    private Boolean defaultGroup;

    private Boolean commonEnable;
}
