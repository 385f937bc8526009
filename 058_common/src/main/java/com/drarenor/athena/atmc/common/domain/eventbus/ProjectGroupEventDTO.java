/*
 * Serializable event pairing a task with an authored user, related user identifiers and a business
 * key, built through Lombok.
 */
package com.drarenor.athena.atmc.common.domain.eventbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.Task;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ProjectGroupEventDTO  implements Serializable {

    private Task task;

    private AuthoredUser user;

    /**
     * Without a builder default, this stays null rather than an empty list when unset.
     */
    private List<String> relatedUsers;

    private String businessKey;

}
