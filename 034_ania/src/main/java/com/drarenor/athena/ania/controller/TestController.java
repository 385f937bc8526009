/*
 * Exposes maintenance and test HTTP endpoints under /test that work directly on Redis,
 * MongoDB-backed DAOs and mappers, and injected services. The long jobs (search backfill, message
 * migration, business refresh) page through stored records by moving a timestamp cursor to the
 * last record of each batch. The migration jobs keep that cursor in Redis, so a later call resumes
 * where the previous one stopped. The asynchronous migration links a worker pool to a single
 * recorder task through a blocking queue that ends with a -1 sentinel. Other endpoints return
 * canned assistant data, stream a scripted Server-Sent Events reply from classpath markdown,
 * rebuild assistant caches, pass package files to DmcService and reset conversation index
 * counters.
 */
package com.drarenor.athena.ania.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.aspect.Lock;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.dto.FusionAssistantInfoDto;
import com.drarenor.athena.ania.dto.FusionAssistantInfoVo;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;
import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.entity.MessageSearch;
import com.drarenor.athena.ania.entity.MigrateMessageMapping;
import com.drarenor.athena.ania.mapper.mongo.AsaKnowledgeMessageMapper;
import com.drarenor.athena.ania.mapper.mongo.MessageMongoMapper;
import com.drarenor.athena.ania.mapper.mongo.MessageSearchMongoMapper;
import com.drarenor.athena.ania.mapper.mongo.MigrateMessageMapper;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.ChatGptRequestLog;
import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.mongo.domain.EventAnswerDataLog;
import com.drarenor.athena.ania.mongo.domain.FusionAssistant;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantSub;
import com.drarenor.athena.ania.mongo.repository.AssistantDao;
import com.drarenor.athena.ania.mongo.repository.AssistantMgDao;
import com.drarenor.athena.ania.mongo.repository.ChatGptRequestLogMgDao;
import com.drarenor.athena.ania.mongo.repository.ConversationDao;
import com.drarenor.athena.ania.mongo.repository.ConversationMessageDao;
import com.drarenor.athena.ania.mongo.repository.EventAnswerDataLogMgDao;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantMgDao;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantSubMgDao;
import com.drarenor.athena.ania.proxy.dmc.service.DmcService;
import com.drarenor.athena.ania.service.IMigrateMessageService;
import com.drarenor.athena.ania.service.IMongoCopyService;
import com.drarenor.athena.ania.service.MessageSeachService;
import com.drarenor.athena.ania.service.assistant.FusionEventService;
import com.drarenor.athena.ania.service.conversation.ConversationIndexService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.dap.middleware.lmc.http.client.ServiceException;
import com.google.common.collect.Lists;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.util.Strings;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * All endpoints share the collaborators injected below. The only fields beyond them are the two
 * Redis checkpoint key names used by the migration jobs.
 */
@Slf4j
@RestController
@RequestMapping("/test")
public class TestController {

    @Autowired
    private FusionEventService fusionEventService;
    /**
     * Executor on which fullMessageSearch runs one backfill task per selected assistant accid.
     */
    @Resource
    private Executor taskExecutorKnow;
    @Autowired
    private AsaKnowledgeMessageMapper asaKnowledgeMessageMapper;
    @Autowired
    private EventAnswerDataLogMgDao eventAnswerDataLogMgDao;
    @Autowired
    private ChatGptRequestLogMgDao chatGptRequestLogMgDao;
    @Autowired
    private MessageMongoMapper messageMongoMapper;
    @Autowired
    private FusionAssistantMgDao fusionAssistantMgDao;
    @Autowired
    private FusionAssistantSubMgDao fusionAssistantSubMgDao;

    @Resource
    private DmcService dmcService;

    @Autowired
    private ConversationMessageDao conversationMessageDao;

    @Autowired
    private ConversationDao conversationDao;

    /**
     * Shared secret that the secretKey field of the question-log request must equal exactly before
     * any lookup runs.
     */
    @Value("${rest-url.appToken}")
    private String appToken;

    @Autowired
    private ConversationIndexService conversationIndexService;
    @Resource
    private MessageSeachService messageSeachService;
    @Resource
    private AssistantDao assistantDao;
    @Resource
    private MessageSearchMongoMapper messageSearchMongoMapper;
    @Resource
    private RabbitTemplate rabbitTemplate;
    /**
     * Worker pool for the deprecated async migration; its queue length is polled to hold
     * submissions back at 500 pending tasks.
     */
    @Autowired
    private ThreadPoolExecutor migrateMessageThreadPool;

    @Autowired
    private IMigrateMessageService migrateMessageService;
    /**
     * Raw-typed template used for every cache read and write here; depending on the endpoint,
     * values go in as JSON strings, plain strings or Longs.
     */
    @Autowired
    private RedisTemplate redisTemplate;
    @PostMapping("/createData")
    @Lock(key = "createData", expire = 200000)
    public ResultBean createData(@RequestBody JSONObject map) throws Exception {


        return ResultBean.success();

    }


    /**
     * agora全量扫描
     */
    @GetMapping("/full/message/search")
    @Lock(key = "fullMessageSearch", expire = 300000)
    public ResultBean fullMessageSearch() {
        // One cutoff is taken before any task starts, so every accid is scanned against the same
        // moment even though the tasks run at different times.
        long timestamp = System.currentTimeMillis();
        //筛选需要扫描消息的助理accid
        List<Assistant> assistantList = assistantDao.findAll();
        // A set, so an accid shared by several assistants is scanned only once.
        HashSet<String> set = new HashSet<>();
        for (Assistant assistant : assistantList) {
            // Custom-sourced assistants qualify only by the codes asaca or asaaa; all others
            // qualify only by sub type 2, 3 or 4.
            if (assistant.getSourceCustom()) {
                if ("asaca".equals(assistant.getAssistantCode()) || "asaaa".equals(assistant.getAssistantCode())) {
                    set.add(assistant.getAccid());
                }
            } else {
                if (Objects.equals(3, assistant.getAssistantSubType()) || Objects.equals(2, assistant.getAssistantSubType()) || Objects.equals(4, assistant.getAssistantSubType())) {
                    set.add(assistant.getAccid());
                }
            }
        }
        // Fire-and-forget: tasks run on taskExecutorKnow and the response returns before any of
        // them finishes. Success therefore only means the scans were queued, and failures inside a
        // task are not reported back to the caller.
        for (String accid : set) {
            CompletableFuture.runAsync(() -> {
                handlerMessage(timestamp, accid);
            }, taskExecutorKnow);
        }
        return ResultBean.success(null);

    }

