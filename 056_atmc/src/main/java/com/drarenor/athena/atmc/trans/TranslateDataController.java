/*
 * Exposes HTTP endpoints under /api/trans that either start a batched copy of data from Redis into
 * MongoDB or read that copied data back. The two GET routes pass a batch size and a type code (1
 * or 2) to the transfer service and return its CountUtil result. The POST routes read a collection
 * name and a query map from a JSON body, validate them with checkQuery, and hand them to the DAO
 * for a paged list or a count.
 */
package com.drarenor.athena.atmc.trans;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.trans.dao.TranslateDataDao;
import com.drarenor.athena.atmc.trans.service.TransRedisToMongoService;
import com.drarenor.athena.atmc.util.CountUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/trans")
public class TranslateDataController {
    private static final Logger log = LoggerFactory.getLogger(TranslateDataController.class);
    @Resource
    private TransRedisToMongoService transRedisToMongoService;
    @Autowired
    private TranslateDataDao translateDataDao;

    /**
     * Body key that every POST endpoint reads the query conditions map from.
     */
    private String keyQueryParam="queryParam";
    /**
     * Collections that checkQuery accepts, matched by exact string, so any other name, including
     * null, is refused.
     */
    private static final List<String> TRANS_COLLECTIONS = Arrays.asList("atmc_share_code", "atmc_bi_condition");
    @GetMapping("/shareCode")
    public ResponseEntity transShareCode(@RequestParam(defaultValue = "500") int batchSize){
        // Type code 1 selects this route's transfer and /reportCond passes 2; batchSize is 500
        // when the request omits it.
        CountUtil transRes = transRedisToMongoService.transFromRedisToMongo(batchSize, 1);
        return ResponseEntityWrapper.wrapperOk(transRes);
    }

    @GetMapping("/reportCond")
    public ResponseEntity transBiCond(@RequestParam(defaultValue = "500") int batchSize){
        CountUtil transRes = transRedisToMongoService.transFromRedisToMongo(batchSize, 2);
        return ResponseEntityWrapper.wrapperOk(transRes);
    }

    @PostMapping("/getFromMongho")
    public ResponseEntity getFromMongho(@RequestBody Map<String,Object> param){
        log.info("mongo查询条件【{}】", JsonUtils.objectToString(param));
        // Pages are always 500 rows, whatever the caller sends.
        int pagesize=500;

        String collectionName = (String)param.get("collectionName");
        // The cast needs pageNo to arrive as a JSON integer; a string value or a number beyond int
        // range fails with ClassCastException.
        Integer pageNo = (Integer)param.get("pageNo");
        Map<String, Object> queryparam = (Map<String, Object>)param.get(keyQueryParam);
        checkQuery(collectionName, queryparam);
        List<Map> res = translateDataDao.queryFromMongo(collectionName, pageNo, pagesize, queryparam);
        return ResponseEntityWrapper.wrapperOk(res);
    }

    @PostMapping("/count")
    public ResponseEntity count(@RequestBody Map<String,Object> param){
        log.info("mongo查询条件【{}】", JsonUtils.objectToString(param));
        String collectionName = (String)param.get("collectionName");
        Map<String, Object> queryparam = (Map<String, Object>)param.get(keyQueryParam);
        checkQuery(collectionName, queryparam);
        // Uses the same validated filter as getFromMongho but without paging, so it can report the
        // total behind those pages.
        int ct = translateDataDao.count(collectionName,  queryparam);
        return ResponseEntityWrapper.wrapperOk(ct);
    }

    @PostMapping("/check")
    public ResponseEntity check(@RequestBody Map<String,Object> param){
        log.info("check【{}】", JsonUtils.objectToString(param));
        Map<String, Object> queryparam = (Map<String, Object>)param.get(keyQueryParam);
        Map<String, Object> res = translateDataDao.check(queryparam);
        return ResponseEntityWrapper.wrapperOk(res);
    }

    /**
     * The collection test runs first, so an unknown name throws before queryparam is read.
     * Otherwise each top-level entry is checked: {"name":"a"} passes, while {"$or":[...]} or
     * {"age":{...}} is rejected because of the leading "$" or the nested map. A null queryparam
     * throws NullPointerException.
     */
    private void checkQuery(String collectionName, Map<String, Object> queryparam) {
        if (!TRANS_COLLECTIONS.contains(collectionName)
                || queryparam.entrySet().stream().anyMatch(e -> e.getKey().startsWith("$") || e.getValue() instanceof Map)) {
            throw ErrorCodeEnum.UNSUPPORTED.getBusinessException("unsupported collection or query: " + collectionName);
        }
    }

}
