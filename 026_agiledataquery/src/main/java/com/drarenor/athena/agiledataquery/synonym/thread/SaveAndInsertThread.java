/*
 * Saves one batch of synonyms and then pushes it to the synonym service, all inside a worker
 * Callable. call sets the captured user on the thread first, saves updateList and inserts
 * insertList through the DAO, and appends the inserted items to updateList. It then posts the
 * combined list to pushSynonymUrl plus the fixed path, so the caller's updateList is changed. The
 * result holds code 0 whatever the push outcome, plus the push flag and the combined size. DAO
 * failures are not caught and leave call as an exception, while push failures only yield false.
 */
package com.drarenor.athena.agiledataquery.synonym.thread;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.synonym.dao.SynonymRest;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUser;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;
import com.drarenor.athena.agiledataquery.synonym.domain.Synonym;
import com.drarenor.athena.agiledataquery.synonym.domain.po.SynonymHttpVo;
import com.drarenor.athena.agiledataquery.synonym.service.impl.SynonymUtil;
import com.drarenor.athena.agiledataquery.synonym.util.RestUtil;

import java.util.List;
import java.util.concurrent.Callable;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Slf4j
public class SaveAndInsertThread implements Callable<JSONObject> {

    private SynonymRest synonymDao;

    private RestTemplate restTemplate;

    private List<Synonym> updateList;

    private List<Synonym> insertList;

    /**
     * Appended to pushSynonymUrl for every push.
     */
    private static String PUSH_IN = "/scrumbi/pushStandardWord";

    private String pushSynonymUrl;

    private AthenaUser user;

    private String appToken;

    public SaveAndInsertThread(SynonymRest synonymDao, RestTemplate restTemplate, List<Synonym> updateList, List<Synonym> insertList, String pushSynonymUrl,AthenaUser user,String appToken) {
        this.synonymDao = synonymDao;
        this.restTemplate = restTemplate;
        this.updateList = updateList;
        this.insertList = insertList;
        this.pushSynonymUrl = pushSynonymUrl;
        this.user = user;
        this.appToken = appToken;
    }

    /**
     * The push succeeds only when the HTTP status is 200 and the body's "code" field is the string
     * "200". A client error, another status, a missing body or code, or any other exception
     * returns false instead of throwing.
     */
    public Boolean oldPushData(List<Synonym> sourceList) {
        try {
            List<SynonymHttpVo> synonymHttpVos = SynonymUtil.parseSynonymHttpVo(sourceList);
            HttpHeaders headers = RestUtil.getHeaders();
            JSONObject jsonObject = new JSONObject();
            // The converted list is re-serialized into a JSONArray under "standardWordDatas",
            // which forms the request body.
            JSONArray objects = JSONArray.parseArray(JSONObject.toJSONString(synonymHttpVos));
            jsonObject.put("standardWordDatas", objects);
            HttpEntity httpEntity = new HttpEntity(jsonObject, headers);
            log.info("tdd开始向同义词库推送数据，推送数据的地址为：" + pushSynonymUrl + PUSH_IN + "推送的数据为" + synonymHttpVos.size());
            ResponseEntity<JSONObject> result = null ;
            try {
                result = restTemplate.postForEntity(pushSynonymUrl + PUSH_IN, httpEntity, JSONObject.class);
            } catch (RestClientException e) {
                // A connection failure or an HTTP error response from the template ends up here,
                // so result is never null below.
                return false;
            }

            int statusCodeValue = result.getStatusCodeValue();

            if (statusCodeValue != 200) {
                log.info("同义词库推送数据失败，推送数据的地址为：" + pushSynonymUrl + PUSH_IN + "推送的数据为" + synonymHttpVos.size() + "失败内容" + result.toString());
                return false;
            }

            JSONObject body = result.getBody();
            // The HTTP status alone is not enough, because the service reports its own outcome in
            // the body's "code".
            if (null == body || StringUtils.isEmpty(body.getString("code")) || !body.getString("code").equals("200")) {
                log.info("同义词库推送数据失败，推送数据的地址为：" + pushSynonymUrl + PUSH_IN + "推送的数据为" + synonymHttpVos.size() + "失败内容" + result.toString());
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            log.info("同义词库推送数据失败，推送数据的地址为：" + pushSynonymUrl + PUSH_IN + "推送异常信息" + exception.getMessage());
            return false;
        }
        return true;
    }


    public Boolean pushData(List<Synonym> sourceList){
        return oldPushData(sourceList);
    }

    @Override
    public JSONObject call() throws Exception {
        // Set before the DAO calls so that they run as the user captured by the submitter, not as
        // whoever last used this pooled thread.
        AthenaUserLocal.setUser(user);
        synonymDao.saveAll(updateList);
        synonymDao.insertAll(insertList);
        // After this, updateList holds both groups. For example 3 updates and 2 inserts give size
        // 5, and all 5 are pushed.
        updateList.addAll(insertList);
        Boolean b = pushData(updateList);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code",0);
        jsonObject.put("pushResult",b);
        jsonObject.put("size",updateList.size());
        return jsonObject;
    }
}
