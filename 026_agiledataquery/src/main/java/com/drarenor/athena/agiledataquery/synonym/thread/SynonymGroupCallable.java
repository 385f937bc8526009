package com.drarenor.athena.agiledataquery.synonym.thread;

import com.drarenor.athena.agiledataquery.synonym.domain.EntityType;
import com.drarenor.athena.agiledataquery.synonym.domain.ErrorSynonym;
import com.drarenor.athena.agiledataquery.synonym.domain.Synonym;
import com.drarenor.athena.agiledataquery.synonym.domain.po.CallableReturn;
import com.drarenor.athena.agiledataquery.synonym.service.impl.SynonymUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;

/**
 * Validates one batch of incoming synonyms and then splits it against the existing synonyms, which
 * are keyed by entityTypeName + "_" + properNoun. If SynonymUtil.checkSynonyms reports an error,
 * only that error is returned and no map is set. New items go under key "1", after the tenant id
 * and an objectId of tid + "_" + key are stamped on them. Items that match an existing synonym are
 * merged by SynonymUtil.syncSynonym and go under key "2". A null or empty batch returns an empty
 * map.
 */
public class SynonymGroupCallable implements Callable<CallableReturn> {

    private List<Synonym> synonyms;

    private Map<String, Synonym> synonymMap;

    private String tid;

    private List<EntityType> entityTypes;

    public SynonymGroupCallable(List<Synonym> synonyms, Map<String, Synonym> synonymMap,String tid,List<EntityType> entityTypes) {
        this.synonyms = synonyms;
        this.synonymMap = synonymMap;
        this.tid = tid;
        this.entityTypes = entityTypes;
    }

    @Override
    public CallableReturn call() throws Exception {
        CallableReturn callableReturn = new CallableReturn();
        Map<String, List<Synonym>> synonymGroupMap = new HashMap<>();
        // No validation runs for an empty batch, so no error is possible here.
        if (CollectionUtils.isEmpty(synonyms)) {
            callableReturn.setMap(synonymGroupMap);
            return callableReturn;
        }
        ErrorSynonym errorSynonym = SynonymUtil.checkSynonyms(synonyms, synonymMap, this.entityTypes);
        if (errorSynonym != null) {
            callableReturn.setErrorSynonym(errorSynonym);
            return callableReturn;
        }
        // With no existing synonyms, every item is new. In this case tenantId and objectId are
        // assigned here.
        if (synonymMap == null || synonymMap.isEmpty()) {
            for (Synonym synonym : synonyms) {
                synonym.setTenantId(this.tid);
                // Example: tid "t1", entity type "customer" and noun "ABC" give objectId
                // "t1_customer_ABC".
                synonym.setObjectId(this.tid + "_" + synonym.getEntityTypeName() + "_" + synonym.getProperNoun());
            }
            // Group "2" is absent on this path, so callers must tolerate a missing key.
            synonymGroupMap.put("1", synonyms);
            callableReturn.setMap(synonymGroupMap);
            return callableReturn;
        } else {
            // Both groups exist on this path even when one of them stays empty.
            synonymGroupMap.put("1", new ArrayList<>());
            synonymGroupMap.put("2", new ArrayList<>());
            for (Synonym synonym : synonyms) {
                String key = synonym.getEntityTypeName() + "_" + synonym.getProperNoun();
                // The key has the same form as the one SynonymMapCallable builds, so lookups
                // match.
                Synonym old = synonymMap.get(key);
                if (old != null) {
                    Synonym syncSynonym = SynonymUtil.syncSynonym(old, synonym);
                    synonymGroupMap.get("2").add(syncSynonym);
                } else {
                    synonym.setTenantId(this.tid);
                    synonym.setObjectId(this.tid + "_" +key);
                    synonymGroupMap.get("1").add(synonym);
                }
            }
            callableReturn.setMap(synonymGroupMap);
            return callableReturn;
        }
    }
}
