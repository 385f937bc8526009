/*
 * Carries one API action's metadata: request and response field lists, a name-keyed map for each,
 * and scene and display types. addResponseFields treats the first response field as a root and
 * merges later fields into its sub-fields by name. When both sides have nested children, it hands
 * them to mergeMetadataField, which recurses level by level.
 */
package com.drarenor.athena.show.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;

/**
 * Meta of API
 */
@Data
public class ApiMetadata implements Serializable {

    private String actionId;
    private String serviceName;
    private List<MetadataField> requestFields;
    private Map<String, MetadataField> requestFieldMap = new HashMap<>();
    private List<MetadataField> responseFields;
    /**
     * 场景视图类型
     */
    private String sceneNodeType;

    private String showType;

    private String name;
    private Map<String, MetadataField> responseFieldMap = new HashMap<>();

    /**
     * The first non-empty call stores the fields as the top-level list, and later calls only
     * change the root's sub-fields. The list is created even when fields is empty.
     */
    public void addResponseFields(List<MetadataField> fields) {

        if (responseFields == null) {
            responseFields = new ArrayList<>();
        }
        if (CollectionUtils.isEmpty(fields)) {
            return;
        }
        if (responseFields.isEmpty()) {
            responseFields.addAll(fields);
        } else {
            if (responseFields.get(0).getSubFields() == null) {
                responseFields.get(0).setSubFields(new ArrayList<>());
            }
            // Names are gathered once, before the loop, from the root's current sub-fields.
            Set<String> allFields = new HashSet<>();
            for (MetadataField subField : responseFields.get(0).getSubFields()) {
                allFields.add(subField.getName());
            }
            for (MetadataField field : fields) {
                if (!allFields.contains(field.getName())) {
                    responseFields.get(0).getSubFields().add(field);
                } else {
                    Optional<MetadataField> existFieldOptional = responseFields.get(0).getSubFields()
                            .stream()
                            .filter(x -> Objects.equals(x.getName(), field.getName()))
                            .findFirst();
                    if (existFieldOptional.isPresent()) {
                        MetadataField existFiled = existFieldOptional.get();
                        List<MetadataField> subFields = existFiled.getSubFields();
                        List<MetadataField> sourceSubFields = field.getSubFields();
                        // An existing field without children is swapped for the incoming one,
                        // which moves it to the end of the list. When both fields have children
                        // they are merged, and when only the existing one has children it is left
                        // as is.
                        if (CollectionUtils.isEmpty(subFields)) {
                            //直接替换
                            responseFields.get(0).getSubFields().remove(existFiled);
                            responseFields.get(0).getSubFields().add(field);
                        } else if(CollectionUtils.isNotEmpty(sourceSubFields)) {
                            //需要判断每个元素的子属性,有空替换
                            mergeMetadataField(sourceSubFields,subFields);
                        }
                    }
                }
            }
        }
    }

    /**
     * Folds sourceFields into targetFields by name and changes both lists. A matched target with
     * children keeps its place, the source entry is dropped, and its children merge into the
     * target's children. A matched target without children is removed so that the source replaces
     * it. Leftover sources are appended: target [a{x}, b] with source [a{y}, b{z}, c] becomes
     * [a{x,y}, b{z}, c].
     */
    private void mergeMetadataField(List<MetadataField> sourceFields,List<MetadataField> targetFields){
        Iterator<MetadataField> iterator = sourceFields.iterator();
        while (iterator.hasNext()){
            MetadataField next = iterator.next();
            String name = next.getName();
            List<MetadataField> subFields = next.getSubFields();
            // Because the loop has no break, the last same-named target wins, and -1 means there
            // was no match.
            int index = -1;
            for (int i = 0; i < targetFields.size(); i++) {
                MetadataField metadataField = targetFields.get(i);
                if (Objects.equals(metadataField.getName(),name)){
                    index = i;
                }
            }
            if (index > -1){
                 MetadataField metadataField = targetFields.get(index);
                 List<MetadataField> subTargetFields = metadataField.getSubFields();
                    if (CollectionUtils.isNotEmpty(subTargetFields)){
                        // Removing through the iterator keeps the loop valid while this entry is
                        // dropped from sourceFields.
                        iterator.remove();
                        if (CollectionUtils.isNotEmpty(subFields)){
                            mergeMetadataField(subFields,subTargetFields);
                        }
                    }else{
                        targetFields.remove(index);

                    }
            }

        }
        if (CollectionUtils.isNotEmpty(sourceFields)){
            targetFields.addAll(sourceFields);
        }
    }
}
