/*
 * Estimates display widths for grouped columns from sample data. It gathers the simple fields,
 * using a field's subfields in its place when it has them. It adds up character-based text widths
 * from at most the first 20 data rows onto each field's displayWidth, then averages by the rows
 * sampled. Each group's width becomes the widest of its title estimate and its fields, plus
 * padding, capped at 400 unless a field is named BUTTON_GROUP. Field and group widths are changed
 * in place, and existing field widths are part of the sum before averaging.
 */
package com.drarenor.athena.uibot.interpreter;

import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;

public final class WidthCalculator {

    public static final String BUTTON_GROUP_COMPONENT_TYPE = "BUTTON_GROUP";

    public static void calColumnWidth(List<GroupMetadataField> groupMetadataFields, QueryResult queryResult) {
        if(groupMetadataFields==null){
            return;
        }
        // A field with subfields contributes only its subfields, and only those passing
        // isSimpleField are measured.
        List<MetadataField> allFields = groupMetadataFields.stream()
                .flatMap(groupMetadataField -> groupMetadataField.getMetadataFields().stream())
                .flatMap(field -> {
                    if (field.getSubFields() == null)
                        return Stream.of(field);
                    return field.getSubFields().stream();
                }).filter(MetadataField::isSimpleField).collect(Collectors.toList());


        //中文及大写英文13，英文小写、数字、空格8，其他字符7
        int maxRow = 20;
        // Per-character widths: uppercase English letters are counted at the Chinese width of 13.
        double chCharWidth = 13;
        double enCharWidth = 8;
        int otherCharWidth = 7;
        int paddingWidth = 16;
        int headerIconWidth = 34;//表头icon宽度，包含padding
        int multiColumnIconWidth = 17;//多界面数据切换图标宽度

        // This makes maxRow the smaller of 20 and the row count. With no data it stays 20, so any
        // positive displayWidth a field already had is still divided by 20 below.
        if(queryResult!=null && queryResult.getData()!=null && queryResult.getData().size()>0) {
            if (queryResult.getData().size() < 20) {
                maxRow = queryResult.getData().size();
            }
            CharCounter charCounter = new CharCounter();
            // 累加数据集中每个字段的宽度
            queryResult.getData().stream().limit(maxRow).forEach(data -> {

                for (MetadataField field : allFields) {
                    if (!data.containsKey(field.getName())) {
                        continue;
                    }
                    Object value = data.get(field.getName());
                    if (value == null) {
                        continue;
                    }

                    // Nested maps and collections are not measured as text.
                    if (value instanceof Map || value instanceof Collection) {
                        continue;
                    }

                    CharCounter.Result result = charCounter.count(value.toString());
                    if (result != null) {

                        // Example: a value counted as 2 Chinese characters and 3 lowercase or
                        // digit characters gives ceil(26 + 24) = 50, which is added to the running
                        // total.
                        int width = (int) Math.ceil(result.getChCharacter() * chCharWidth
                                + result.getEnUpCharacter() * chCharWidth
                                + result.getEnNumberSpaceCharacter() * enCharWidth
                                + result.getOtherCharacter() * otherCharWidth);
                        field.setDisplayWidth(width + field.getDisplayWidth());
                    }
                }
            });
        }


        //多数据行的宽度字段为累加，取平均值
        for (MetadataField field : allFields) {
            if (field.getDisplayWidth() > 0) {
                // Example: totals of 150 over 4 sampled rows become ceil(37.5) = 38.
                field.setDisplayWidth((int) Math.ceil(field.getDisplayWidth() * 1.0 / (maxRow * 1.0)));
            }
        }

        // 根据group 计算宽度
        for (GroupMetadataField groupMetadataField : groupMetadataFields) {
            int maxWidth =0;
            if (groupMetadataField.getTitle() != null) {
                // Example: a 4-character title gives ceil(4 * 13) + 34 = 86 as the starting width.
                maxWidth = (int) Math.ceil(groupMetadataField.getTitle().length() * chCharWidth)+headerIconWidth;
            }
            // A group with several fields gets room for the data-switch icon. A field with several
            // subfields adds the same room again below.
            if(groupMetadataField.getMetadataFields().size()>1){
                maxWidth += multiColumnIconWidth;
            }
            boolean needSetWidth=false;
            for (MetadataField metadataField : groupMetadataField.getMetadataFields()) {
                if(CollectionUtils.isNotEmpty(metadataField.getSubFields())){
                    if(metadataField.getSubFields().size()>1){
                        maxWidth += multiColumnIconWidth;
                    }
                    // 合并显示的宽度计算
                    for (MetadataField subField : metadataField.getSubFields()) {
                        if(subField.getDisplayWidth() >0){
                            needSetWidth=true;
                            if (subField.getDisplayWidth() > maxWidth) {
                                maxWidth = subField.getDisplayWidth();
                            }
                        }

                    }
                }else if (metadataField.getDisplayWidth() > 0) {
                    needSetWidth=true;
                    if (metadataField.getDisplayWidth() > maxWidth) {
                        maxWidth = metadataField.getDisplayWidth();
                    }
                }
            }
            // A group width is only recomputed when it is unset or when some field measured a
            // positive width, which preserves preset widths for groups with no data.
            if(groupMetadataField.getDisplayWidth()==0 || needSetWidth) {
                int displayWidth = maxWidth + paddingWidth;
                if (!noNeedControlWidth(groupMetadataField.getMetadataFields())) {
                    // Example: 450 becomes 400, while a group with a BUTTON_GROUP field keeps 450.
                    groupMetadataField.setDisplayWidth(displayWidth > 400 ? 400 : displayWidth);
                }else{
                    groupMetadataField.setDisplayWidth(displayWidth);
                }
            }
        }
    }
    /**
     * Returns true when any field's name equals BUTTON_GROUP; a null or empty list returns false,
     * so such groups stay capped.
     */
    private static Boolean noNeedControlWidth(List<MetadataField> metadataFields) {
        if (CollectionUtils.isEmpty(metadataFields)) {
            return false;
        }
        List<MetadataField> buttonGroups = metadataFields.stream().filter(metadataField -> BUTTON_GROUP_COMPONENT_TYPE.equals(metadataField.getName())).collect(Collectors.toList());
        if (buttonGroups.size() >= 1) {
            return true;
        }
        return false;
    }
}
