/*
 * Lists the files under the configured metadata element directory whose names start with
 * "PickListType." and parses them into pick-list types. Each type becomes one dictionary row and
 * each of its items one dictionary item row. Every row gets a fresh id and the product version id
 * taken from the context. Dictionaries are batch-inserted before items, and a map from dictionary
 * code to generated id is stored on the context. The product version comes from the module step,
 * so this step runs as index 2, after it.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.service.objects;

import com.drarenor.athena.ai.generate.tools.db.bo.SclDict;
import com.drarenor.athena.ai.generate.tools.db.bo.SclDictItem;
import com.drarenor.athena.ai.generate.tools.db.bo.SclProductVersion;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclDictItemMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclDictMapper;
import com.drarenor.athena.ai.generate.tools.dto.GenerateRequestDTO;
import com.drarenor.athena.ai.generate.tools.e10.common.properties.E10Properties;
import com.drarenor.athena.ai.generate.tools.e10.util.FileLister;
import com.drarenor.athena.ai.generate.tools.e10.v8.E10ExecuteContext;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.picklist.PickListParser;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.picklist.dto.Items;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.picklist.dto.PickListItem;
import com.drarenor.athena.ai.generate.tools.e10.v8.parser.picklist.dto.PickListType;
import com.drarenor.athena.ai.generate.tools.e10.v8.service.ObjectService;
import com.drarenor.athena.ai.generate.tools.enums.ObjectTypeEnum;
import com.drarenor.athena.ai.generate.tools.uitl.IdUtil;

import jakarta.xml.bind.JAXBException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * 处理字典类型文件
 */
@Slf4j
@Service
public class E10PickListObjectServiceImpl implements ObjectService {

    @Autowired
    private E10Properties e10Properties;

    @Autowired
    private SclDictMapper sclDictMapper;

    @Autowired
    private SclDictItemMapper sclDictItemMapper;
    @Override
    public ObjectTypeEnum objectTypeEnum() {
        return ObjectTypeEnum.PICK_LIST;
    }

    /**
     * 执行逻辑
     * @param context
     * @param generateRequestDTO
     */
    @Override
    public void execute(E10ExecuteContext context, GenerateRequestDTO generateRequestDTO) throws JAXBException {
        String metadataElementDir = e10Properties.getMetadataElementDir();
        // Set on the context by the module step. If it is absent, getId throws
        // NullPointerException as soon as one pick-list type is parsed.
        SclProductVersion sclProductVersion = context.getSclProductVersion();
        List<Path> filePathsWithPrefix = FileLister.getFilePathsWithPrefix(metadataElementDir, "PickListType.", 1);
        List<String> files = filePathsWithPrefix.stream().map(Path::toString).collect(Collectors.toList());
        List<PickListType> parser = PickListParser.parser(files);
        List<SclDict> sclDicts = new ArrayList<>();
        List<SclDictItem> sclDictItems = new ArrayList<>();
        // Keyed by pick-list name. A repeated name overwrites the earlier id here, while both
        // dictionary rows are still inserted.
        Map<String,Long> dicCodeIdRel = new HashMap<>();
        for (PickListType pickListType : parser) {
            SclDict sclDict = new SclDict();
            sclDict.setCode(pickListType.getName());
            // Generated once and shared by the dictionary row, the code map and every item row of
            // this type.
            Long dictId = IdUtil.getId();
            sclDict.setId(dictId);
            dicCodeIdRel.put(pickListType.getName(),dictId);
            sclDict.setName(pickListType.getDisplayName());
            sclDict.setDescription(pickListType.getDescription());
            sclDict.setProductVersionId(sclProductVersion.getId());
            sclDicts.add(sclDict);
            Items items = pickListType.getItems();
            // A type with no items element, or an empty item list, still yields a dictionary row
            // with no items.
            if(null != items){
                List<PickListItem> pickListItems = items.getPickListItems();
                if(CollectionUtils.isNotEmpty(pickListItems)){
                    for (PickListItem pickListItem : pickListItems) {
                        SclDictItem sclDictItem = new SclDictItem();
                        sclDictItem.setId(IdUtil.getId());
                        sclDictItem.setDictId(dictId);
                        sclDictItem.setProductVersionId(context.getSclProductVersion().getId());
                        // 优先取DisplayName值
                        sclDictItem.setName(ObjectUtils.isEmpty(pickListItem.getDisplayName()) ? pickListItem.getId() : pickListItem.getDisplayName());
                        // The item id is always the code, while the name falls back to it when the
                        // display name is null or empty. For example, an item with id "A" and an
                        // empty display name gets name "A" and an empty description.
                        sclDictItem.setCode(pickListItem.getId());
                        sclDictItem.setDescription(pickListItem.getDisplayName());
                        // Sort order comes straight from the item's sequence value.
                        sclDictItem.setSortNum(pickListItem.getSequence());
                        sclDictItems.add(sclDictItem);
                    }
                }
            }
        }
        // Empty lists are not sent to the batch inserts.
        if(CollectionUtils.isNotEmpty(sclDicts)){
            sclDictMapper.insert(sclDicts);
        }
        if (CollectionUtils.isNotEmpty(sclDictItems)){
            sclDictItemMapper.insert(sclDictItems);
        }
        // Set even when no files were found, in which case the map is empty.
        context.setDicCodeIdRel(dicCodeIdRel);
    }

    @Override
    public Integer stepIndex() {
        // Step order 2, after the module step that fills in the product version.
        return 2;
    }

    @Override
    public String desc() {
        return "【字典】";
    }
}
