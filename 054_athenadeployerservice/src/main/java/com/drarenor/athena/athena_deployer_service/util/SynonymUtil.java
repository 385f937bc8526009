/*
 * Builds request objects for the synonym upsert and delete call: generateRHHttpVo fills a
 * caller-supplied RHSynonymHttpVo with fixed routing values and the data to send, and
 * synonymToUpsertData converts one Synonym into an UpsertData entry for that data.
 */
package com.drarenor.athena.athena_deployer_service.util;

import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.DeleteData;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.RHSynonymHttpVo;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.RhData;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.RhDataData;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.Synonym;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.UpsertData;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SynonymUtil {

    /**
     * Changes and returns the same instance passed in. Upsert data wins: when upsert_data is
     * non-empty, delete_data is ignored, and when both are empty neither list is set.
     */
    public static final RHSynonymHttpVo generateRHHttpVo(RHSynonymHttpVo rhSynonymHttpVo, String model, List<UpsertData> upsert_data, List<DeleteData> delete_data, String version) {
        rhSynonymHttpVo.setKey("0");
        rhSynonymHttpVo.setAsynchronous(false);

        RhData rhData = new RhData();
        rhData.setModel(model);
        rhData.setTimeout(60);
        rhData.setTopic("AI");
        rhData.setMethod("CLU_IE");

        RhDataData rhDataData = new RhDataData();
        rhDataData.setIndex_name("clu_ie_app_words");
        // Only a version of exactly "1.0" selects test; any other value, null included, selects
        // prod.
        String deployMode = "1.0".equals(version) ? "test" : "prod";
        rhDataData.setDeploy_mode(deployMode);
        if (!CollectionUtils.isEmpty(upsert_data)) {
            rhDataData.setUpsert_data(upsert_data);
        } else if (!CollectionUtils.isEmpty(delete_data)) {
            rhDataData.setDelete_data(delete_data);
        }

        rhData.setData(rhDataData);
        rhSynonymHttpVo.setData(rhData);
        return rhSynonymHttpVo;
    }

    /**
     * Copies field by field: properNoun becomes standard_name, zh_CN the synonyms, entityTypeName
     * the entity_type and appCode the assistant_id.
     */
    public static final UpsertData synonymToUpsertData(Synonym synonym) {
        UpsertData upsertData = new UpsertData();
        upsertData.setStandard_name(synonym.getProperNoun());
        upsertData.setSynonyms(synonym.getZh_CN());
        upsertData.setDescription(synonym.getDescription());
        upsertData.setEntity_type(synonym.getEntityTypeName());
        upsertData.setAssistant_id(synonym.getAppCode());
        return upsertData;
    }


}
