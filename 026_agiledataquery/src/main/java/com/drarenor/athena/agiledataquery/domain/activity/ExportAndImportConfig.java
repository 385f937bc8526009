/*
 * Spring Data MongoDB entity mapped to the exportAndImportConfig collection. Lombok generates a
 * builder, a no-arg constructor and an all-args constructor that takes the fields in declaration
 * order. equals and hashCode compare every field.
 */
package com.drarenor.athena.agiledataquery.domain.activity;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.springframework.data.mongodb.core.mapping.Document;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
@ToString
@EqualsAndHashCode
@Document(collection = "exportAndImportConfig")
public class ExportAndImportConfig {
    private String code;
    private String name;
    /**
     * Nested map of string to string maps, stored as an embedded document.
     */
    private Map<String, Map<String, String>> lang;
    private String viewCode;
    private String viewName;
    private String pattern;
    private String pageCode;
    /**
     * Typed as Object, so each of these three fields holds whatever structure the mapper reads
     * from the stored document.
     */
    private Object exportConfig;
    private Object importConfig;
    private Object templateConfig;
}
