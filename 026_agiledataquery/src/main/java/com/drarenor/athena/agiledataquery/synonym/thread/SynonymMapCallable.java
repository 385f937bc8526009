package com.drarenor.athena.agiledataquery.synonym.thread;

import com.drarenor.athena.agiledataquery.synonym.domain.Synonym;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;

/**
 * Indexes synonyms by entityTypeName + "_" + properNoun, the key SynonymGroupCallable looks up. A
 * null or empty list gives an empty map. When two synonyms share a key, the later one in the list
 * wins. Null parts become "null" in the key through string concatenation.
 */
public class SynonymMapCallable implements Callable<Map<String, Synonym>> {

    private List<Synonym> synonyms;

    public SynonymMapCallable(List<Synonym> synonyms) {
        this.synonyms = synonyms;
    }

    @Override
    public Map<String, Synonym> call() throws Exception {
        Map<String, Synonym> map = new HashMap<>();
        if (CollectionUtils.isEmpty(synonyms)) {
            return map;
        }
        for (Synonym synonym : synonyms) {
            String entityTypeName = synonym.getEntityTypeName();
            String properNoun = synonym.getProperNoun();
            map.put(entityTypeName + "_" + properNoun,synonym);
        }
        return map;
    }
}
