/*
 * Bundles one submit action with the data it submits and the authored user performing it, all as
 * plain Lombok-generated properties.
 */
package com.drarenor.athena.atdm.activity.domain;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import lombok.Data;

import java.util.Map;

@Data
public class SubmitActionDTO {

    private SubmitAction action;

    private Map<String, Object> data;

    private AuthoredUser operateAuthoredUser;
}
