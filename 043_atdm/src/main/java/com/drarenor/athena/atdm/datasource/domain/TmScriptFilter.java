/*
 * Wraps a single script string; Lombok generates its getter and setter.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.Data;

@Data
public class TmScriptFilter {

    private String script;
}
