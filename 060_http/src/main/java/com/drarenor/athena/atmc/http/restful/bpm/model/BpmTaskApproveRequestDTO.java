/*
 * Request body carrying a locale and a task uid; Lombok supplies accessors, a builder and both
 * constructors.
 */
package com.drarenor.athena.atmc.http.restful.bpm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BpmTaskApproveRequestDTO {
    private String locale;
    private String taskUid;
}
