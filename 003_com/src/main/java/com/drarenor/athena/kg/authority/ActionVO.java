/*
 * Authority action with id, name and module id, plus a list of ConditionVO entries.
 */
package com.drarenor.athena.kg.authority;

import java.util.List;
import lombok.Data;

@Data
public class ActionVO {

    private List<ConditionVO> condition;

    private String id;

    private String name;

    private String moduleId;
}
