/*
 * Describes how one attribute is shown, edited and tagged; each flag is a Boolean object, so it
 * may be null.
 */
package com.drarenor.athena.athenadeployer.domain.tag;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Field {
    private String attr;
    private Boolean visible;
    private Boolean editable;
    private Boolean custom;
    /**
     * Being a Set, each tag id appears at most once.
     */
    private Set<Long> tags;
    private Boolean builtData;
}
