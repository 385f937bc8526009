/*
 * Holds what identifies an approval work item, plus a data map of untyped values; Lombok generates
 * the builder, accessors and constructors.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ApprovalWorkItemByDataDTO {
    private String processSerialNumber;
    private List<String> taskDefCodes;
    private Long workItemId;
    private Map<String, Object> data;

}
