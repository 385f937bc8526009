package com.drarenor.athena.domain.definition;

import java.util.List;
import lombok.Data;

/**
 * List of Identity entries with choosePolicy and processType strings.
 */
@Data
public class UserDefinition {

    private String choosePolicy;

    private List<Identity> identities;

    private String processType;
}
