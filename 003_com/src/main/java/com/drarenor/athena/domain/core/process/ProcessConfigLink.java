/*
 * Edge with its own id; fromId is untyped while toId is a string.
 */
package com.drarenor.athena.domain.core.process;

import lombok.Data;

@Data
public class ProcessConfigLink {

    private Object fromId;

    private String toId;

    private String id;
}
