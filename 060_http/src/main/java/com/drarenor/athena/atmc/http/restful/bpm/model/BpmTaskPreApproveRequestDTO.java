/*
 * Request body carrying a locale and a work item id, built through Lombok's builder or either
 * generated constructor.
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
public class BpmTaskPreApproveRequestDTO {
    private String locale;
    private String workitemId;
}
