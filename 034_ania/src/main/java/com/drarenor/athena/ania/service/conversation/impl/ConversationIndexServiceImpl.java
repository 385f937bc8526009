/*
 * Keeps two counters per conversation: the highest message index handed out and the read index.
 * They are stored as MySQL rows looked up by conversationId and cached in Redis under
 * CONVERSATION_MAX_INDEX: or CONVERSATION_READ_MSG_INDEX: followed by userId and conversationId.
 * Writers lock the row with selectForUpdate, insert it when it is absent, and treat
 * DuplicateKeyException as a concurrent insert. Cache writes go through a Lua script that only
 * raises the number, except in the two reset methods, which overwrite it.
 */
package com.drarenor.athena.ania.service.conversation.impl;

import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.ania.mapper.mysql.ConversationMaxIndexMapper;
import com.drarenor.athena.ania.mapper.mysql.ConversationReadIndexMapper;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.mongo.repository.ConversationMessageDao;
import com.drarenor.athena.ania.mysql.domain.ConversationMaxIndex;
import com.drarenor.athena.ania.mysql.domain.ConversationReadIndex;
import com.drarenor.athena.ania.service.conversation.ConversationIndexService;
import com.drarenor.athena.ania.util.RedisUtils;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.ReturnType;
import org.springframework.data.redis.core.RedisConnectionUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ConversationIndexServiceImpl implements ConversationIndexService {
    private static final Logger log = LoggerFactory.getLogger(ConversationIndexServiceImpl.class);

    // 仅当新值大于缓存中的值（或缓存不存在）时才写入，过期时间一天
    private static final String SCRIPT =
            "local current = redis.call('GET', KEYS[1])\n" +
                    "if current == false then\n" +
                    "    return redis.call('SET', KEYS[1], ARGV[1], 'EX', 86400)\n" +
                    "elseif tonumber(ARGV[1]) > tonumber(current) then\n" +
                    "    return redis.call('SET', KEYS[1], ARGV[1], 'EX', 86400)\n" +
                    "else\n" +
                    "    return 0\n" +
                    "end";

    /**
     * Raw-typed template, used for plain SET in the reset methods and for its connection factory
     * when the script runs.
     */
    @Resource
    private RedisTemplate redisTemplate;

    @Resource
    private ConversationMessageDao conversationMessageDao;

    @Resource
    private ConversationMaxIndexMapper conversationMaxIndexMapper;
    @Resource
    private ConversationReadIndexMapper conversationReadIndexMapper;

    /**
     * Creates both rows at 0 in one transaction, so a duplicate key in either insert rolls back
     * both. Redis is not written here; readers fill the cache on a miss.
     */
    @Override
    @Transactional
    public void initConversationIndex(String conversationId) {
        ConversationMaxIndex newIndex = new ConversationMaxIndex();
        newIndex.setConversationId(conversationId);
        newIndex.setMaxIndex(0);
        conversationMaxIndexMapper.insert(newIndex);

        ConversationReadIndex conversationReadIndex=new ConversationReadIndex();
        conversationReadIndex.setConversationId(conversationId);
        conversationReadIndex.setReadIndex(0);
        conversationReadIndexMapper.insert(conversationReadIndex);
    }

    @Override
    @Transactional
    public Integer incrementIndex(String userId, String conversationId) {

        // Up to three attempts. Each attempt locks the row, so a retry happens only after a
        // duplicate key from a concurrent first insert or an update reporting zero rows. For
        // example, a stored 4 becomes 5 and 5 is returned. The Redis max-index key is not touched.
        for (int i = 0; i < 3; i++) {
            // 1. 尝试加锁获取当前最大index
            ConversationMaxIndex conversationMaxIndex =
                    conversationMaxIndexMapper.selectForUpdate(conversationId);

            // 2. 处理记录不存在的情况（首次使用）
            if (conversationMaxIndex == null) {
                // No row means no index has been given yet, so numbering starts at 1 here.
                ConversationMaxIndex newIndex = new ConversationMaxIndex();
                newIndex.setConversationId(conversationId);
                newIndex.setMaxIndex(1);
                try {
                    conversationMaxIndexMapper.insert(newIndex);
                    return 1;
                } catch (DuplicateKeyException e) {
                    // 别的线程在插入，重新循环继续竞争
                    continue;
                }
            }

            // 3. 正常递增流程
            Integer current = conversationMaxIndex.getMaxIndex();
            conversationMaxIndex.setMaxIndex(current + 1);

            // 更新记录
            int updated = conversationMaxIndexMapper.updateById(conversationMaxIndex);
            if (updated > 0) {
                return conversationMaxIndex.getMaxIndex();
            }
            // 如果更新失败（被其他事务修改），自动重试
        }

        // Reached after three failed attempts. As an unchecked exception, it makes Spring roll
        // back the transaction.
        throw new RuntimeException("角标生成失败：并发冲突过多");
    }

    /**
     * Sets the counter to maxIndex whatever it held, so it can move down, for example from 9 to 3.
     * The cache is then written by plain SET, which bypasses the raise-only script and leaves no
     * expiry.
     */
    @Override
    @Transactional
    public void resetMaxIndex(String userId,int maxIndex,String conversationId) {
        // 1. 尝试加锁获取当前最大index
        ConversationMaxIndex conversationMaxIndex =
                conversationMaxIndexMapper.selectForUpdate(conversationId);

        // 2. 处理记录不存在的情况（首次使用）
        if (conversationMaxIndex == null) {
            try {
                conversationMaxIndex=new ConversationMaxIndex();
                conversationMaxIndex.setConversationId(conversationId);
                conversationMaxIndex.setMaxIndex(maxIndex);
                conversationMaxIndexMapper.insert(conversationMaxIndex);
            } catch (DuplicateKeyException e) {
                // Another transaction inserted the row first, so it is re-read under lock and
                // overwritten with maxIndex anyway.
                conversationMaxIndex =
                        conversationMaxIndexMapper.selectForUpdate(conversationId);
                conversationMaxIndex.setMaxIndex(maxIndex);
                // 更新记录
                conversationMaxIndexMapper.updateById(conversationMaxIndex);
            }
        }else{
            conversationMaxIndex.setMaxIndex(maxIndex);
            // 更新记录
            conversationMaxIndexMapper.updateById(conversationMaxIndex);
        }

        // userId only shapes the cache key; the MySQL row is found by conversationId alone.
        String maxIndexCacheKey = "CONVERSATION_MAX_INDEX:" + userId + ":" + conversationId;
        redisTemplate.opsForValue().set(maxIndexCacheKey,conversationMaxIndex.getMaxIndex());
    }

    /**
     * Any non-null cached string is parsed, so an empty value throws NumberFormatException,
     * whereas getReadIndex skips blank values. On a miss, the index comes from the latest stored
     * message rather than the MySQL counter. With no message it returns 0 and caches nothing.
     */
    @Override
    public Integer getMaxIndex(String userId, String conversationId, Integer agentType) {
        String key = "CONVERSATION_MAX_INDEX:" + userId + ":" + conversationId;
        String cache = RedisUtils.getCacheStrData(key);
        if (cache != null) {
            return Integer.valueOf(cache);
        }
        ConversationMessage lastMessage = conversationMessageDao.getLastMessageByConversationId(conversationId);
        if (Objects.nonNull(lastMessage)) {
            // The cache key is built from the message's own userId and conversationId, and the
            // write goes through the raise-only script.
            updateConversationMaxIndex(lastMessage.getUserId(), lastMessage.getConversationId(), lastMessage.getIndex());
            return lastMessage.getIndex();
        }
        return 0;
    }

    @Override
    public Integer getReadIndex(String userId, String conversationId) {
        String key = "CONVERSATION_READ_MSG_INDEX:" + userId + ":" + conversationId;
        String cache = RedisUtils.getCacheStrData(key);
        if(StrUtil.isNotBlank(cache)){
            return Integer.valueOf(cache);
        }

        // Blank cache values also reach this lookup. A missing row returns 0 and leaves Redis
        // empty.
        ConversationReadIndex dbValue = conversationReadIndexMapper.selectByConversationId(conversationId);
        if (Objects.nonNull(dbValue)) {
            updateConversationIndex(dbValue.getReadIndex(), key);
            return dbValue.getReadIndex();
        }

        return 0;
    }

    /**
     * Only Redis is written, and only if index exceeds the cached number; the MySQL counter stays
     * as it is.
     */
    @Override
    public void updateConversationMaxIndex(String userId, String conversationId, int index) {
        String maxIndexCacheKey = "CONVERSATION_MAX_INDEX:"
                + userId + ":" + conversationId;
        updateConversationIndex(index, maxIndexCacheKey);
    }

    /**
     * The read index only moves forward: with 10 stored, 8 keeps 10 and 12 stores 12. The cache
     * then receives the row's resulting value rather than the argument, so it is brought up to
     * MySQL even when nothing changed.
     */
    @Override
    @Transactional
    public void updateConversationReadIndex(String userId, String conversationId, int readIndex) {
        // 1. 尝试加锁获取当前已读index
        ConversationReadIndex conversationReadIndex =
                conversationReadIndexMapper.selectForUpdate(conversationId);

        // 2. 处理记录不存在的情况（首次使用）
        if (conversationReadIndex == null) {
            conversationReadIndex=new ConversationReadIndex();
            conversationReadIndex.setConversationId(conversationId);
            conversationReadIndex.setReadIndex(readIndex);

            try {
                conversationReadIndexMapper.insert(conversationReadIndex);
            } catch (DuplicateKeyException e) {
                // A concurrent insert won the race, so its row is re-read under lock and the
                // larger value is kept.
                conversationReadIndex =
                        conversationReadIndexMapper.selectForUpdate(conversationId);
                if(readIndex > conversationReadIndex.getReadIndex()){
                    conversationReadIndex.setReadIndex(readIndex);
                    // 更新记录
                    conversationReadIndexMapper.updateById(conversationReadIndex);
                }
            }
        }else if(readIndex > conversationReadIndex.getReadIndex()){
            conversationReadIndex.setReadIndex(readIndex);
            // 更新记录
            conversationReadIndexMapper.updateById(conversationReadIndex);
        }

        String readIndexCacheKey = "CONVERSATION_READ_MSG_INDEX:"
                + userId + ":" + conversationId;
        updateConversationIndex(conversationReadIndex.getReadIndex(), readIndexCacheKey);
    }

    /**
     * Runs SCRIPT atomically with one key, sending the key and the number as UTF-8 bytes, so the
     * cache holds decimal text that the getters parse. The script writes when the key is missing
     * or smaller and restarts the 86400-second expiry. For example, cached 7 with 9 stores 9,
     * while 5 leaves 7 and returns 0, which is discarded.
     */
    public void updateConversationIndex(int readMax,String indexCacheKey){
        byte[][] keysAndArgs = new byte[2][];
        keysAndArgs[0] = indexCacheKey.getBytes(StandardCharsets.UTF_8);
        keysAndArgs[1] = String.valueOf(readMax).getBytes(StandardCharsets.UTF_8);

        // 使用原始连接执行 EVAL
        RedisConnectionFactory factory = redisTemplate.getConnectionFactory();
        // assert is checked only with -ea; otherwise a null factory fails at getConnection with a
        // NullPointerException.
        assert factory != null;
        // The connection comes straight from the factory, so the finally block must release it on
        // both success and error.
        RedisConnection conn = factory.getConnection();
        try {
            conn.scriptingCommands().eval(SCRIPT.getBytes(StandardCharsets.UTF_8),
                    ReturnType.INTEGER,
                    1,  // keyCount
                    keysAndArgs);
        } finally {
            RedisConnectionUtils.releaseConnection(conn, factory);
        }
    }

    @Override
    public void resetReadIndex(String userId, String conversationId, int readIndex) {
        ConversationReadIndex conversationReadIndex
                = conversationReadIndexMapper.selectForUpdate(conversationId);
        if (Objects.nonNull(conversationReadIndex)) {
            conversationReadIndex.setReadIndex(readIndex);
            conversationReadIndexMapper.updateById(conversationReadIndex);
        }

        String readIndexCacheKey = "CONVERSATION_READ_MSG_INDEX:"
                + userId + ":" + conversationId;
        redisTemplate.opsForValue().set(readIndexCacheKey, readIndex);
    }
}
