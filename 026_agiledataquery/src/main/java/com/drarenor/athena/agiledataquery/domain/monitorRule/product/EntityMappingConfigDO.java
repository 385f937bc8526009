/*
 * Maps an entity to a table with an alias, a select type and join parameters; the last three are
 * untyped.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.product;

import java.util.List;
import lombok.Data;

@Data
public class EntityMappingConfigDO {

    private List<JoinParamDO> joinParams;

    private Object table;

    private Object selectType;

    private Object alias;
}
