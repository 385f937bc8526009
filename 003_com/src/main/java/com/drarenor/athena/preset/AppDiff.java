/*
 * Holds an application code with an untyped domain id.
 */
package com.drarenor.athena.preset;

import lombok.Data;

@Data
public class AppDiff {

    private Object domainId;

    private String application;
}
