/*
 * Turns parsed metadata entities into entity rows and entity-field rows and inserts them in
 * batches. execute runs a MetadataParser and puts its dictionary map and entity map on the
 * context. entityParentFill then gives an id to every table and column pair and links item
 * entities to their parent entity. The entity map is split by MapObjectUtil into smaller maps; for
 * each map, entity builds the SclEntity rows and columns builds the SclEntityField rows, and both
 * lists are inserted. The field-id and entity-id maps filled along the way are stored on the
 * context at the end.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.service.objects;

import com.drarenor.athena.ai.generate.tools.db.bo.SclEntity;
import com.drarenor.athena.ai.generate.tools.db.bo.SclEntityField;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclEntityFieldMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclEntityMapper;
import com.drarenor.athena.ai.generate.tools.dto.GenerateRequestDTO;
import com.drarenor.athena.ai.generate.tools.e10.common.properties.E10Properties;
import com.drarenor.athena.ai.generate.tools.e10.util.MapObjectUtil;
import com.drarenor.athena.ai.generate.tools.e10.v8.E10ExecuteContext;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.MetadataParser;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.dto.DataEntity;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.dto.DataProperty;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.dto.DataPropertyLogicalFk;
import com.drarenor.athena.ai.generate.tools.e10.v8.service.ObjectService;
import com.drarenor.athena.ai.generate.tools.enums.ObjectTypeEnum;
import com.drarenor.athena.ai.generate.tools.uitl.IdUtil;

import jakarta.xml.bind.JAXBException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * Registered as the ObjectService for ObjectTypeEnum.ENTITY. execute reads businessObjectsRel,
 * dicCodeIdRel and sclProductVersion from the context, so those must be set before it runs; a
 * missing product version fails on getId.
 */
@Slf4j
@Service
public class E10EntityObjectServiceImpl implements ObjectService {

    @Autowired
    private E10Properties e10Properties;

    @Autowired
    private SclEntityMapper sclEntityMapper;

    @Autowired
    private SclEntityFieldMapper sclEntityFieldMapper;

    /**
     * The parser is fetched through a provider on each execute instead of being injected once, so
     * the scope of the MetadataParser bean decides whether each run gets its own instance.
     */
    @Autowired
    private ObjectProvider<MetadataParser> metadataParserProvider;

    @Override
    public ObjectTypeEnum objectTypeEnum() {
        return ObjectTypeEnum.ENTITY;
    }

    @Override
    public void execute(E10ExecuteContext context, GenerateRequestDTO generateRequestDTO) throws JAXBException {
        try {
            //获取业务对象code和id的映射
            Map<String, Long> businessObjectsRel = context.getBusinessObjectsRel();

            MetadataParser metadataParser = metadataParserProvider.getObject();
            // parser() must run before any getter below, because the dictionary map, entity map
            // and entity list are all read from the parser after parsing.
            metadataParser.parser();
            //数据字典的映射 整表列
            context.setDicPropertyMap(metadataParser.getDicPropertyMap());
            //包含所有的表到实体的映射
            context.setEntityMap(metadataParser.getEntityMap());
            //解析到的全部实体对象 一维展开
            List<DataEntity> allDataEntitys = metadataParser.getAllDataEntitys();
            // When parsing finds no entities nothing is inserted, and entityFieldIdsRel and
            // entityIdsRel are never set on the context.
            if (CollectionUtils.isNotEmpty(allDataEntitys)) {
                Map<String, Long> dicCodeIdRel = context.getDicCodeIdRel();
                //从元数据的表名到实体的映射
                Map<String, DataEntity> entityMap = metadataParser.getEntityMap();
                //实体的字段id映射
                Map<String, Long> entityFieldIdsRel = new HashMap<>();
                //实体的id映射
                Map<String, Long> entityIdsRel = new HashMap<>();
                //设置实体的id和parentid
                entityParentFill(allDataEntitys, entityMap, entityFieldIdsRel );
                // Ids and parent ids must already be filled by entityParentFill at this point.
                // entity and columns read them from the same DataEntity objects, and every logical
                // foreign key needs the target field's id to exist before any group is written.
                List<Map<String, DataEntity>> maps = MapObjectUtil.groupMapByKeyCountWithStreams(entityMap, 100);
                for (Map<String, DataEntity> entity : maps) {
                    List<SclEntity> sclEntities = new ArrayList<>();
                    List<SclEntityField> entityFields = new ArrayList<>();
                    entity.forEach((name, dataEntity) -> {
                        // Skips the ReferToEntity template and any entity whose business code has
                        // no id in businessObjectsRel. Skipped entities still have field ids in
                        // entityFieldIdsRel, so fields of written entities can still point at
                        // them.
                        if (!name.equals("ReferToEntity") && !ObjectUtils.isEmpty(businessObjectsRel.get(dataEntity.getBusinessCode()))) {
                            entity(context, dataEntity, entityIdsRel, businessObjectsRel, sclEntities);
                            List<DataProperty> columns = dataEntity.getColumns();
                            columns(context, dataEntity, columns, entityMap, dicCodeIdRel, entityFieldIdsRel, entityFields);
                        }
                    });
                    // Each group is inserted as soon as it is built, entities before their fields.
                    // If every entity in a group was skipped, both lists are empty.
                    sclEntityMapper.insert(sclEntities);
                    sclEntityFieldMapper.insert(entityFields);
                }

                //保存全量的实体字段id和实体id
                context.setEntityFieldIdsRel(entityFieldIdsRel);
                // Both maps are set only after every group has been inserted, so they cover all
                // written entities and every registered field key.
                context.setEntityIdsRel(entityIdsRel);
            }
        } catch (Exception e) {
            // Any exception, including JAXBException from parsing, is wrapped in a
            // RuntimeException, so the declared checked exception does not leave this method.
            throw new RuntimeException(e);
        }
    }