    /**
     * Backfills search entries for one accid by walking its messages page by page from the cutoff.
     * A message is indexed only when no MessageSearch record exists for its server id, so a
     * repeated run skips what is already indexed.
     */
    private void handlerMessage(long timestamp, String accid) {
        long count = messageMongoMapper.count(timestamp, accid);
        // The number of pages is the ceiling of count/100, and m holds one past the last page. For
        // count 250: x=2, y=50, m=4, so pages 1..3 run. For count 200: m=3, so pages 1..2 run. For
        // count 0: m=1 and no page runs.
        int x = (int) count / 100;
        int y = (int) count % 100;
        int m = 1;
        if (y == 0) {
            m = x + 1;
        } else {
            m = x + 2;
        }
        long time = 0;
        for (int i = 1; i < m; i++) {
            // The first page starts at the cutoff; each later page starts at the timestamp of the
            // previous batch's last message.
            if (i == 1) {
                time = timestamp;
            }
            List<ImMessageLog> all = messageMongoMapper.findAll(time, accid);
            if (CollectionUtils.isNotEmpty(all)) {
                // An empty batch leaves the cursor unchanged.
                time = all.get(all.size() - 1).getMsgTimestamp();
            }
            for (ImMessageLog imMessageLog : all) {
                // The lookup by msgidServer is what keeps the same message from being entered
                // twice.
                MessageSearch messageSearch = messageSearchMongoMapper.findOne(imMessageLog.getMsgidServer());
                if (Objects.isNull(messageSearch)) {
                    messageSeachService.enterSearch(imMessageLog);
                }
            }
        }
    }


    /**
     * 测试缓存,缓存清除
     */
    @GetMapping("/common/string/redisDelete")
    public String commonDeleteRedis(@RequestParam("key") String key) {
        // Deletes exactly this key with no pattern matching, unlike deleteCacheByPrefix.
        redisTemplate.delete(key);
        log.info("删除缓存成功,key:{}", key);
        return "delete cache successfully";
    }
    /**
     * 测试缓存,缓存获取
     */
    @GetMapping("/common/string/getByRedis")
    public ResultBean getByRedis(String key) {
        // key binds from the request parameter of the same name. The stored value is returned as
        // it is, so a value written by setByRedis comes back as a JSON string.
        return ResultBean.success(redisTemplate.opsForValue().get(key));
    }
    /**
     * 测试缓存,缓存设置
     */
    @PostMapping("/common/string/setByRedis")
    public ResultBean setByRedis(@RequestParam("key") String key, @RequestBody Assistant assistant) {
        // The Assistant is turned into a JSON string first, so readers of this key get text, not
        // an object.
        redisTemplate.opsForValue().set(key, JSONUtil.toJsonStr(assistant));
        return ResultBean.success("set successfully");
    }

    @PostMapping("/common/string/setAnnualMeetingCache")
    public ResultBean setAnnualMeetingCache(@RequestParam("flag") String flag, @RequestParam("tenantId") String tenantId) {
        // The two keys are written by separate calls, so a reader can briefly see the new flag
        // together with the old tenant id.
        redisTemplate.opsForValue().set("ANIA:HIS:ASSISTANT:annual:meeting:flag", flag);
        redisTemplate.opsForValue().set("ANIA:HIS:ASSISTANT:annual:meeting:tenantId", tenantId);
        return ResultBean.success("set successfully");
    }

    @Autowired
    private IMongoCopyService mongoCopyService;
    @GetMapping("/copyCollection")
    public String copyCollection(@RequestParam String source, @RequestParam String target) {
        // The reply is built from the request parameters only and does not report what the copy
        // did.
        mongoCopyService.copyCollection(source, target);
        return "Collection copied from " + source + " to " + target;
    }

