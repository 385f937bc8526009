/*
 * A task card's field layout, held as a list of groups.
 */
package com.drarenor.athena.knowledgegraph.domain.cardfield;

import java.util.List;
import lombok.Data;

@Data
public class TaskCardField {

    private List<Group> groups;
}
