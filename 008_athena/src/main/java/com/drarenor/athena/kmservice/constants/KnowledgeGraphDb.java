/*
 * Pairs the tenant and system knowledge-graph databases with their name strings, which getValue
 * returns.
 */
package com.drarenor.athena.kmservice.constants;

public enum KnowledgeGraphDb{
    TENANT("knowledgegraph"),
    SYSTEM("knowledgegraphSystem");

    private final String value;

    KnowledgeGraphDb(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
