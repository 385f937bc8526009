/*
 * Holds one fuzzy-matching setting, an on/off switch and a precision value, mapped to the
 * agile_fuzzy_matching_config_data MongoDB collection; Lombok generates its constructors, builder,
 * accessors, equals and hashCode.
 */
package com.drarenor.athena.agiledataecho.mongodb.domain;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
@Document(collection = "agile_fuzzy_matching_config_data")
public class EchoFuzzyMatchingConfigData implements Serializable {
    @Id
    private String id;
    private boolean isFuzzyMatching;
    /**
     * Boxed, so it reads as null when the stored document has no precision field.
     */
    private Double precision;
}
