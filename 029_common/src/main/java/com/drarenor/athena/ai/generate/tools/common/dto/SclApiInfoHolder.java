/*
 * Mutable holder grouping one SclApi with its input and output parameter lists; Lombok @Data
 * generates accessors, equals and hashCode, and @ToString prints all three fields.
 */
package com.drarenor.athena.ai.generate.tools.common.dto;

import com.drarenor.athena.ai.generate.tools.db.bo.SclApi;
import com.drarenor.athena.ai.generate.tools.db.bo.SclApiInputParam;
import com.drarenor.athena.ai.generate.tools.db.bo.SclApiOutputParam;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class SclApiInfoHolder {
    private SclApi sclApi;
    private List<SclApiInputParam> sclApiInputParams;
    private List<SclApiOutputParam> sclApiOutputParams;
}
