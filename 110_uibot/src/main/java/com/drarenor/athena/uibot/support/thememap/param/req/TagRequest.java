/*
 * Request made of an activity code, a resource id and a list of related ids. Lombok generates the
 * builder and both constructors.
 */
package com.drarenor.athena.uibot.support.thememap.param.req;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import java.util.List;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TagRequest {
    private String activityCode;
    private List<String> relationIds;
    private String resourceId;
}
