/*
 * Returns the result of a query: rows keyed by field name, the source they came from, the metadata
 * collection for that source, a list of further collections, and key information held both as a
 * name-to-Integer map and as an ordered list. By the field comment, a dataSourceName without a
 * comma marks master API data and one with a comma marks relation query data, though this class
 * never inspects the name. Every field is set on its own through setters, the all-args
 * constructor, or the builder, so nothing here keeps dataKeyIndex and dataKeys consistent with
 * each other or with the rows.
 */
package com.drarenor.athena.atdm.sdk.meta.dto.response;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@NoArgsConstructor
@AllArgsConstructor
public class QueryResultRespDTO {

    /**
     * dataSourceName 无逗点，代表为 master api data;
     * dataSourceName 有逗点，代表为 relation query api data;
     */
    private String dataSourceName;
    /**
     * Each row is a String-keyed map of values; the list and its maps are stored by reference, not
     * copied.
     */
    private List<Map<String,Object>> data ;
    /**
     * A single collection and a list of collections can both be set; neither is derived from the
     * other, and either may be null.
     */
    private ApiMetadataCollectionRespDTO apiMetadataCollection;
    private List<ApiMetadataCollectionRespDTO> apiMetadataCollectionList ;
    /**
     * Values are Integer, so a lookup of an absent key returns null, and unboxing that result to
     * int throws NullPointerException.
     */
    private Map<String,Integer> dataKeyIndex ;
    /**
     * A plain list, so it can hold duplicate keys and keeps the order the caller gave.
     */
    private List<String> dataKeys ;

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    /**
     * Returns the stored list itself, so edits through it change this object's rows.
     */
    public List<Map<String, Object>> getData() {
        return data;
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }

    public ApiMetadataCollectionRespDTO getApiMetadataCollection() {
        return apiMetadataCollection;
    }

    public void setApiMetadataCollection(ApiMetadataCollectionRespDTO apiMetadataCollection) {
        this.apiMetadataCollection = apiMetadataCollection;
    }

    public List<ApiMetadataCollectionRespDTO> getApiMetadataCollectionList() {
        return apiMetadataCollectionList;
    }

    public void setApiMetadataCollectionList(List<ApiMetadataCollectionRespDTO> apiMetadataCollectionList) {
        this.apiMetadataCollectionList = apiMetadataCollectionList;
    }

    public Map<String, Integer> getDataKeyIndex() {
        return dataKeyIndex;
    }

    public void setDataKeyIndex(Map<String, Integer> dataKeyIndex) {
        this.dataKeyIndex = dataKeyIndex;
    }

    public List<String> getDataKeys() {
        return dataKeys;
    }

    public void setDataKeys(List<String> dataKeys) {
        this.dataKeys = dataKeys;
    }

    /**
     * Each call returns a fresh builder with every field null until set.
     */
    public static QueryResultRespDTOBuilder<?, ?> builder() {
        return new QueryResultRespDTOBuilderImpl();
    }

    /**
     * B is the builder's own type returned by each setter via self(), and C is what build()
     * produces.
     */
    public static abstract class QueryResultRespDTOBuilder<C extends QueryResultRespDTO, B extends QueryResultRespDTOBuilder<C, B>> {
        private String dataSourceName;
        private List<Map<String, Object>> data;
        private ApiMetadataCollectionRespDTO apiMetadataCollection;
        private List<ApiMetadataCollectionRespDTO> apiMetadataCollectionList;
        private Map<String, Integer> dataKeyIndex;
        private List<String> dataKeys;
        protected abstract B self();
        public abstract C build();

        public B dataSourceName(String dataSourceName) {
            this.dataSourceName = dataSourceName;
            return this.self();
        }

        public B data(List<Map<String, Object>> data) {
            this.data = data;
            return this.self();
        }

        public B apiMetadataCollection(ApiMetadataCollectionRespDTO apiMetadataCollection) {
            this.apiMetadataCollection = apiMetadataCollection;
            return this.self();
        }

        /**
         * Stores the caller's list reference, so collections added to it later also appear in the
         * built result.
         */
        public B apiMetadataCollectionList(List<ApiMetadataCollectionRespDTO> apiMetadataCollectionList) {
            this.apiMetadataCollectionList = apiMetadataCollectionList;
            return this.self();
        }

        public B dataKeyIndex(Map<String, Integer> dataKeyIndex) {
            this.dataKeyIndex = dataKeyIndex;
            return this.self();
        }

        public B dataKeys(List<String> dataKeys) {
            this.dataKeys = dataKeys;
            return this.self();
        }

        public String toString() {
            return "QueryResultRespDTO.QueryResultRespDTOBuilder(dataSourceName=" + this.dataSourceName + ", data=" + this.data + ", apiMetadataCollection=" + this.apiMetadataCollection + ", apiMetadataCollectionList=" + this.apiMetadataCollectionList + ", dataKeyIndex=" + this.dataKeyIndex + ", dataKeys=" + this.dataKeys + ")";
        }
    }

    private static final class QueryResultRespDTOBuilderImpl extends QueryResultRespDTOBuilder<QueryResultRespDTO, QueryResultRespDTOBuilderImpl> {
        private QueryResultRespDTOBuilderImpl() {
        }

        protected QueryResultRespDTO.QueryResultRespDTOBuilderImpl self() {
            return this;
        }

        /**
         * Each call creates a new object from the builder's current values; references such as
         * data are shared between objects built from the same builder.
         */
        public QueryResultRespDTO build() {
            return new QueryResultRespDTO(this);
        }
    }

    /**
     * Takes the six builder fields as they are, with no defaults, so anything never set on the
     * builder stays null here.
     */
    protected QueryResultRespDTO(QueryResultRespDTOBuilder<?, ?> b) {
        this.dataSourceName = b.dataSourceName;
        this.data = b.data;
        this.apiMetadataCollection = b.apiMetadataCollection;
        this.apiMetadataCollectionList = b.apiMetadataCollectionList;
        this.dataKeyIndex = b.dataKeyIndex;
        this.dataKeys = b.dataKeys;
    }
}
