/*
 * Reads MetadataContainer.dcxml files with JAXB over a namespace-aware SAX reader. Each
 * DataEntityType becomes a DataEntity with one DataProperty per simple, reference or collection
 * property. Results accumulate in the instance across calls: allDataEntitys keeps every entity,
 * entityMap keeps the first entity per name, and dicPropertyMap keeps picklist values per
 * table.column. Each public entry parses and then runs fillLogicalFk over everything collected so
 * far. Picklists are loaded once, lazily, from the PickListType.* files in the metadata element
 * directory.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata;

import com.drarenor.athena.ai.generate.tools.e10.common.properties.E10Properties;
import com.drarenor.athena.ai.generate.tools.e10.util.FileLister;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity.CollectionProperty;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity.DataEntityType;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity.MetadataContainer;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity.Properties;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity.ReferenceProperty;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.entity.SimpleProperty;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.config.MetadataConfig;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.dto.DataEntity;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.dto.DataProperty;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.dto.DataPropertyLogicalFk;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.dto.DicProperty;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.picklist.PickListParser;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.picklist.dto.PickListType;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.xml.sax.InputSource;

/**
 * 解析业务对象目录下的 MetadataContainer.dcxml，得到数据实体、字段、逻辑外键及字典值。
 * Each instance collects the results of its own parse calls, so the Spring bean is prototype scoped.
 */
