/*
 * Pairs tenant and system scopes with their knowledge graph collection names, exposed by getValue.
 */
package com.drarenor.athena.kmservice.constants;

import lombok.Getter;

public enum KnowledgeGraphDb {

    /**
     * 数据集合名
     */
    TENANT("knowledgegraph"),

    SYSTEM("knowledgegraphSystem");

    KnowledgeGraphDb(String value){
        this.value=value;
    }

    @Getter
    private final String value;
}
