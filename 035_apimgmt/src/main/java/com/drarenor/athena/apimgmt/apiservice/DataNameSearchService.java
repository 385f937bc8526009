/*
 * Keeps the data names returned by getDataNameByApprovedStatus in three sorted sets, built from
 * the data name, the Traditional Chinese description and the Simplified Chinese description. init
 * fills the static sets once the application is ready, and every instance reads the same sets.
 * execute picks a set from the input and locale, takes range matches first and tops up with
 * substring matches. It returns each hit with its descriptions in all three languages.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardDataNameDao;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.StandardDataName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class DataNameSearchService {
    @Autowired
    private ApiMgmtStandardDataNameDao standardDataNameDao;
    /**
     * Only reloadDataNameToTreeSet reassigns these sets, replacing each one whole; no code changes
     * them in place.
     */
    private static TreeSet<AbstractSearchModel> dataNameTreeSet;
    private static TreeSet<AbstractSearchModel> descTWTreeSet;
    private static TreeSet<AbstractSearchModel> descCNTreeSet;

    public Map<String, Object> execute(String dataName) throws Exception {
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口：" + this.getClass() + "，原始訊息： {\"dataName\":\"" + dataName + "\"}");

        String tLocale = ApiMgmtServiceContextHolder.getLocale();
        tLocale = tLocale == null ? LocaleEnum.EN_US.getType() : tLocale;

        Map<String, Object> tResponse = new LinkedHashMap<String,Object>();
        List<DataNameModel> tDataNameModelList = new ArrayList<>();

        int count = 0;
        TreeSet<AbstractSearchModel> searchSet = dataNameTreeSet;
        // Input of two or more lowercase letters or underscores, starting with a letter, searches
        // by data name. Other input searches the zh_TW or zh_CN description set, and stays on the
        // name set for other locales. For example, "Item" under zh_CN searches Simplified Chinese
        // descriptions.
        if (!dataName.matches("[a-z][a-z_]+")) {
            switch (tLocale) {
                case "zh_TW" :
                    searchSet = descTWTreeSet;
                    break;
                case "zh_CN" :
                    searchSet = descCNTreeSet;
                    break;
            }
        }

        // 優先搜前置比對
        Set<AbstractSearchModel> sub = searchSet.subSet(new CompareModel(dataName), new CompareModel(dataName + Character.MAX_VALUE));
        // The subSet above runs from dataName inclusive to dataName followed by
        // Character.MAX_VALUE exclusive. Count is checked after each add, so this loop stops once
        // it reaches 11.
        for (AbstractSearchModel abstractSearchModel: sub) {
            tDataNameModelList.add(abstractSearchModel.getDataNameModel());
            count++;
            if (count > 10) {
                break;
            }
        }

        // 再搜模糊比對需補滿 10 筆
        if (count < 10) {
            // Scans the whole set for entries whose equal value contains the input anywhere,
            // skipping names already listed. It also stops once the count passes 10.
            for (AbstractSearchModel temp: searchSet) {
                if (temp.getEqualValue().contains(dataName) && !tDataNameModelList.contains(temp.getDataNameModel())) {
                    tDataNameModelList.add(temp.getDataNameModel());
                    count++;
                    if (count > 10) {
                        break;
                    }
                }
            }
        }

        for (DataNameModel tDataNameModel: tDataNameModelList) {
            Map<String,Object> tDataNameMap = new HashMap<String, Object>();
            Map<String,Object> tMultilingualMap = new HashMap<String, Object>();

            tMultilingualMap.put("zh_TW", tDataNameModel.getDescTW());
            tMultilingualMap.put("zh_CN", tDataNameModel.getDescCN());
            tMultilingualMap.put("en_US", tDataNameModel.getDescEn());

            tDataNameMap.put("dataDescriptionMultilingual", tMultilingualMap);
            tDataNameMap.put("dataName", tDataNameModel.getDataName());
            String tDesc = tDataNameModel.getDescEn();
            switch (tLocale) {
                case "zh_TW" :
                    tDesc = tDataNameModel.getDescTW();
                    break;
                case "zh_CN" :
                    tDesc = tDataNameModel.getDescCN();
                    break;
            }
            // The key is "dataName(description)" in the request locale, with English as the
            // default. LinkedHashMap keeps range matches ahead of substring matches.
            tResponse.put(tDataNameModel.getDataName() + "(" + tDesc + ")", tDataNameMap);
        }

        return tResponse;
    }

    /**
     * Builds all three sets from one shared DataNameModel per row. The fields are assigned only
     * after loading finishes.
     */
    public void reloadDataNameToTreeSet() {
        TreeSet<AbstractSearchModel> dataNameTreeSetTemp = new TreeSet<>();
        TreeSet<AbstractSearchModel> descTWTreeSetTemp = new TreeSet<>();
        TreeSet<AbstractSearchModel> descCNTreeSetTemp = new TreeSet<>();
        List<StandardDataName> standardDataNameList = standardDataNameDao.getDataNameByApprovedStatus(4L, false);

        for (StandardDataName standardDataName: standardDataNameList) {
            DataNameModel model = new DataNameModel(standardDataName.getDataName(), standardDataName.getDescriptionZhTw(), standardDataName.getDescriptionZhCn(), standardDataName.getDescriptionEnUs());
            dataNameTreeSetTemp.add(new DataNameSearchModel(model));
            descTWTreeSetTemp.add(new DescTWSearchModel(model));
            descCNTreeSetTemp.add(new DescCNSearchModel(model));
        }

        dataNameTreeSet = dataNameTreeSetTemp;
        descTWTreeSet = descTWTreeSetTemp;
        descCNTreeSet = descCNTreeSetTemp;
    }

    @EventListener(ApplicationReadyEvent.class)
    public void init() {
        reloadDataNameToTreeSet();
    }
}
