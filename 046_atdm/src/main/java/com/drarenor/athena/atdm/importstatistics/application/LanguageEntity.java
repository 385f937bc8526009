/*
 * Base type holding a nested string map for language text.
 */
package com.drarenor.athena.atdm.importstatistics.application;

import lombok.Data;

import java.util.Map;

@Data
public class LanguageEntity {

    public Map<String, Map<String, String>> lang;

}
