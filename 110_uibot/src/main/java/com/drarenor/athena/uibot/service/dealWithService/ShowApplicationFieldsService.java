/*
 * Filters only the direct children of a field into a new list; the __subTask exception and null
 * names let some prefixed or unnamed entries through.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.metadata.domain.MetadataField;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * 应用显示的字段: 去掉 uibot 内部字段(uibot__ 开头)
 */
@Service
public class ShowApplicationFieldsService {

    public List<MetadataField> applicationFilterShowField(MetadataField metadataField) {
        if (metadataField.getSubFields() == null) {
            return new ArrayList<>();
        }
        // For example, qty and uibot__a__subTask are kept and uibot__a is dropped; null names are
        // kept and grandchildren are not filtered.
        return metadataField.getSubFields().stream()
                .filter(field -> field.getName() == null || !field.getName().startsWith("uibot__") || field.getName().endsWith("__subTask"))
                .collect(Collectors.toList());
    }
}
