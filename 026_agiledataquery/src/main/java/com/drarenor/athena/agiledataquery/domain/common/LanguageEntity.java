/*
 * Holds lang as a nested map of string maps; the field is public and also has accessors.
 */
package com.drarenor.athena.agiledataquery.domain.common;

import lombok.Data;

import java.util.Map;

@Data
public class LanguageEntity {
    public Map<String,Map<String,String>> lang;
}
