/*
 * Tag record that can be built three ways: the Lombok builder, the no-arg constructor followed by
 * chained setters, or the all-args constructor, whose parameters follow the field order below.
 */
package com.drarenor.athena.athenadeployer.domain.tag;

import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class AdTag {
    private String name;
    private Long id;
    private String applicationCode;
    private String tenantId;
    private String category;
    /**
     * A boxed Boolean, like common, so null is possible and is distinct from false.
     */
    private Boolean openWindow;
    private String taskCode;
    private String type;
    private String code;
    private Boolean common;
    private Map<String, Object> lang;
}
