/*
 * Describes one performer entry, made of a type, an untyped value and an Action, plus related user
 * field settings and a company id.
 */
package com.drarenor.athena.knowledgegraph.domain;

import com.drarenor.athena.kg.action.Action;

import lombok.Data;

@Data
public class UserIdentity {

    private String performerType;

    private Object performerValue;

    private Action performerAction;

    private String relatedUserField;

    private String relatedUserFieldType;

    private String companyId;
}
