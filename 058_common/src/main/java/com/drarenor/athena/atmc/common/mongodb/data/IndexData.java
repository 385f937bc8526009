/*
 * Collects MongoDB index definitions, each on one field with a sort value, in a mutable list that
 * callers can read or replace. append builds each model with background creation and names it key,
 * "_" and sortType, so append("cardId", 1) yields index "cardId_1". append, getSingleIndexes and
 * getIndexList all return the same live list, not a copy. equals and hashCode depend only on that
 * list.
 */
package com.drarenor.athena.atmc.common.mongodb.data;

import com.mongodb.client.model.IndexModel;
import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

public class IndexData {
    private List<IndexModel> indexList = new ArrayList<>();

    public List<IndexModel> append(String key, Integer sortType) {
        IndexOptions indexOptions = new IndexOptions();
        indexOptions.background(true);
        // Two appends with the same key and sortType give models with the same name; both are kept
        // in the list.
        indexOptions.name(key+"_"+sortType);
        IndexModel model = new IndexModel(new Document(key, sortType), indexOptions);
        indexList.add(model);
        return indexList;
    }

    public List<IndexModel> getSingleIndexes() {
        return indexList;
    }

    public List<IndexModel> getIndexList() {
        return indexList;
    }

    public void setIndexList(final List<IndexModel> indexList) {
        this.indexList = indexList;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof IndexData)) return false;
        final IndexData other = (IndexData) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain IndexData.
        if (!other.canEqual((Object) this)) return false;
        final Object this$indexList = this.getIndexList();
        final Object other$indexList = other.getIndexList();
        if (this$indexList == null ? other$indexList != null : !this$indexList.equals(other$indexList))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof IndexData;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $indexList = this.getIndexList();
        result = result * PRIME + ($indexList == null ? 43 : $indexList.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "IndexData(indexList=" + this.getIndexList() + ")";
    }
}
