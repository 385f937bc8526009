/*
 * Builds one business object row for each distinct item type key across all modules in the context
 * and names it from a matching root entity folder when one exists. It then inserts the rows and
 * records in the context which module each type key belongs to and which id each code received. As
 * step 3 it reads module items, module ids and the product version from the context, so these must
 * be present before it runs. It also stores the parsed root entity list there.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.service.objects;

import com.drarenor.athena.ai.generate.tools.db.bo.SclBusinessObject;
import com.drarenor.athena.ai.generate.tools.db.bo.SclProductVersion;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclBusinessObjectMapper;
import com.drarenor.athena.ai.generate.tools.dto.GenerateRequestDTO;
import com.drarenor.athena.ai.generate.tools.e10.common.properties.E10Properties;
import com.drarenor.athena.ai.generate.tools.e10.util.FileLister;
import com.drarenor.athena.ai.generate.tools.e10.v8.E10ExecuteContext;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.business.RootEntity;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.module.dto.Item;
import com.drarenor.athena.ai.generate.tools.e10.v8.service.ObjectService;
import com.drarenor.athena.ai.generate.tools.enums.ObjectTypeEnum;
import com.drarenor.athena.ai.generate.tools.uitl.IdUtil;

import jakarta.xml.bind.JAXBException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 业务对象相关处理
 */
@Slf4j
@Service
public class E10BusinessObjectServiceImpl implements ObjectService {

    @Autowired
    private E10Properties e10Properties;

    @Autowired
    private SclBusinessObjectMapper sclBusinessObjectMapper;

    @Override
    public ObjectTypeEnum objectTypeEnum() {
        return ObjectTypeEnum.BUSINESS;
    }



    @Override
    public  void execute(E10ExecuteContext context, GenerateRequestDTO generateRequestDTO) throws JAXBException {


        Map<String, List<Item>> moduleItems = context.getModuleItems();

        // Flattens items from every module into one list and skips null or empty module lists;
        // {m1:[a,b], m2:[]} gives [a,b].
        List<Item> mergedItems = moduleItems.values().stream()
                .filter(res -> CollectionUtils.isNotEmpty(res))
                .flatMap(List::stream)
                .toList();

        SclProductVersion sclProductVersion = context.getSclProductVersion();
        // Root entities come from the configured business objects root and root entity file name.
        // They are stored in the context even when the list is empty.
        List<RootEntity> rootNodeList = FileLister.getRootNodeList(e10Properties.getBusinessObjectsRoot(),e10Properties.getRootEntityFileName());
        context.setRootNodeList(rootNodeList);
        // Groups by type key, so each distinct key yields exactly one business object. An item
        // with a null type key makes groupingBy throw NullPointerException. Example: a(order),
        // b(order), c(user) give order:[a,b] and user:[c], so two rows.
        Map<String, List<Item>> collect = mergedItems.stream().collect(Collectors.groupingBy(Item::getTypeKey));

        List<SclBusinessObject> sclBusinessObjects = new ArrayList<>();
        collect.forEach((k,v) ->{
            SclBusinessObject sclBusinessObject = new SclBusinessObject();
            sclBusinessObject.setProductVersionId(sclProductVersion.getId());
            sclBusinessObject.setCode(k);
            sclBusinessObject.setId(IdUtil.getId());
            if(CollectionUtils.isNotEmpty(rootNodeList)) {
                // The type key must equal a root entity's folder name exactly; when several
                // folders match, the first one is used.
                Optional<RootEntity> first = rootNodeList.stream().filter(res -> k.equals(res.getFolderName())).findFirst();
                if (first.isPresent()) {
                    RootEntity rootEntity1 = first.get();
                    sclBusinessObject.setName(rootEntity1.getDisplayName());
                    sclBusinessObject.setDescription(rootEntity1.getDescription());
                } else {
                    // With no matching folder, the group's first item supplies both name and
                    // description. Groups are never empty, so index 0 always exists.
                    sclBusinessObject.setName(v.get(0).getName());
                    sclBusinessObject.setDescription(v.get(0).getName());
                }
            }else {
                sclBusinessObject.setName(v.get(0).getName());
                sclBusinessObject.setDescription(v.get(0).getName());
            }
            sclBusinessObjects.add(sclBusinessObject);
        });

        // When no items exist, nothing is inserted and neither context map below is set.
        if (CollectionUtils.isNotEmpty(sclBusinessObjects)) {
            // All rows go to the mapper in one insert call. The code-to-id map is then built from
            // these same objects.
            sclBusinessObjectMapper.insert(sclBusinessObjects);

            Map<String, Long> moduleRel = context.getModuleRel();

            Map<String, Long> typeKeysModuleIdRel = new HashMap<>();
            // Maps each type key to the id of the module that lists it. A key listed in several
            // modules keeps the id of the module visited last in this map's iteration order. A
            // module missing from moduleRel stores null.
            moduleItems.forEach((k,v) ->{
                if(CollectionUtils.isNotEmpty(v)) {
                    List<String> typeKeys = v.stream().map(Item::getTypeKey).collect(Collectors.toList());
                    for (String typeKey : typeKeys) {
                        typeKeysModuleIdRel.put(typeKey, moduleRel.get(k));
                    }
                }
            });

            context.setTypeKeysModuleIdRel(typeKeysModuleIdRel);

            // Codes are already distinct after grouping, so the keep-first merge finds no
            // duplicates to resolve. The map links each code to the id assigned above.
            Map<String, Long> businessObjectsRel = sclBusinessObjects.stream().collect(Collectors.toMap(k -> k.getCode(), k -> k.getId(), (existingValue, newValue) -> existingValue));

            context.setBusinessObjectsRel(businessObjectsRel);

        }

    }

    @Override
    public Integer stepIndex() {
        // Index 3 places this service after the API step's 2 when the full run sorts by stepIndex.
        return 3;
    }

    @Override
    public String desc() {
        return "【业务对象】";
    }


}
