/*
 * Pairs a choosePolicy and processType with a list of UserIdentity entries; Lombok generates
 * accessors.
 */
package com.drarenor.athena.knowledgegraph.domain;

import java.util.List;

import lombok.Data;

@Data
public class UserDefinition {

    private String choosePolicy;

    private String processType;

    private List<UserIdentity> identities;

}
