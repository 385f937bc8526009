/*
 * Lombok data bean wrapping a list of FieldConfig entries under performer.
 */
package com.drarenor.athena.domain.core.process;

import java.util.List;

import lombok.Data;

@Data
public class FieldConfigNode {


    private List<FieldConfig> performer;
}