    /**
     * Redis key holding the resume timestamp shared by the sync migration, the async migration and
     * its recorder task. Without a value, the next run starts from the current time.
     */
    String migrateKey = "MIGRATE_MESSAGE_MAX_TIMESTAMP";
    /**
     * 根据时间全量同步迁移消息
     */
    @PostMapping("/gpt/message/sync/migrate")
    public ResultBean syncMigrateMessage(@RequestParam("formAccount")String formAccount) {
        long start = System.currentTimeMillis();
        log.info("同步方式：云信消息迁移到agora开始");
        //指定时间之前的消息
        Object msgMinTimestampObj = redisTemplate.opsForValue().get(migrateKey);
        // Without a stored checkpoint the run starts from now; otherwise it resumes from the saved
        // value, parsed through toString so that a Long or text form both work.
        Long msgMinTimestamp = Objects.isNull(msgMinTimestampObj) ? new Date().getTime() : Long.parseLong(msgMinTimestampObj.toString());
        long count = messageMongoMapper.queryMessageCount(msgMinTimestamp,formAccount);
        // A count of zero returns at once and leaves the checkpoint untouched.
        if (count == 0) {
            log.info("同步方式：没有需要迁移的历史消息，迁移结束");
            return ResultBean.success("同步方式：没有需要迁移的历史消息");
        }
        // Pages of 200 give count/200+1 iterations. Count 450 gives 3 pages; count 400 also gives
        // 3, and the extra one ends the loop early if its batch comes back empty.
        int pageSize = 200;
        int page = new Long(count).intValue()/pageSize + 1;
        for (int i = 0; i < page; i++) {
            // Each query takes up to pageSize messages for the given account, starting from the
            // current cursor.
            List<ImMessageLog> messageLogList = messageMongoMapper.queryMessage(msgMinTimestamp,pageSize,formAccount);
            messageLogList.stream().forEach(messageLog -> {
                log.info("消息id：{}",messageLog.getMsgidServer());
                // Messages are migrated one at a time on the request thread. An exception from the
                // service aborts the request, and the checkpoint then holds the position after the
                // last fully finished page.
                migrateMessageService.syncMigrateMessage(messageLog);
            });
            //下一页的查询时间条件取这一页最后一条消息的时间
            if (messageLogList.isEmpty()) {
                break;
            }
            // The cursor moves to the timestamp of the page's last message, so the next query
            // continues from there.
            msgMinTimestamp = Long.parseLong(String.valueOf(messageLogList.get(messageLogList.size()-1).getMsgTimestamp())) ;
            // Only an all-account run (null or empty formAccount) advances the shared checkpoint,
            // so migrating a single account never moves the global resume point.
            if(Strings.isEmpty(formAccount)) {
                redisTemplate.opsForValue().set(migrateKey,msgMinTimestamp);
            }
        }
        log.info("同步方式：云信消息迁移到agora结束, 共有消息 {}条,耗时：{}ms",count,System.currentTimeMillis() - start);
        return ResultBean.success("同步方式：云信消息迁移到agora结束, 共有消息:" + count +"条,耗时:" + (System.currentTimeMillis() - start) +"ms");
    }

    /**
     * Separate resume key for the business refresh, advanced by mapping creation time instead of
     * message time.
     */
    String businessRefreshKey = "BUSINESS_REFRESH_MAX_TIMESTAMP";
    @Autowired
    MigrateMessageMapper migrateMessageMapper;
    /**
     * 根据时间全量处理业务数据,id映射表中取
     */
    @PostMapping("/migrate/message/business/refresh")
    public ResultBean handleMigrateMessage(@RequestParam("formAccount")String formAccount) {
        // Same checkpoint-and-page loop as the sync migration, but over id mapping records: each
        // mapping is handed to handleMigrateMessage and the cursor follows createTime.
        long start = System.currentTimeMillis();
        log.info("开始处理业务数据");
        Object msgMinTimestampObj = redisTemplate.opsForValue().get(businessRefreshKey);
        Long msgMinTimestamp = Objects.isNull(msgMinTimestampObj) ? new Date().getTime() : Long.parseLong(msgMinTimestampObj.toString());
        long count = migrateMessageMapper.queryMigrateMessageMappingCount(msgMinTimestamp,formAccount);
        // Nothing to process: returns early without writing businessRefreshKey.
        if (count == 0) {
            log.info("没有需要处理的id映射，处理结束");
            return ResultBean.success("没有需要处理的id映射，处理结束");
        }
        int pageSize = 200;
        // Page arithmetic matches the sync migration; for example, count 401 gives 3 iterations of
        // up to 200 records each.
        int page = new Long(count).intValue()/pageSize + 1;
        for (int i = 0; i < page; i++) {
            List<MigrateMessageMapping> migrateMessageMappingList = migrateMessageMapper.queryMigrateMessageMapping(msgMinTimestamp,pageSize,formAccount);
            migrateMessageMappingList.stream().forEach(migrateMessageMapping -> {
                log.info("消息id：{}",migrateMessageMapping.getOriginalMsgidServer());
                migrateMessageService.handleMigrateMessage(migrateMessageMapping);
            });
            //下一页的查询时间条件取这一页最后一条记录的创建时间
            if (migrateMessageMappingList.isEmpty()) {
                break;
            }
            // The cursor follows the last record's creation time, and the checkpoint is written
            // only for all-account runs.
            msgMinTimestamp = Long.parseLong(String.valueOf(migrateMessageMappingList.get(migrateMessageMappingList.size()-1).getCreateTime())) ;
            if(Strings.isEmpty(formAccount)) {
                redisTemplate.opsForValue().set(businessRefreshKey,msgMinTimestamp);
            }
        }
        log.info("处理业务数据结束, 共有 {}条,耗时：{}ms",count,System.currentTimeMillis() - start);
        return ResultBean.success("处理业务数据结束, 共有" + count +"条,耗时:" + (System.currentTimeMillis() - start) +"ms");
    }