    /**
     * Runs in two passes per distinct entity. First it registers a fresh id for each new
     * tableName&columnName key. Then, for entities with item type names, it makes sure the parent
     * has an id and gives each child the parent's id and its own id. Ids are written onto the
     * DataEntity objects held in entityMap.
     */
    private static void entityParentFill(List<DataEntity> allDataEntitys, Map<String, DataEntity> entityMap, Map<String, Long> entityFieldIdsRel ) {
        // distinct relies on the equals of DataEntity and DataProperty, so equal duplicates from
        // the flattened list are handled once.
        List<DataEntity> distinct = allDataEntitys.stream().distinct().collect(Collectors.toList());
        for (DataEntity allDataEntity : distinct) {
            List<DataProperty> columns = allDataEntity.getColumns();
            String tableName = allDataEntity.getName();
            List<DataProperty> collect = columns.stream().distinct().collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(collect)) {
                collect.forEach(res -> {
                    String columName = res.getName();
                    //一些相同的字段名这里会过滤掉
                    if (entityFieldIdsRel.containsKey(tableName + "&" + columName)) {
                        log.info("tableName:{},key:==>{}", tableName, tableName + "&" + columName);
                    } else {
                        entityFieldIdsRel.put(tableName + "&" + columName, IdUtil.getId());
                    }
                });
            }
            //处理表和实体entity和字段的映射关系
            List<String> itemDataEntityTypeNames = allDataEntity.getItemDataEntityTypeNames();
            // Every item type name must be a key of entityMap, because the child looked up below
            // is used without a null check.
            DataEntity dataEntity = entityMap.get(allDataEntity.getName());
            if (CollectionUtils.isNotEmpty(itemDataEntityTypeNames)) {
                if (ObjectUtils.isEmpty(dataEntity.getId())) {
                    dataEntity.setId(IdUtil.getId());
                }
                for (String itemDataEntityTypeName : itemDataEntityTypeNames) {
                    DataEntity child = entityMap.get(itemDataEntityTypeName);
                    // The parent id is set only when it is empty, so a child listed under two
                    // parents keeps the first parent that is processed.
                    if (ObjectUtils.isEmpty(child.getParentId())) {
                        child.setParentId(dataEntity.getId());
                    }
                    if (ObjectUtils.isEmpty(child.getId())) {
                        child.setId(IdUtil.getId());
                    }
                }
            } else {
                if (ObjectUtils.isEmpty(dataEntity.getId())) {
                    allDataEntity.setId(IdUtil.getId());
                }
            }
        }
    }

    /**
     * Builds one SclEntity from the id set by entityParentFill. Both the name and the key in
     * entityIdsRel are the alias when it is non-empty, otherwise the name.
     */
    private static void entity(E10ExecuteContext context, DataEntity dataEntity, Map<String, Long> entityIdsRel,
                               Map<String, Long> businessObjectsRel, List<SclEntity> sclEntities) {
        SclEntity sclEntity = new SclEntity();
        sclEntity.setId(dataEntity.getId());
        entityIdsRel.put(ObjectUtils.isEmpty(dataEntity.getAlias())?dataEntity.getName():dataEntity.getAlias(),sclEntity.getId());
        sclEntity.setProductVersionId(context.getSclProductVersion().getId());
        sclEntity.setName(ObjectUtils.isEmpty(dataEntity.getAlias()) ? dataEntity.getName() : dataEntity.getAlias());
        if (!ObjectUtils.isEmpty(dataEntity.getDisplayName())) {
            sclEntity.setDisplayName(dataEntity.getDisplayName());
        } else {
            // With no display name, the raw name is used, not the alias.
            sclEntity.setDisplayName(dataEntity.getName());
        }
        sclEntity.setDescription(dataEntity.getDescription());
        Long parentId = dataEntity.getParentId();
        // A null parent id is stored as 0, which marks a top-level entity.
        sclEntity.setParentId(parentId == null ? 0 : parentId);
        sclEntity.setBusinessObjectId(businessObjectsRel.get(dataEntity.getBusinessCode()));
        sclEntities.add(sclEntity);
    }

    /**
     * Drops CollectionProperty columns and replaces each ComplexProperty with prefixed copies of
     * the ReferToEntity columns. It then removes duplicates and adds one SclEntityField per
     * remaining column. The ReferToEntity entry must exist when any complex property is present.
     */
    private static void columns(E10ExecuteContext context, DataEntity dataEntity, List<DataProperty> columns,
                                Map<String, DataEntity> entityMap, Map<String, Long> dicCodeIdRel,
                                Map<String, Long> entityFieldIdsRel, List<SclEntityField> entityFields) {
        if (CollectionUtils.isNotEmpty(columns)) {
            List<DataProperty> list = columns.stream().filter(res -> !"CollectionProperty".equals(res.getPropertyType())).collect(Collectors.toList());
            //复杂属性展开为ReferToEntity的字段
            List<DataProperty> complexProperty = columns.stream().filter(res -> "ComplexProperty".equals(res.getPropertyType())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(complexProperty)) {
                DataEntity dataEntity1 = entityMap.get("ReferToEntity");
                List<DataProperty> refCol = new ArrayList<>();
                for (DataProperty dataProperty : complexProperty) {
                    for (DataProperty referToEntityColumn : dataEntity1.getColumns()) {
                        // For example, a complex property with alias Owner and a ReferToEntity
                        // column ID gives Owner_ID. That value becomes both the name and the alias
                        // of the copy.
                        String columName = (ObjectUtils.isEmpty(dataProperty.getAlias()) ? (dataProperty.getName()) : (dataProperty.getAlias())) + "_" + referToEntityColumn.getName();
                        DataProperty dataProperty1 = new DataProperty();
                        // All values are copied from the template column first, so the alias, name
                        // and display name set afterwards override the copied ones.
                        BeanUtils.copyProperties(referToEntityColumn, dataProperty1);
                        dataProperty1.setAlias(columName);
                        if (ObjectUtils.isEmpty(dataProperty1.getDisplayName())) {
                            dataProperty1.setDisplayName(referToEntityColumn.getName());
                        }
                        dataProperty1.setName(columName);
                        String tableName = dataEntity.getName();
                        // The key uses the expanded name, so each expanded field gets its own id.
                        entityFieldIdsRel.put(tableName + "&" + columName, IdUtil.getId());
                        refCol.add(dataProperty1);
                    }
                }
                // The original complex properties are removed so that only their expanded columns
                // remain in the list.
                list.removeIf(res -> "ComplexProperty".equals(res.getPropertyType()));
                list.addAll(refCol);
            }
            List<DataProperty> columList = list.stream().distinct().collect(Collectors.toList());
            for (DataProperty column : columList) {
                // The field id is looked up by the column's raw name. Expanded columns find the id
                // stored just above, and it is null when the key was never registered.
                Long id = entityFieldIdsRel.get(dataEntity.getName() + "&" + column.getName());
                SclEntityField sclEntityField = new SclEntityField();
                //关联实体
                sclEntityField.setEntityId(dataEntity.getId());
                sclEntityField.setId(id);
                sclEntityField.setProductVersionId(context.getSclProductVersion().getId());
                sclEntityField.setName(ObjectUtils.isEmpty(column.getAlias()) ? column.getName() : column.getAlias());
                sclEntityField.setDisplayName(ObjectUtils.isEmpty(column.getDisplayName()) ? column.getName() : column.getDisplayName());
                sclEntityField.setDescription(column.getDescription());
                // A column with no database type is stored with data type String.
                sclEntityField.setDataType(ObjectUtils.isEmpty(column.getDbType()) ? "String" : column.getDbType());
                sclEntityField.setDefaultValue(column.getDefaultValue());
                sclEntityField.setDigit(column.getScale());

                String primaryKey = dataEntity.getPrimaryKey();
                // The primary-key flag is set only when the entity's primaryKey equals the column
                // alias exactly; a column without an alias is never marked.
                if (!ObjectUtils.isEmpty(primaryKey) && primaryKey.equals(column.getAlias())) {
                    sclEntityField.setIsPrimaryKey(true);
                } else {
                    sclEntityField.setIsPrimaryKey(false);
                }
                //处理字段的数据字段绑定关系
                sclEntityField.setDictId(dicCodeIdRel.get(column.getPickListType()));
                //处理逻辑外键信息
                DataPropertyLogicalFk logicalFk = column.getLogicalFk();
                if (!ObjectUtils.isEmpty(logicalFk)) {
                    // The target field is found by its table&column key from entityParentFill, so
                    // the target may belong to any parsed entity, including ones skipped at
                    // insert.
                    sclEntityField.setRelationFieldId(entityFieldIdsRel.get(logicalFk.getTableName() + "&" + logicalFk.getColumnName()));
                }
                sclEntityField.setLength(column.getSize());
                entityFields.add(sclEntityField);
            }
        }
    }

    @Override
    public Integer stepIndex() {
        // Reports step index 5 for this service.
        return 5;
    }

    @Override
    public String desc() {
        // Label for this step, meaning entity.
        return "实体";
    }
}
