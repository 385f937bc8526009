/*
 * Carries one message text for a set of receivers; the Set drops duplicate receiver strings.
 */
package com.drarenor.athena.knowledgegraph.domain.mechanism;

import java.util.HashSet;
import java.util.Set;
import lombok.Data;

@Data
public class BatchNoticeVO {

    private Set<String> receivers;

    private String msg;
}