    /**
     * 根据时间异步迁移消息
     */
    @PostMapping("/gpt/message/async/migrate")
    @Deprecated
    public ResultBean asyncMigrateMessage(@RequestParam("formAccount")String formAccount) {
        long startTimeStamp = System.currentTimeMillis();
        log.info("云信消息迁移到agora开始");
        //指定时间之前的消息
        Object msgMinTimestampObj = redisTemplate.opsForValue().get(migrateKey);
        // Reads the same checkpoint as the sync path, so the two migrations resume from each
        // other's progress.
        Long msgMinTimestamp = Objects.isNull(msgMinTimestampObj) ? new Date().getTime() : Long.parseLong(msgMinTimestampObj.toString());
        long count = messageMongoMapper.queryMessageCount(msgMinTimestamp,formAccount);
        if (count == 0) {
            log.info("没有需要迁移的历史消息，迁移结束");
            return ResultBean.success("没有需要迁移的历史消息");
        }
        int pageSize = 200;
        int page = new Long(count).intValue()/pageSize + 1;
        // Queue capacity equals count. Each successfully migrated message puts one timestamp and
        // the end of the run puts the -1 sentinel, while the recorder drains the queue at the same
        // time.
        BlockingQueue<Long> recordMsgTimestampQueue = new LinkedBlockingQueue<>(new Long(count).intValue());
        // With no executor given, the recorder runs on CompletableFuture's default async pool. It
        // starts before any submission so it can drain timestamps while workers produce them, and
        // it stops only on the sentinel.
        CompletableFuture.runAsync(new RecordMsgTimestampRunnable(recordMsgTimestampQueue,formAccount));
        List<Future<?>> futureList = new ArrayList<>();
        for (int i = 0; i < page; i++) {
            List<ImMessageLog> messageLogList = messageMongoMapper.queryMessage(msgMinTimestamp,pageSize,formAccount);
            messageLogList.stream().forEach(messageLog -> {
                try {
                    //线程池队列已满时等待，再提交
                    while (migrateMessageThreadPool.getQueue().size() >= 500) {
                        Thread.sleep(5);
                    }
                    // Futures are kept so the final page can wait until every submitted migration
                    // has finished.
                    futureList.add(migrateMessageThreadPool.submit(new MigrateMessageRunnable(messageLog,recordMsgTimestampQueue)));
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
            //下一页的查询时间条件取这一页最后一条消息的时间
            if (!messageLogList.isEmpty()) {
                // The cursor advances as soon as tasks are submitted, not when they finish, so
                // later pages are queried while earlier messages may still be migrating.
                msgMinTimestamp = Long.parseLong(String.valueOf(messageLogList.get(messageLogList.size()-1).getMsgTimestamp())) ;
            }
            // Only after the final page: poll until every future is done, removing finished ones
            // and sleeping 5 ms for each unfinished future checked.
            if (i == page - 1) {
                while (!futureList.isEmpty()) {
                    Iterator<Future<?>> iterable = futureList.iterator();
                    while(iterable.hasNext()){
                        Future<?> future = iterable.next();
                        if(future.isDone()){
                            iterable.remove();
                            continue;
                        }
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            log.error("",e);
                        }
                    }
                }
                try {
                    // The sentinel is sent only after all workers are done, so every recorded
                    // timestamp is already queued ahead of it and the recorder sees all of them
                    // before stopping.
                    recordMsgTimestampQueue.put(new Long(-1L));
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // The reported time includes waiting for all workers, but not for the recorder to finish
        // draining the queue.
        long endTimeStamp = System.currentTimeMillis();
        log.info("云信消息迁移到agora结束，耗时：" + (endTimeStamp - startTimeStamp) + " ms");
        return ResultBean.success("云信消息迁移到agora结束，耗时：" + (endTimeStamp - startTimeStamp) + " ms");
    }


    /**
     * Task for one message: it migrates the message, then reports the message's timestamp to the
     * recorder. If the migration throws, nothing is put, so that message never moves the
     * checkpoint.
     */
    class MigrateMessageRunnable implements Runnable {
        private ImMessageLog messageLog;
        private BlockingQueue<Long> recordMsgTimestampQueue;
        MigrateMessageRunnable(ImMessageLog messageLog,BlockingQueue<Long> recordMsgTimestampQueue) {
            this.messageLog = messageLog;
            this.recordMsgTimestampQueue = recordMsgTimestampQueue;
        }
        @Override
        public void run() {
            try {
                migrateMessageService.asyncMigrateMessage(messageLog);
                // put blocks while the queue is full, until the recorder takes an entry.
                recordMsgTimestampQueue.put(messageLog.getMsgTimestamp());
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }



    /**
     * Single consumer of the timestamp queue; it turns completed migrations into the stored
     * checkpoint.
     */
    class RecordMsgTimestampRunnable implements Runnable {
        private BlockingQueue<Long> recordMsgTimestampQueue;
        private String formAccount;
        RecordMsgTimestampRunnable(BlockingQueue<Long> recordMsgTimestampQueue,String formAccount) {
            this.recordMsgTimestampQueue = recordMsgTimestampQueue;
            this.formAccount = formAccount;
        }
        @Override
        public void run() {
            // Starts from the stored checkpoint, or from now when there is none, matching the
            // starting point of the request that launched it.
            Object msgMinTimestampObj = redisTemplate.opsForValue().get(migrateKey);
            long lastTimeStamp = Objects.isNull(msgMinTimestampObj) ? new Date().getTime() : Long.parseLong(msgMinTimestampObj.toString());
            try {
                while (true) {
                    Long msgTimeStamp = recordMsgTimestampQueue.take();
                    // -1 is the end sentinel that asyncMigrateMessage puts after all workers
                    // finish.
                    if (msgTimeStamp == -1L) {
                        log.info("记录时间线程运行完成");
                        return;
                    }
                    // Only all-account runs update the checkpoint, and only downward. Starting at
                    // 1000, a 900 is written and becomes the new low; a later 950 is ignored. The
                    // checkpoint thus holds the smallest timestamp seen so far.
                    if(org.apache.commons.lang3.StringUtils.isEmpty(formAccount)) {
                        if (msgTimeStamp < lastTimeStamp) {
                            redisTemplate.opsForValue().set(migrateKey,new Long(msgTimeStamp));
                            lastTimeStamp = msgTimeStamp;
                        }
                    }
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

        }
    }

    @PostMapping("/v2/processquestion/log")
    public ResultBean processQuestionLog(@RequestBody JSONObject jsonObject) {
        // The whole body serves as the query: secretKey must match appToken, and msgId and/or
        // traceId select which records are gathered into one reply map.
        String secretKey = jsonObject.getString("secretKey");
        // Hutool's Assert throws the supplied exception, so a blank or mismatched key ends the
        // request with a RuntimeException before any lookup.
        Assert.notBlank(secretKey,() -> new RuntimeException("秘钥不能等于空"));
        Assert.isTrue(secretKey.equals(appToken),() -> new RuntimeException("无权访问"));

        String msgId = jsonObject.getString("msgId");
        String traceId = jsonObject.getString("traceId");

        // At least one identifier is required; whichever one is missing may be filled in from the
        // records found below.
        if (StrUtil.isBlank(msgId) && StrUtil.isBlank(traceId)) {
            throw new ServiceException("参数msgId,traceId都为空");
        }

        Map map = new HashMap();

        // The full request body, secretKey included, is passed to the knowledge lookup. The result
        // is stored even when null, so asaKnowledge is always a key in the reply.
        JSONObject asaKnowledge = asaKnowledgeMessageMapper.find(jsonObject);
        map.put("asaKnowledge", asaKnowledge);

        // Missing ids are taken from the knowledge record. For example, a request carrying only
        // traceId gains msgId here, which then enables the message and conversation lookups
        // further down.
        if (StrUtil.isBlank(msgId) && Objects.nonNull(asaKnowledge)) {
            msgId = asaKnowledge.getString("msgId");
        }
        if (StrUtil.isBlank(traceId) && Objects.nonNull(asaKnowledge)) {
            traceId = asaKnowledge.getString("traceId");
        }

        // The event-log probe carries both ids, and one of them may still be blank at this point.
        EventAnswerDataLog eventAnswerDataLog = new EventAnswerDataLog();
        eventAnswerDataLog.setRequestId(msgId);
        eventAnswerDataLog.setTraceId(traceId);
        List<EventAnswerDataLog> eventAnswerDataLogs = eventAnswerDataLogMgDao.findList(eventAnswerDataLog);
        map.put("eventAnswerDataLogs", eventAnswerDataLogs);


        // If traceId is still missing, the traceId of the first event log found is used.
        if (StrUtil.isBlank(traceId) && CollectionUtils.isNotEmpty(eventAnswerDataLogs)) {
            traceId = eventAnswerDataLogs.get(0).getTraceId();
        }
        // Request logs are added only when a traceId was obtained; otherwise the
        // chatGptRequestLogs key is absent from the reply.
        if (StrUtil.isNotBlank(traceId)) {
            ChatGptRequestLog chatGptRequestLog = new ChatGptRequestLog();
            chatGptRequestLog.setTraceId(traceId);
            List<ChatGptRequestLog> chatGptRequestLogs = chatGptRequestLogMgDao.findList(chatGptRequestLog);
            map.put("chatGptRequestLogs", chatGptRequestLogs);
        }

        // Message logs and conversation data are added only when a msgId was obtained, so these
        // keys may be absent too.
        if (StrUtil.isNotBlank(msgId)) {
            List<ImMessageLog> imMessageLogs = messageMongoMapper.getMessageByMsgId(msgId);
            map.put("imMessageLogs", imMessageLogs);

            //会话
            List<Map> conversationMessages = conversationMessageDao.findByMsgId(msgId);
            // Only the first conversation message is used to find the conversation, and both
            // conversation keys are added only when at least one message exists.
            if (CollUtil.isNotEmpty(conversationMessages)) {
                Map messageMap = conversationMessages.get(0);
                String conversationId = (String)messageMap.get("conversationId");
                List<Conversation> conversationList = conversationDao.findList(new Query().addCriteria(Criteria.where("conversationId").is(conversationId)));
                map.put("conversation", conversationList);
                map.put("conversationMessage", conversationMessages);
            }
        }


        return ResultBean.success(map);
    }
    @Autowired
    private AssistantMgDao assistantMgDao;
    /**
     * 刷新助手accid列表缓存
     */
    @PostMapping({"/refreshAssistantAccidList"})
    public ResultBean processQuestionLog() {
        // Rebuilds the cached list under ASSISTANT:ALL:ACCID as a JSON array string of every
        // assistant's accid, in repository order with duplicates kept. An empty repository leaves
        // the old cache value untouched.
        List<Assistant> assistantList = assistantMgDao.findAll();
        if(CollectionUtils.isNotEmpty(assistantList)) {
            List<String> accidList = new ArrayList<>();
            assistantList.stream().forEach(assistant -> {
                accidList.add(assistant.getAccid());
            });
            redisTemplate.opsForValue().set("ASSISTANT:ALL:ACCID", JSON.toJSONString(accidList));
            return ResultBean.success("refreshAssistantAccidList success");
        }else {
            return ResultBean.success("assistantList is empty");
        }
    }
    @PostMapping(value ="/assistant/chat",produces = MediaType.TEXT_EVENT_STREAM_VALUE+";charset=UTF-8" )
    @ApiImplicitParams({
            @ApiImplicitParam(name = "authToken", value = "authToken", required = true, dataType = "String", paramType = "Header")
    })
    public SseEmitter chat(@RequestBody JSONObject question, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false)
            AuthoredUser authoredUser){
        // Times out after 300000 ms. The reply is produced on a separate thread so the emitter can
        // be returned at once and each event reaches the client as soon as it is sent.
        SseEmitter emitter = new SseEmitterUTF8(300000L);
        new Thread(() -> {
            JSONObject questionMessage = question.getJSONObject("message");
            String content = questionMessage.getString("content");
            String md ;
            JSONObject followUpMsg1 = new JSONObject();
            JSONObject followUpMsg2 = new JSONObject();
            JSONObject followUpMsg3 = new JSONObject();
            // The script is chosen by content. Text containing neither 公司 nor 财务 gets
            // introduce_test_2.md and three follow-ups; text containing either gets
            // introduce_test_1.md and two follow-ups, leaving followUpMsg3 empty.
            if (!content.contains("公司") && !content.contains("财务")) {
                md="chatgpt/assistant/adviser/introduce_test_2.md";
                followUpMsg1.put("content","如何评估产品原型的可行性?");
                followUpMsg2.put("content","有哪些常用的产品原型设计工具？");
                followUpMsg3.put("content","怎样将产品原型转化为可执行的产品？");
            }else {
                md="chatgpt/assistant/adviser/introduce_test_1.md";
                followUpMsg1.put("content","如何通过财务报表分析公司风险?");
                followUpMsg2.put("content","如何利用财务报表中的数据评估公司的盈利能力？");
            }
            // Two fixed function-call events share one call id and are sent before any answer
            // text.
            String function_call = "{\"type\":\"function_call\",\"message\":\"{\\\"message_type\\\":\\\"text\\\",\\\"status\\\":\\\"available\\\",\\\"extra_info\\\":{\\\"call_id\\\":\\\"4efceb21cbe14aa5abd74a4c7d833668\\\"},\\\"title\\\":\\\"开始理解问题\\\",\\\"arguments\\\":{}}\"}";
            String function_response = "{\"type\":\"tool_response\",\"message\":\"{\\\"message_type\\\":\\\"text\\\",\\\"status\\\":\\\"success\\\",\\\"extra_info\\\":{\\\"call_id\\\":\\\"4efceb21cbe14aa5abd74a4c7d833668\\\"}}\"}";
            List<String> functions = Lists.newArrayList(function_call, function_response);
            // Send failures here are swallowed, so the stream moves on to the file even if these
            // events are lost.
            for (int i = 0; i < functions.size(); i ++) {
                try {
                    emitter.send(SseEmitter.event()
                            .id(String.valueOf(System.currentTimeMillis()))
                            .name(SseEventlEnum.MESSAGE_COMPLETED.getEvent())
                            .data(functions.get(i),MediaType.TEXT_PLAIN));
                } catch (IOException e) {
                }
            }
            // The markdown file is read from the classpath as UTF-8, one event per line, and
            // try-with-resources closes the reader on every path.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            new ClassPathResource(md).getInputStream(),
                            StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    JSONObject msgInfo = new JSONObject();
                    // Each line becomes an answer delta. An explicit <br/> delta follows because
                    // readLine strips the line break.
                    msgInfo.fluentPut("type", "answer").fluentPut("message_type", "text").fluentPut("message",new String(line.getBytes(StandardCharsets.UTF_8),StandardCharsets.UTF_8));
                    emitter.send(SseEmitter.event()
                            .id(String.valueOf(System.currentTimeMillis()))
                            .name(SseEventlEnum.MESSAGE_DELTA.getEvent())
                            .data(msgInfo.toJSONString(),MediaType.TEXT_PLAIN));
                    // Pauses of 20 ms and 100 ms pace the stream so the client receives the text
                    // gradually.
                    Thread.sleep(20);
                    JSONObject breakmsgInfo = new JSONObject();
                    breakmsgInfo.fluentPut("type", "answer").fluentPut("message_type", "text").fluentPut("message","<br/>");
                    emitter.send(SseEmitter.event()
                            .id(String.valueOf(System.currentTimeMillis()))
                            .name(SseEventlEnum.MESSAGE_DELTA.getEvent())
                            .data(breakmsgInfo.toJSONString(),MediaType.TEXT_PLAIN));
                    Thread.sleep(100);
                }

                JSONArray followUpMsgs = new JSONArray();
                followUpMsgs.add(followUpMsg1);
                followUpMsgs.add(followUpMsg2);
                // followUpMsg3 is filled only in the first branch, so the second script sends just
                // two follow-ups.
                if(!followUpMsg3.isEmpty()) {
                    followUpMsgs.add(followUpMsg3);
                }
                JSONObject followUpInfo = new JSONObject();
                // The follow-up list is embedded as a JSON string in the message field, not as a
                // nested array.
                followUpInfo.fluentPut("type", "follow_up").fluentPut("message",JSON.toJSONString(followUpMsgs));
                emitter.send(SseEmitter.event()
                        .id(String.valueOf(System.currentTimeMillis()))
                        .name(SseEventlEnum.MESSAGE_COMPLETED.getEvent())
                        .data(followUpInfo.toJSONString(),MediaType.TEXT_PLAIN));
                Thread.sleep(20);
                // complete() after the final follow-up closes the stream normally.
                emitter.complete();
            } catch (IOException e) {
                // On a read or send failure, an error event is tried first. If that send also
                // fails, the RuntimeException ends the thread before completeWithError runs.
                try {
                    emitter.send(SseEmitter.event()
                            .id("error")
                            .name("error")
                            .data("读取文件时发生错误: " + e.getMessage()));
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
                emitter.completeWithError(e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing the emitter.
                Thread.currentThread().interrupt();
                emitter.completeWithError(e);
            } catch (Exception e) {
                emitter.completeWithError(e);
            }
        }).start();
        return emitter;
    }

    /**
     * SseEmitter whose response Content-Type is forced to text/event-stream with a UTF-8 charset.
     * It is set after the default headers so it overrides them, and clients then decode the
     * streamed text as UTF-8.
     */
    class SseEmitterUTF8 extends SseEmitter {
        public SseEmitterUTF8(Long timeout) {
            super(timeout);
        }

        @Override
        protected void extendResponse(ServerHttpResponse outputMessage) {
            super.extendResponse(outputMessage);

            HttpHeaders headers = outputMessage.getHeaders();
            headers.setContentType(new MediaType(MediaType.TEXT_EVENT_STREAM,StandardCharsets.UTF_8));
        }
    }
    @PostMapping("/assistant/create/topic")
    public ResultBean publish(@RequestBody FusionAssistantPublishDto dto) {
        // Delegates entirely to the service; unless the service throws, the reply text is fixed.
        fusionEventService.event(dto);
        return ResultBean.success("创建成功");
    }


    @PostMapping("/assistant/getInspirationPhrases")
    public ResultBean getInspirationPhrases(@RequestBody FusionAssistantInfoDto fusionAssistantInfoDto) {
        // Only the first requested assistant is used, and an empty assistant list throws before
        // any response is built.
        FusionAssistantInfoDto.Assistant assistant = fusionAssistantInfoDto.getAssistant().get(0);
        FusionAssistantInfoVo fusionAssistantInfoVo = new FusionAssistantInfoVo();
        FusionAssistantInfoVo.Assistant fusionAssistant = new FusionAssistantInfoVo.Assistant();
        fusionAssistant.setAssistantId(assistant.getAssistantId());
        List<JSONObject> jsonObjectList = new ArrayList<>();
        // Canned data: four identical groups, each holding the same two query templates.
        for (int i = 0; i < 4; i ++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupName","用户法律");
            jsonObject.put("queryTemplates",ListUtil.toList(new JSONObject().fluentPut("content","经济纠纷1"),new JSONObject().fluentPut("content","经济纠纷2")));
            jsonObjectList.add(jsonObject);
        }
        fusionAssistant.setInspirationPhrases(jsonObjectList);
        fusionAssistantInfoVo.setAssistant(ListUtil.toList(fusionAssistant));
        return ResultBean.success(fusionAssistantInfoVo);
    }

    @PostMapping("/assistant/getPublishedInfo")
    public ResultBean topicFusionAssistantInfo(@RequestBody FusionAssistantInfoDto fusionAssistantInfoDto) {
        // Builds a canned published profile for the first requested assistant, echoing its id and
        // version.
        FusionAssistantInfoDto.Assistant assistant = fusionAssistantInfoDto.getAssistant().get(0);
        FusionAssistantInfoVo fusionAssistantInfoVo = new FusionAssistantInfoVo();
        FusionAssistantInfoVo.Assistant fusionAssistant = new FusionAssistantInfoVo.Assistant();

        fusionAssistant.setAssistantId(assistant.getAssistantId());
        fusionAssistant.setName("产品原型设计助手" + assistant.getAssistantId());
        fusionAssistant.setIconUrl("https://files.example/api/dmc/v2/file/Athena/share/22559fb8-987b-4fc3-8dac-b02b10fbb808");

        fusionAssistant.setVersion(assistant.getVersion());

        fusionAssistant.setDialogueMode(new JSONObject().fluentPut("mode","topicBasedDialogueMode"));

        // The prologue is given both as plain text and per locale under lang.prologue.
        Map prologueLang = new HashMap();
        Map prologue = new HashMap();
        prologue.put("zh_CN","很高兴为您服务，这里是topic模拟助理");
        prologue.put("zh_TW","很高興為您服務，這裏是topic模擬助理");
        prologue.put("en_US","很高兴为您服务，这里是topic模拟助理");
        prologueLang.put("prologue",prologue);

        JSONObject prologueJSONObject = new JSONObject();
        prologueJSONObject.put("prologue", "很高兴为您服务，这里是topic模拟助理");
        prologueJSONObject.put("lang", prologueLang);
        //onboardingInfo
        fusionAssistant.setOnboardingInfo(prologueJSONObject);

        fusionAssistant.setClientType(ListUtil.toList("WEB","APP"));

        JSONObject inputConfig = new JSONObject();
        inputConfig.put("placeholder","发消息、输入/使用指令");
        inputConfig.put("type",ListUtil.toList("text","file"));
        inputConfig.put("options",ListUtil.toList("image","doc","table"));
        Map validation = new HashMap();
        validation.put("image",ListUtil.toList("jpg","jpeg","png","gif","svg","HEIC","HEIF"));
        validation.put("file",ListUtil.toList("pdf","txt","doc","docx","xls","xlsx","ppt","pptx","wps"));
        inputConfig.put("validation",validation);
        fusionAssistant.setInputConfig(inputConfig);

        //pluginCustoms
        String pluginCustoms = "[{\"description\":\"定制助理\",\"isMF\":true,\"i18n\":false,\"name\":\"ania\",\"path\":\"remoteEntry.js\",\"root\":\"\",\"remoteName\":\"nanaPlugin\",\"packageName\":\"nana-plugin\",\"urlPrefixType\":\"nanaUrl\",\"languageModule\":{\"moduleName\":\"LanguageModule\",\"exposesPath\":\"LanguageModule\"},\"messageCardComponent\":{\"remoteName\":\"nanaPlugin\",\"type\":\"component\",\"exposedModule\":\"CustomCardComponent\",\"componentClassName\":\"CustomCardComponent\"},\"messageOptionsComponent\":{},\"topOptionsComponent\":{\"remoteName\":\"nanaPlugin\",\"type\":\"component\",\"exposedModule\":\"TopOperationSlotComponent\",\"componentClassName\":\"TopOperationSlotComponent\"},\"bottomOptionsComponent\":{\"remoteName\":\"nanaPlugin\",\"type\":\"component\",\"exposedModule\":\"BottomOptionCustomComponent\",\"componentClassName\":\"BottomOptionCustomComponent\"},\"noticeOptionsComponent\":{}}]";
        // The plugin description is parsed from the JSON literal on every call and copied element
        // by element into a list of JSONObject.
        JSONArray jsonArray = JSONArray.parseArray(pluginCustoms);
        List<JSONObject> jsonObjects = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i ++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObjects.add(jsonObject);
        }
        fusionAssistant.setPluginCustoms(jsonObjects);

        fusionAssistantInfoVo.setAssistant(ListUtil.toList(fusionAssistant));
        // Side effect: any stored assistant whose code equals the requested id is deleted before
        // the canned profile is returned.
        assistantDao.deleteByAssistantCode(assistant.getAssistantId());
        return ResultBean.success(fusionAssistantInfoVo);
    }


    @PostMapping("/assistant/getVersion")
    public ResultBean getVersion(@RequestBody FusionAssistantInfoDto fusionAssistantInfoDto) {
        // Every requested assistant is reported at version 1.0, in request order.
        List<Map> assistants = fusionAssistantInfoDto.getAssistant().stream().map(s -> {
            Map map = new HashMap();
            map.put("assistantId", s.getAssistantId());
            map.put("version", "1.0" );
            return map;
        }).collect(Collectors.toList());
        return ResultBean.success(new JSONObject().fluentPut("assistant", assistants));
    }

    @GetMapping("/deleteCacheByPrefix")
    public ResultBean deleteCacheByPrefix(@RequestParam("key") String key) {
        // Matches every key that starts with key, using the Redis KEYS pattern key*; the matched
        // keys are logged after deletion.
        Set<String> keys = redisTemplate.keys(key + "*");
        // When no key matches, nothing is deleted or logged, but the same success reply is
        // returned.
        if (!CollectionUtils.isEmpty(keys)){
            redisTemplate.delete(keys);
            log.info("删除缓存成功,key:{}", keys);
        }
        return ResultBean.success("delete cache successfully");
    }


    @GetMapping("/refreshPubAssistantCache")
    public ResultBean refreshPublishFusionAssistantCache(@RequestParam("assistantId") String assistantId) {
        // A blank id refreshes every assistant returned by findVailableFusionAssistant; otherwise
        // only the given assistant is refreshed.
        if (StringUtils.isBlank(assistantId)) {
            List<FusionAssistant> fusionAssistantList = fusionAssistantMgDao.findVailableFusionAssistant();
            CollUtil.emptyIfNull(fusionAssistantList).forEach(assistant -> {
                String tmpAssistantId = assistant.getAssistantId();
                // Keys follow ANIA:PUBLISH:ASSISTANT:<id> and ANIA:ASSISTANT:SUB:<version><id>,
                // with the version joined to the id with no separator: version 1.0 and id a1 give
                // ANIA:ASSISTANT:SUB:1.0a1.
                String assistantKey = "ANIA:PUBLISH:ASSISTANT:" + tmpAssistantId;
                redisTemplate.opsForValue().set(assistantKey, JSONUtil.toJsonStr(assistant));
                assistant.getVersions().forEach(version -> {
                    // One sub record is looked up for each listed version and cached as JSON.
                    FusionAssistantSub fusionAssistantSub = fusionAssistantSubMgDao.findByAssistantIdAndVersion(tmpAssistantId, version);
                    String assistantSubKey = "ANIA:ASSISTANT:SUB:" + version + tmpAssistantId;
                    redisTemplate.opsForValue().set(assistantSubKey, JSONUtil.toJsonStr(fusionAssistantSub));
                });
            });
        } else {
            // The single-assistant path writes the same key layout as the bulk path above.
            FusionAssistant fusionAssistant = fusionAssistantMgDao.findByAssistantId(assistantId);
            String key = "ANIA:PUBLISH:ASSISTANT:" + assistantId;
            redisTemplate.opsForValue().set(key, JSONUtil.toJsonStr(fusionAssistant));
            fusionAssistant.getVersions().forEach(version -> {
                FusionAssistantSub fusionAssistantSub = fusionAssistantSubMgDao.findByAssistantIdAndVersion(assistantId, version);
                String assistantSubKey = "ANIA:ASSISTANT:SUB:" + version + assistantId;
                redisTemplate.opsForValue().set(assistantSubKey, JSONUtil.toJsonStr(fusionAssistantSub));
            });
        }
        return ResultBean.success();
    }

    @PostMapping("/install/uploadpkg")
    public ResultBean<String> uploadpkg(@RequestParam(value = "file") MultipartFile uploadFile) throws IOException {
        String originalFilename = uploadFile.getOriginalFilename();
        // The base name drops only the last extension: latest.tar.gz gives latest.tar, and
        // latest.zip gives latest. The original name is expected to contain a dot.
        String fileName = originalFilename.substring(0,originalFilename.lastIndexOf("."));
        //测试使用此id
        String directoryId = "463b3a7a-4bbd-4ab6-baa8-9803783f6788";
        // A base name of exactly latest selects the other fixed directory id.
        if (fileName.equals("latest")) {
            directoryId = "00000000-0000-0000-0000-000000000000";
        }
        // Returns the file id produced by DmcService.upload.
        String fileId = dmcService.upload(uploadFile,fileName,directoryId);
        return ResultBean.success(fileId);
    }

    @PostMapping("/install/coverpkg")
    public ResultBean<String> coverpkg(@RequestParam(value = "file") MultipartFile uploadFile,@RequestPart(value = "fileUpload") JSONObject fileUpload) throws IOException {
        // The target file id comes from the fileUpload JSON part; the file and id are passed to
        // DmcService.cover and its result is returned.
        String fileId = fileUpload.getString("fileId");
        String fileData = dmcService.cover(uploadFile,fileId);
        return ResultBean.success(fileData);
    }


    @PostMapping("/install/sharepkg")
    public ResultBean<String> sharepkg(@RequestBody JSONObject fileUpload) {
        // Shares the file with a null second argument and returns only the left element of the
        // resulting pair.
        Pair<String,Date> shareInfo = dmcService.shareFile(fileUpload.getString("fileId"),null);
        return ResultBean.success(shareInfo.getLeft());
    }


    @GetMapping("/fix/index")
    public ResultBean fixIndex(String conversationId,String agentId) {
        // Calls resetMaxIndex with the index of the conversation's last message; a conversation
        // without messages is left alone.
        if (StrUtil.isNotBlank(conversationId)) {
            ConversationMessage lastMessage = conversationMessageDao.getLastMessageByConversationId(conversationId);
            if (Objects.nonNull(lastMessage)) {
                conversationIndexService.resetMaxIndex(null, lastMessage.getIndex(), lastMessage.getConversationId());
            }
        }

        // Both parameters may be given; the agent path repeats the same reset for each of the
        // agent's conversations.
        if (StrUtil.isNotBlank(agentId)) {
            List<Conversation> conversationList = conversationDao.findByAgentId(agentId);
            if (CollUtil.isNotEmpty(conversationList)) {
                conversationList.forEach(conversation -> {
                    ConversationMessage lastMessage = conversationMessageDao.getLastMessageByConversationId(conversation.getConversationId());
                    if (Objects.nonNull(lastMessage)) {
                        conversationIndexService.resetMaxIndex(null,lastMessage.getIndex(), lastMessage.getConversationId());
                    }
                });

            }
        }

        return ResultBean.success();
    }
}