@Getter
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class MetadataParser {

    /**
     * The name searched for under the root by parser(), and appended to root/businessCode by
     * parser(String).
     */
    private static final String METADATA_FILE_NAME = "MetadataContainer.dcxml";

    /**
     * In this class, only setE10Properties fills in its directories.
     */
    private final MetadataConfig metadataConfig = new MetadataConfig();

    // 解析到的全部实体对象
    private final List<DataEntity> allDataEntitys = new ArrayList<>();

    // Key：实体（表）名称
    private final Map<String, DataEntity> entityMap = new LinkedHashMap<>();

    // Key：表名.列名；Value：该列的字典值
    private final Map<String, List<DicProperty>> dicPropertyMap = new HashMap<>();

    /**
     * Null until getPickLists first runs, and a map from then on, even if no types were parsed.
     * Keys are PickListType names.
     */
    private Map<String, List<DicProperty>> pickLists;

    /**
     * Because required = false, Spring skips this setter when no E10Properties bean exists.
     */
    @Autowired(required = false)
    public void setE10Properties(E10Properties e10Properties) {
        metadataConfig.setBusinessObjectsRootDir(e10Properties.getBusinessObjectsRoot());
        metadataConfig.setMetadataElementDir(e10Properties.getMetadataElementDir());
        metadataConfig.setFunctionPackageDir(e10Properties.getFunctionPackageDir());
    }

    /**
     * 解析全部业务对象
     */
    public void parser() throws JAXBException {
        // Depth 2 finds the file directly in the root and in each immediate subfolder.
        // fillLogicalFk runs only once, after all files are read, so references across business
        // objects resolve.
        for (String path : FileLister.getFilePathsWithFileName(metadataConfig.getBusinessObjectsRootDir(), METADATA_FILE_NAME, 2)) {
            parse(path);
        }
        fillLogicalFk();
    }

    /**
     * 只解析一个业务对象（业务对象目录名）
     */
    public void parser(String businessCode) throws JAXBException {
        // Builds root/businessCode/MetadataContainer.dcxml. A missing file surfaces from parse as
        // a JAXBException.
        parserByXmlFilePath(Paths.get(metadataConfig.getBusinessObjectsRootDir(), businessCode, METADATA_FILE_NAME).toString());
    }

    public void parserByXmlFilePath(String xmlFilePath) throws JAXBException {
        // Adds to the state left by earlier calls. The logical FK pass then covers every entity
        // collected so far, not only this file's.
        parse(xmlFilePath);
        fillLogicalFk();
    }

    private void parse(String xmlFilePath) throws JAXBException {
        MetadataContainer container;
        try {
            // The SAX factory and the JAXB context are created on every call. External entities
            // and external DTD loading are switched off before the reader is built.
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXSource source = new SAXSource(parserFactory.newSAXParser().getXMLReader(), new InputSource(new File(xmlFilePath).toURI().toString()));
            // If the root does not map to MetadataContainer, the cast throws, and the generic
            // catch below wraps that in a JAXBException.
            container = (MetadataContainer) JAXBContext.newInstance(MetadataContainer.class).createUnmarshaller().unmarshal(source);
        } catch (JAXBException e) {
            // JAXB errors pass through unchanged, and any other failure is wrapped, so callers
            // handle only JAXBException.
            throw e;
        } catch (Exception e) {
            throw new JAXBException(e);
        }
        if (container.getDataEntityTypes() == null) {
            return;
        }
        // The business code is the name of the folder holding the file:
        // ".../SALES/MetadataContainer.dcxml" gives "SALES". toAbsolutePath gives a bare relative
        // file name a parent.
        Path folder = Paths.get(xmlFilePath).toAbsolutePath().getParent();
        String businessCode = folder.getFileName().toString();
        for (DataEntityType type : container.getDataEntityTypes()) {
            DataEntity dataEntity = toDataEntity(type, businessCode);
            allDataEntitys.add(dataEntity);
            // Every entity is listed, but entityMap keeps the first one per name, so a duplicate
            // name parsed later never becomes a reference target.
            entityMap.putIfAbsent(dataEntity.getName(), dataEntity);
        }
    }

    /**
     * Copies the type's header fields, then appends columns in this fixed order: simple,
     * reference, then collection properties.
     */
    private DataEntity toDataEntity(DataEntityType type, String businessCode) {
        DataEntity dataEntity = new DataEntity();
        dataEntity.setName(type.getName());
        dataEntity.setAlias(type.getAlias());
        dataEntity.setDisplayName(type.getDisplayName());
        dataEntity.setDescription(type.getDescription());
        dataEntity.setPrimaryKey(type.getPrimaryKey());
        dataEntity.setDomain(type.getDomain());
        dataEntity.setDataEntityTypeType(type.getDataEntityTypeType());
        dataEntity.setBusinessPrimaryKey(type.getBusinessPrimaryKey());
        dataEntity.setBusinessCode(businessCode);
        Properties properties = type.getProperties();
        if (properties == null) {
            return dataEntity;
        }
        if (properties.getSimpleProperties() != null) {
            for (SimpleProperty p : properties.getSimpleProperties()) {
                DataProperty column = column("SimpleProperty", p.getName(), p.getAlias(), p.getDisplayName(), p.getDescription(), p.isSystem());
                column.setBusinessTypeName(p.getBusinessTypeName());
                column.setDbType(p.getDbType());
                column.setSize(p.getSize());
                column.setScale(p.getScale());
                column.setDefaultValue(p.getDefaultValue());
                column.setAutoSync(p.getAutoSync());
                column.setIgnoreUpdate(String.valueOf(p.isIgnoreUpdate()));
                column.setPickListType(p.getPickListType());
                if (p.getPickListType() != null) {
                    // The first picklist lookup loads every PickListType file.
                    List<DicProperty> dicProperties = getPickLists().get(p.getPickListType());
                    column.setDicPropertyList(dicProperties);
                    // A known picklist is recorded under entity.property, for example
                    // "Order.Status". An unknown name leaves the column's list null and adds no
                    // map entry.
                    if (dicProperties != null) {
                        dicPropertyMap.put(type.getName() + "." + p.getName(), dicProperties);
                    }
                }
                dataEntity.getColumns().add(column);
            }
        }
        if (properties.getReferenceProperties() != null) {
            for (ReferenceProperty p : properties.getReferenceProperties()) {
                DataProperty column = column("ReferenceProperty", p.getName(), p.getAlias(), p.getDisplayName(), p.getDescription(), p.isSystem());
                column.setBusinessTypeName(p.getBusinessTypeName());
                column.setDbType(p.getDbType());
                column.setSize(p.getSize());
                column.setAutoSync(p.getAutoSync());
                column.setIgnoreUpdate(String.valueOf(p.isIgnoreUpdate()));
                // fillLogicalFk later looks up referenceToName as a key in entityMap.
                column.setReferenceToName(p.getReferenceToName());
                dataEntity.getColumns().add(column);
            }
        }
        if (properties.getCollectionProperties() != null) {
            for (CollectionProperty p : properties.getCollectionProperties()) {
                // Collection properties get no display name or description. Their item type name
                // is also added to the entity's list.
                DataProperty column = column("CollectionProperty", p.getName(), p.getAlias(), null, null, p.isSystem());
                column.setItemDataEntityTypeName(p.getItemDataEntityTypeName());
                dataEntity.getColumns().add(column);
                dataEntity.getItemDataEntityTypeNames().add(p.getItemDataEntityTypeName());
            }
        }
        return dataEntity;
    }

    /**
     * Shared setup for all three property kinds. The system flag is stored as the text "true" or
     * "false".
     */
    private static DataProperty column(String propertyType, String name, String alias, String displayName, String description, boolean system) {
        DataProperty column = new DataProperty();
        column.setPropertyType(propertyType);
        column.setName(name);
        column.setAlias(alias);
        column.setDisplayName(displayName);
        column.setDescription(description);
        column.setIsSystem(String.valueOf(system));
        return column;
    }

    /**
     * A reference property points at the primary key column of the entity it references.
     */
    private void fillLogicalFk() {
        // Each run recomputes logicalFk for all collected entities, so a column gains a link once
        // its target has been parsed.
        for (DataEntity dataEntity : allDataEntitys) {
            for (DataProperty column : dataEntity.getColumns()) {
                // Skips columns without referenceToName (simple and collection ones), targets not
                // yet parsed, and targets with no primary key.
                DataEntity target = column.getReferenceToName() == null ? null : entityMap.get(column.getReferenceToName());
                if (target == null || target.getPrimaryKey() == null) {
                    continue;
                }
                // Uses the name of the target column whose alias or name equals the primary key.
                // For example, primaryKey "ID" with a column named "OrderId" and aliased "ID"
                // gives "OrderId". If no column matches, the primary key text itself is used.
                String columnName = target.getColumns().stream()
                        .filter(c -> target.getPrimaryKey().equals(c.getAlias()) || target.getPrimaryKey().equals(c.getName()))
                        .map(DataProperty::getName).findFirst().orElse(target.getPrimaryKey());
                column.setLogicalFk(new DataPropertyLogicalFk(target.getName(), columnName));
            }
        }
    }

    /**
     * Parses the PickListType.* files directly in the metadata element dir (depth 1) once, and
     * caches name to items as DicProperty(Id, DisplayName). A type with no Items gets an empty
     * list, and a repeated name keeps the last one. A null parse result still leaves an empty
     * cache, so loading is not attempted again.
     */
    private Map<String, List<DicProperty>> getPickLists() {
        if (pickLists == null) {
            List<String> files = FileLister.getFilePathsWithPrefix(metadataConfig.getMetadataElementDir(), "PickListType.", 1)
                    .stream().map(Path::toString).collect(Collectors.toList());
            List<PickListType> types = PickListParser.parser(files);
            pickLists = new HashMap<>();
            if (types != null) {
                for (PickListType type : types) {
                    List<DicProperty> items = type.getItems() == null || type.getItems().getPickListItems() == null ? new ArrayList<>()
                            : type.getItems().getPickListItems().stream().map(i -> new DicProperty(i.getId(), i.getDisplayName())).collect(Collectors.toList());
                    pickLists.put(type.getName(), items);
                }
            }
        }
        return pickLists;
    }
}
