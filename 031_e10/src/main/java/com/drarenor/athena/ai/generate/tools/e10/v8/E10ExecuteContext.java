/*
 * Mutable holder, through Lombok accessors, for a product and its version, module items, root
 * entities and name-to-ID lookup maps for modules, business objects, type keys, dictionary codes,
 * entities and entity fields.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8;

import com.drarenor.athena.ai.generate.tools.db.bo.SclProduct;
import com.drarenor.athena.ai.generate.tools.db.bo.SclProductVersion;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.business.RootEntity;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.dto.DataEntity;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.dto.DicProperty;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.module.dto.Item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class E10ExecuteContext {

    private SclProductVersion sclProductVersion;

    private SclProduct sclProduct;

    // Key: 功能模块名称；Value: Item 集合
    private Map<String, List<Item>> moduleItems;
    // 根节点
    private List<RootEntity> rootNodeList;
    // Key: 功能模块名称；Value: 功能模块 ID
    private Map<String, Long> moduleRel;
    // Key: 业务对象名字；Value: 业务对象 ID
    private Map<String, Long> businessObjectsRel;
    // Key：Type Keys 名称；Value: 模块 ID
    private Map<String, Long> typeKeysModuleIdRel = new HashMap<>();
    // Key：Dic Code；Value：扩展属性 ID
    private Map<String, Long> dicCodeIdRel = new HashMap<>();
    // Key：扩展属性类型名称+实体属性名称；Value：Scl_EntityField ID
    private Map<String, Long> entityFieldIdsRel = new HashMap<>();
    // Key：扩展属性类型名称；Value：Scl_Entity ID
    private Map<String, Long> entityIdsRel = new HashMap<>();

    private Map<String,DataEntity> entityMap;
    private Map<String, List<DicProperty>> dicPropertyMap;
}
