/*
 * Describes how a result is shown: a list of show types per action and a list of alias-to-grain
 * pairs.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import java.util.List;

import lombok.Data;

/**
 * 语义呈现定义
 */
@Data
public class SchemaMetricShowDefine {

    private List<ShowType> showType;

    private List<AliasGrain> aliasGrain;

    /**
     * For one actionId, the list of Type options, each a value string with a userGraph string.
     */
    @Data
    public static class ShowType {

        private String actionId;

        private List<Type> type;
    }

    @Data
    public static class Type {

        private String value;

        private String userGraph;
    }

    /**
     * Pairs an alias string with a grain string.
     */
    @Data
    public static class AliasGrain {

        private String alias;

        private String grain;
    }
}
