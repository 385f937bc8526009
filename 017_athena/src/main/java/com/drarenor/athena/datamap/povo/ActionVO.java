/*
 * Lombok data holder for an action: its id, module id, name and conditions.
 */
package com.drarenor.athena.datamap.povo;

import java.util.List;
import lombok.Data;

@Data
public class ActionVO {

    private List<ConditionVO> condition;

    private String id;

    private String moduleId;

    private String name;
}
