/*
 * Looks up the product by the request's product number and the version by that product's id and
 * the request's version, and stores both on the shared context. It then parses the module mapping
 * file at the configured path and picks the mapping entry with the highest numeric id. It inserts
 * one module row per module in that entry and records on the context the item lists keyed by
 * module id and the generated row ids keyed by module code. The pick-list step reads the product
 * version from the context, so this step, index 1, has to run before it.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.service.objects;

import com.drarenor.athena.ai.generate.tools.db.bo.SclModule;
import com.drarenor.athena.ai.generate.tools.db.bo.SclProduct;
import com.drarenor.athena.ai.generate.tools.db.bo.SclProductVersion;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclModuleMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclProductMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclProductVersionMapper;
import com.drarenor.athena.ai.generate.tools.dto.GenerateRequestDTO;
import com.drarenor.athena.ai.generate.tools.e10.common.properties.E10Properties;
import com.drarenor.athena.ai.generate.tools.e10.v8.E10ExecuteContext;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.module.ModuleTypeKeyMappingParser;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.module.dto.Item;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.module.dto.MappingInfo;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.module.dto.ModuleTypeKeyMappingInfo;
import com.drarenor.athena.ai.generate.tools.e10.v8.service.ObjectService;
import com.drarenor.athena.ai.generate.tools.enums.ObjectTypeEnum;
import com.drarenor.athena.ai.generate.tools.uitl.IdUtil;

import jakarta.xml.bind.JAXBException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 处理模块映射信息
 */
@Slf4j
@Service
public class E10ModuleObjectServiceImpl implements ObjectService {

    @Autowired
    private SclModuleMapper sclModuleMapper;

    @Autowired
    private SclProductMapper sclProductMapper;

    @Autowired
    private SclProductVersionMapper sclProductVersionMapper;

    /**
     * Supplies the module mapping file path read in execute.
     */
    @Autowired
    private E10Properties e10Properties;

    @Override
    public ObjectTypeEnum objectTypeEnum() {
        return ObjectTypeEnum.MODULE;
    }

    /**
     * 执行逻辑
     * @param context
     */
    @Override
    public void execute(E10ExecuteContext context, GenerateRequestDTO generateRequestDTO) throws JAXBException {
        // The product number is looked up as the product's name, so it must match the stored name
        // exactly.
        String name = generateRequestDTO.getProductNo();
        String version = generateRequestDTO.getVersion();
        SclProduct sclProduct = sclProductMapper.selectByName(name);
        // A missing product or version stops the whole run with IllegalArgumentException before
        // anything is parsed or inserted.
        if(sclProduct == null){
            throw new IllegalArgumentException(String.format("未找到名称是【%s】的产品",name));
        }

        SclProductVersion sclProductVersion = sclProductVersionMapper.selectByProductIdAndVersion(sclProduct.getId(), version);
        if(sclProductVersion == null){
            throw new IllegalArgumentException(String.format("未找到名称是【%s】的产品的【%s】版本",name,version));
        }

        // Set before parsing, so the product and version stay on the context even when parsing
        // fails or the chosen entry has no modules.
        context.setSclProduct(sclProduct);
        context.setSclProductVersion(sclProductVersion);

        String modulePath = e10Properties.getModulePath();
        try {
            ModuleTypeKeyMappingInfo moduleTypeKeyMappingInfo = ModuleTypeKeyMappingParser.parser(modulePath);
            List<MappingInfo> mappingInfoList = moduleTypeKeyMappingInfo.getMappingInfoList();
            if(CollectionUtils.isNotEmpty(mappingInfoList)){
                // Sorts entries by their id with "E10_", dots and underscores removed, read as an
                // integer, largest first. For example "E10_5.5" gives 55 and "E10_6.0" gives 60,
                // so the 6.0 entry is chosen. An id that still holds other characters makes
                // Integer.valueOf throw NumberFormatException.
                Optional<MappingInfo> first = mappingInfoList.stream()
                        .sorted(Comparator.comparing(res -> Integer.valueOf(res.getId().replace("E10_", "").replace(".", "")
                                .replace("_", "")), Comparator.reverseOrder()))
                        .findFirst();
                if(first.isPresent()){
                    // 最新版本的
                    MappingInfo mappingInfo = first.get();
                    List<com.drarenor.athena.ai.generate.tools.e10.v8.parser.module.dto.Module> moduleList = mappingInfo.getModuleList();
                    // Returning here leaves moduleItems and moduleRel unset on the context.
                    if(CollectionUtils.isEmpty(moduleList)){
                        return;
                    }
                    List<SclModule>  sclModuleList =  new ArrayList<SclModule>();
                    // Each module gets a freshly generated id, and its name is used as both name
                    // and description.
                    moduleList.forEach(module -> {
                        SclModule sclModule = new SclModule();
                        sclModule.setCode(module.getId());
                        sclModule.setId(IdUtil.getId());
                        sclModule.setName(module.getName());
                        sclModule.setDescription(module.getName());
                        sclModule.setProductVersionId(sclProductVersion.getId());
                        sclModuleList.add(sclModule);
                    });
                    // All module rows go in one batch insert before the lookup maps are built, so
                    // the maps only reach the context after the insert returns.
                    sclModuleMapper.insert(sclModuleList);
                    // Modules without items are left out of the map. On a duplicate module id the
                    // first item list is kept.
                    Map<String, List<Item>> moduleItems = moduleList.stream()
                            .filter(res -> CollectionUtils.isNotEmpty(res.getItemList())).collect(Collectors.toMap(com.drarenor.athena.ai.generate.tools.e10.v8.parser.module.dto.Module::getId,
                            com.drarenor.athena.ai.generate.tools.e10.v8.parser.module.dto.Module::getItemList,
                            (existingValue, newValue) -> existingValue));
                    context.setModuleItems(moduleItems);
                    // Maps each module code to its generated row id. On duplicate codes every row
                    // is still inserted, but only the first id stays in the map.
                    Map<String,Long> moduleRel = sclModuleList.stream().collect(Collectors.toMap(SclModule::getCode, SclModule::getId,
                            (existingValue, newValue) -> existingValue));
                    context.setModuleRel(moduleRel);
                }
            }
        }catch (JAXBException jaxbException){
            // Logged and rethrown unchanged so the caller still sees the JAXBException.
            log.error("解析模块信息异常：", jaxbException);
            throw jaxbException;
        }
    }


    @Override
    public Integer stepIndex() {
        // Step order 1, ahead of the pick-list step's 2.
        return 1;
    }

    @Override
    public String desc() {
        return "【模块】";
    }

}
