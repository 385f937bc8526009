/*
 * Binds an action id to request and response field lists for one tenant.
 */
package com.drarenor.athena.athenadeployer.domain.tag;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActionBindingTag {
    /**
     * objectId is the Spring Data identifier, distinct from actionId.
     */
    @Id
    private String objectId;
    private String actionId;
    private List<Field> request;
    private List<Field> response;
    private String tenantId;
}
