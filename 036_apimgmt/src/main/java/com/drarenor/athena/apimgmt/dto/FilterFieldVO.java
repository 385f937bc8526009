package com.drarenor.athena.apimgmt.dto;

import com.drarenor.athena.apimgmt.enums.LocaleEnum;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A filter of the API list: the field, its value type and the options to choose from.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class FilterFieldVO {

    private String field;
    private String type;
    private List<OptionItem> options;

    public static FilterFieldVO build(String field, String type, LocaleEnum locale, Collection<? extends MultiLang> items) {
        return build(field, type, locale, items, false);
    }

    /**
     * Options from dictionary entries: id is the entry's code, or its text in the locale when textAsId is set.
     */
    public static FilterFieldVO build(String field, String type, LocaleEnum locale, Collection<? extends MultiLang> items, boolean textAsId) {
        // name is always the locale text. id is the code as text, e.g. code 3 gives "3". items
        // must not be null.
        List<OptionItem> options = items.stream()
                .map(v -> OptionItem.of(textAsId ? v.getByLocale(locale) : String.valueOf(v.getLangCode()), v.getByLocale(locale)))
                .collect(Collectors.toList());
        return of(field, type, options);
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor(staticName = "of")
    public static class OptionItem {
        private String id;
        private String name;
    }
}
