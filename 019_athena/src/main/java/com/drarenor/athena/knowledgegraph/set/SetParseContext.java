/*
 * Holds one Sets object together with the state gathered while parsing it. Lombok @Data generates
 * the accessors, equals, hashCode and toString. The explicit constructor is the only way to create
 * one.
 */
package com.drarenor.athena.knowledgegraph.set;

import com.drarenor.athena.set.Sets;
import com.drarenor.athena.set.part.EmailNotice;
import com.drarenor.athena.set.part.ReturnField;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class SetParseContext {
    private Sets currentSet;

    private DTDRelatedInfo dtdRelatedInfo;


    private List<ReturnField> returnFieldAll = new ArrayList<>();

    private List<String> neo4jSql = new ArrayList<>();

    private List<String> effectiveTenantIds;

    private boolean exists = false;

    private List<EmailNotice> emailNotices;

    /**
     * Boxed, so it stays null until set, whereas exists starts as false.
     */
    private Boolean enableEmailNotice;

    public SetParseContext(Sets sets) {
        this.currentSet = sets;
    }
}
