/*
 * Clears and lists Redis keys by glob pattern, walking the keyspace with a SCAN cursor inside a
 * raw connection callback. Pattern deletions go through blurScanDelete, which removes matched keys
 * in batches via deleteByKeys, and each batch is also written to the operation log. After a
 * pattern deletion, a POST asks the data footprint service to drop its own cache. Patterns that
 * start with "tag" then trigger a rebuild of tag data.
 */
package com.drarenor.athena.knowledgegraph.cache;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.athena.domain.log.OperationRecord;
import com.drarenor.athena.domain.log.OperationRecordType;
import com.drarenor.athena.knowledgegraph.service.ICacheService;
import com.drarenor.athena.knowledgegraph.service.TagSystemService;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.I18nUtils;
import com.drarenor.athena.knowledgegraph.utils.OperationRecordUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class CacheService implements ICacheService {
    private static final Logger log = LoggerFactory.getLogger(CacheService.class);

    @Autowired(required = false) // 可能不启用redis
    private RedisTemplate<String, Object> redisTemplate;

    @Autowired
    @Qualifier("dataFootprintTemplate")
    RestTemplate restTemplate;
    @Value("${dataFootprintUrl}")
    private String dataFootprintUrl;

    @Autowired
    OperationRecordUtil recordUtil;

    @Autowired
    private TagSystemService tagSystemService;

    /**
     * key的兼容名称
     */
    public static Map<String,String> compatibleKey = new HashMap<>();

    static {
        // Maps short legacy names to the current cache path names; compatiblePattern replaces each
        // key with its value.
        compatibleKey.put("kg","knowledgegraph");
        compatibleKey.put("tag","tagsystem");
        compatibleKey.put("presetLibrary","presetlibrary");
    }

    /**
     * Deletes exact keys with no pattern matching and logs the whole list as one CLEAN_REDIS
     * record; the reply appends Redis's deleted count to the localized message.
     */
    @Override
    public Object deleteKeys(List<String> keyPattern) throws Exception {
        Long delete = redisTemplate.delete(keyPattern);
        recordUtil.recordInfo(OperationRecord.builder()
                .type(OperationRecordType.CLEAN_REDIS.toString())
                .supplementaryContent(keyPattern)
                .build());
        return DWServiceResultBuilder.build(I18nUtils.getValue("knowledgegraph.deleteNums") + delete);
    }

    /**
     * The pattern is normalized before both the scan and the tag check. For example, "km:tag:*"
     * becomes "tagsystem:*", which still starts with "tag" and so triggers a rebuild of tag data.
     */
    @Override
    public Object deleteWithPattern(String keyPattern) throws Exception {
        log.info("deleteWithPattern keyPattern,{}",keyPattern);
        keyPattern = compatiblePattern(keyPattern);
        // COUNT is only a per-round-trip hint to SCAN, not a cap on how many keys get deleted.
        int count = 2000;

        Long delete = blurScanDelete(keyPattern, count);
        log.info("deleteWithPattern delete size,{}",delete);

        // Runs even when nothing matched; its failures are only logged and never fail this call.
        deleteDataFootprintCache();

        // 刪除tag快取後重新生成tag資料
        if ( keyPattern.startsWith("tag"))  {
            tagSystemService.initTagData();
        }

        return DWServiceResultBuilder.build(I18nUtils.getValue("knowledgegraph.deleteNums") + delete);
    }

    /**
     * Patterns are used as given, without compatiblePattern. Tag data is rebuilt once per
     * tag-prefixed pattern, while the footprint cache is cleared once after all patterns.
     */
    @Override
    public Object deleteWithPattern(List<String> keyPattern) throws Exception {
        int count = 2000;
        Long delete = 0L;
        for (String pattern : keyPattern ) {
            delete +=  blurScanDelete(pattern, count);

            if ( pattern.startsWith("tag")) {
                tagSystemService.initTagData();
            }
        }

        deleteDataFootprintCache();
        return DWServiceResultBuilder.build(I18nUtils.getValue("knowledgegraph.deleteNums") + delete);
    }

    @Override
    public Object getData(String keyPattern) throws Exception {
        int count = 2000;
        return DWServiceResultBuilder.build(blurScan(keyPattern, count));
    }

    @Override
    public Object getSetData(String key, String value) throws Exception {
        redisTemplate.opsForValue().set(key, value);
        return DWServiceResultBuilder.build(I18nUtils.getValue("knowledgegraph.setDatasuccess"));
    }

    /**
     * 刪除數據服務快取
     */
    private void deleteDataFootprintCache() throws DWBusinessException {
        // Posts {"pattern":"datafootprint:v2"} as JSON with the token header. Any non-200 status
        // or exception is only logged, because everything sits inside the try block, so the
        // declared DWBusinessException never leaves this method.
        try {
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("pattern", "datafootprint:v2");

            // set headers
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            headers.add("token", AthenaUtils.getHeaderToken());
            MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
            headers.setContentType(type);

            HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);
            ResponseEntity<Object> result = restTemplate.exchange(dataFootprintUrl + "/restful/service/DataFootprint/manual/deleteCache",
                    HttpMethod.POST, requestEntity, Object.class);

            int statusCode = result.getStatusCodeValue();

            if (statusCode != HttpStatus.OK.value()) {
                log.error("deleteDataFootprintCache failed");
            }
        } catch (Exception e) {
            log.error("deleteDataFootprintCache failed,{}",e.toString());
        }
    }


    /**
     * Redis模糊搜索
     * @param count 一次性请求数量
     */
    public Set<String> blurScan(String matchKey, int count) {
        // SCAN may return a key more than once, and the HashSet removes the duplicates. On an
        // error the keys collected so far are still returned. Key bytes are decoded with the
        // platform default charset.
        return redisTemplate.execute((RedisConnection connection) -> {
            Set<String> keys = new HashSet<>();
            try (Cursor<byte []> cursor = connection.scan(ScanOptions.scanOptions()
                    .count(count)
                    .match(matchKey)
                    .build())) {
                while (cursor.hasNext()) {
                    keys.add(new String(cursor.next()));
                }
            } catch (Exception e) {
                log.error("blurScan failed,{}",e.toString());
            }
            return keys;
        });
    }

    /**
     * Redis模糊搜索并且删除
     * @param count 一次性请求数量
     */
    public Long blurScanDelete(String matchKey, int count) {
        // A batch is flushed each time the cursor id differs between two consecutive keys, and the
        // remainder is flushed after the loop. Suppose the ids seen for keys a, b and c are 17, 17
        // and 0. Adding c changes the id, so {a,b,c} is flushed and keyCount becomes 3. Because
        // the final id is 0, the empty remainder is then passed to deleteByKeys, which adds
        // nothing.
        return redisTemplate.execute((RedisConnection connection) -> {
            // 累计match到的key数量
            long keyCount = 0L;
            // 一次性删除的key数组
            Set<String> keys;
            try (Cursor<byte[]> cursor = connection.scan(ScanOptions.scanOptions()
                    .count(count)
                    .match(matchKey)
                    .build())) {
                // 记录上一次的cursorId，如果是新的就代表match到了一批数据先删除刚才的
                long cursorId = cursor.getCursorId();
                keys = new HashSet<>();
                while (cursor.hasNext()) {
                    keys.add(new String(cursor.next()));
                    // cursorId变化时删除本批key
                    if (cursorId != cursor.getCursorId()) {
                        // 累加本轮match到的key
                        keyCount += keys.size();
                        // redis删除
                        deleteByKeys(keys);
                        // Needs a new set because the flushed set was handed to both the delete
                        // call and the operation log.
                        keys = new HashSet<>();
                    }
                    cursorId = cursor.getCursorId();
                }
                // 如果已经遍历完数据或者本组key有需要删除的任务就会进入
                if(cursor.getCursorId() == 0L || CollectionUtils.isNotEmpty(keys)) {
                    // 累加本轮match到的key
                    keyCount += keys.size();
                    // redis删除
                    deleteByKeys(keys);
                }
            } catch (Exception e) {
                // The scan stops here, but batches already flushed stay deleted and are still
                // counted in the result.
                log.error("blurScanDelete failed,{}",e.toString());
            }
            // The count is the number of keys passed to delete, not the number Redis reports as
            // removed.
            return keyCount;
        });
    }

    /**
     * Each batch gets its own CLEAN_REDIS record, so one pattern deletion can write several log
     * entries.
     */
    private void deleteByKeys(Set<String> keys) {
        redisTemplate.delete(keys);
        recordUtil.recordInfo(OperationRecord.builder()
                .type(OperationRecordType.CLEAN_REDIS.toString())
                .supplementaryContent(keys)
                .build());
    }

    /**
     * Strips every "km:" and then renames legacy names anywhere in the pattern. For example,
     * "km:kg:*" becomes "kg:*" and then "knowledgegraph:*".
     */
    private String compatiblePattern(String keyPattern){
        // 兼容km开头清除总缓存
        keyPattern = keyPattern.replace("km:","");

        // 使用新的缓存路径
        for (Map.Entry<String, String> entry : compatibleKey.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // The containment check stops repeated renaming. "tagsystem:*" already contains "tag",
            // and without this check it would become "tagsystemsystem:*".
            if (keyPattern.contains(key) && !keyPattern.contains(value)) {
                keyPattern = keyPattern.replace(key,value);
            }
        }

        return keyPattern;
    }
}
