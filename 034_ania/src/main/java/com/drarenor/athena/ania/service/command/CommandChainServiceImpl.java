/*
 * Manages per-user command chains, which are named lists of commands tied to one or more
 * assistants and stored through CommandChainDao. Reads return view objects, and paged queries
 * attach assistant names and icons resolved through FusionAssistantService. Adds run under a
 * per-user Redis lock and check, for each assistant, that it exists, the per-assistant chain count
 * and the name. Updates check ownership and the name, then change only the name and commands; name
 * clashes count only among status 1 chains of the same tenant and user that share an assistant.
 */
package com.drarenor.athena.ania.service.command;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.configuration.RedisLock;
import com.drarenor.athena.ania.dto.command.CommandChainDto;
import com.drarenor.athena.ania.dto.command.CommandChainPageVo;
import com.drarenor.athena.ania.dto.command.CommandChainQueryDto;
import com.drarenor.athena.ania.dto.command.CommandChainVo;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantInfoDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.mongo.domain.CommandChain;
import com.drarenor.athena.ania.mongo.repository.CommandChainDao;
import com.drarenor.athena.ania.service.assistant.FusionAssistantService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class CommandChainServiceImpl implements CommandChainService {

    /**
     * The full lock key appends "ANIA_" and then tenantId and userId joined without a separator.
     */
    private static final String LOCK_KEY = "ANIA:COMMAND:CHAIN:";

    /**
     * Lock expiry in milliseconds passed to tryLock, so a lock left by a crashed add frees itself
     * after five seconds.
     */
    private static final long COMMAND_CHAIN_LOCK = 5_000;
    @Resource
    private CommandChainDao commandChainDao;

    @Resource
    private FusionAssistantService fusionAssistantService;

    @Resource
    private RedisLock redisLock;

    @Override
    public List<CommandChainVo> queryAssistantCommandChain(AuthoredUser user, String assistantId) {
        // The DAO is queried by user and tenant as well as assistant; a null or empty result
        // becomes an empty list, never null.
        List<CommandChain> commandChains = commandChainDao.queryAssistantCommandChain(user.getUserId(), user.getTenantId(), assistantId);
        if (CollectionUtils.isNotEmpty(commandChains)) {
            return commandChains.stream().map(CommandChainVo::convert).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public CommandChainPageVo queryCommandChain(AuthoredUser user, CommandChainQueryDto query) {
        CommandChainPageVo commandChainPageVo = new CommandChainPageVo();
        // One extra row is requested to detect a further page: with pageSize 10 the DAO is asked
        // for 11, and if 11 return, the last (index 10) is dropped and hasMore is set. The
        // increment is written into the passed query object.
        query.setPageSize(query.getPageSize() + 1);
        List<CommandChain> commandChains = commandChainDao.queryCommandChain(user.getUserId(), user.getTenantId(), query);
        List<CommandChainVo> commandChainVos = Collections.emptyList();
        if (CollectionUtils.isNotEmpty(commandChains)) {
            // A result shorter than the enlarged page size leaves hasMore at its default.
            if (commandChains.size() == query.getPageSize()) {
                commandChains.remove(query.getPageSize() - 1);
                commandChainPageVo.setHasMore(true);
            }
            //query assistantInfo
            Set<String> assistants = new HashSet<>();
            // Ids go into a set so an assistant shared by several chains on the page is looked up
            // only once.
            for (CommandChain commandChain : commandChains) {
                assistants.addAll(commandChain.getAssistants());
            }
            // Lookups pass Boolean.FALSE as the last argument; assistants that resolve to null are
            // filtered out and so are absent from the map.
            Map<String, FusionAssistantVo> fusionAssistantMap = assistants.stream()
                    .map(assistantId -> fusionAssistantService.assistantBaseInfo(new FusionAssistantInfoDto(null, assistantId, null,Boolean.FALSE), user))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toMap(assistant -> assistant.getAssistantId(), Function.identity()));

            commandChainVos = commandChains.stream().map(item -> {
                CommandChainVo commandChainVo = CommandChainVo.convert(item);
                // One entry per assistant id, in the chain's own order; an id with no resolved
                // info becomes a null element, so the list stays as long as the assistants list.
                commandChainVo.setAssistantInfo(commandChainVo.getAssistants().stream().map(id -> {
                    FusionAssistantVo fusionAssistantVo = fusionAssistantMap.get(id);
                    Map<String, Object> info = null;
                    if(Objects.nonNull(fusionAssistantVo)){
                        info = new HashMap<>();
                        info.put("assistantId", id);
                        info.put("assistantName", fusionAssistantVo.getAssistantName());
                        info.put("iconUrl", fusionAssistantVo.getIconUrl());
                    }
                    return info;
                }).collect(Collectors.toList()));
                return commandChainVo;
            }).collect(Collectors.toList());

        }
        // When no chains come back, commands is an empty list and hasMore keeps its default.
        commandChainPageVo.setCommands(commandChainVos);
        return commandChainPageVo;
    }

    @Override
    public ResultBean<CommandChainVo> addCommandChain(AuthoredUser user, CommandChainDto commandChain) {
        //check param
        ResultBean<?> check = commandChain.check();
        if (!check.succeeded()) {
            return ResultBean.fail(check.getErrorMessage());
        }
        //去掉重复的assistants：id不变
        commandChain.setAssistants(commandChain.getAssistants().stream().distinct().collect(Collectors.toList()));
        String tryLock = null;
        //user lock
        String key = LOCK_KEY + "ANIA_" + user.getTenantId() + user.getUserId();
        try {
            // tryLock returns a token or null; null means another add by the same user holds the
            // lock, so the caller is asked to retry rather than wait.
            tryLock = redisLock.tryLock(key, COMMAND_CHAIN_LOCK);
            if (Objects.isNull(tryLock)) {
                return ResultBean.fail("正在处理中，请稍后重试");
            }

            // Every assistant must pass all checks; the first failure returns at once, and the
            // finally block still releases the lock.
            for (String assistantId : commandChain.getAssistants()) {
                //checkAssistant
                FusionAssistantInfoDto param = FusionAssistantInfoDto.builder().assistantId(assistantId).auth(false).build();
                FusionAssistantVo fusionAssistantVo = fusionAssistantService.assistantBaseInfo(param, user);
                if (Objects.isNull(fusionAssistantVo)) {
                    return ResultBean.fail(assistantId + " Is NOT Exist");
                }
                // This criteria object is extended in place with the name condition below, so the
                // name count reuses the same tenant, user, status 1 and assistant filters.
                Criteria baseQuery = Criteria.where("tenantId").is(user.getTenantId())
                        .and("userId").is(user.getUserId())
                        .and("status").is(1)
                        .and("assistants").in(assistantId);
                //check loop size
                long count = commandChainDao.count(new Query(baseQuery));
                if (count > 50L) { //移除的不算
                    return ResultBean.fail("助理指令链数量超过最多50限制");
                }

                //check name
                baseQuery.and("name").is(commandChain.getName());
                long nameCount = commandChainDao.count(new Query(baseQuery));
                // Any existing active chain with the same name rejects the new chain.
                if (nameCount > 0) { //移除的不算
                    return ResultBean.fail(" name Exist");
                }
            }

            // New chains are saved with status 1, so they count at once toward later limit and
            // name checks.
            CommandChain addCommandChain = CommandChain.builder().userId(user.getUserId())
                    .tenantId(user.getTenantId())
                    .name(commandChain.getName())
                    .status(1)
                    .assistants(commandChain.getAssistants())
                    .commands(commandChain.getCommands())
                    .createTime(System.currentTimeMillis())
                    .updateTime(System.currentTimeMillis())
                    .build();
            commandChainDao.save(addCommandChain);
            return ResultBean.successful(CommandChainVo.convert(addCommandChain));
        } finally {
            // The token from tryLock is passed to unlock, and only when the lock was actually
            // acquired.
            if (Objects.nonNull(tryLock)) redisLock.unlock(key, tryLock);
        }
    }

    @Override
    public ResultBean<CommandChainVo> updateCommandChain(AuthoredUser user, CommandChainDto updateCommandChain) {
        ResultBean<?> check = updateCommandChain.check();
        if (!check.succeeded()) {
            return ResultBean.fail(check.getErrorMessage());
        }
        // A missing chain and one owned by another user or tenant get the same not-exist reply.
        CommandChain commandChain = commandChainDao.findById(updateCommandChain.getId());
        if (Objects.isNull(commandChain)
                || !Objects.equals(commandChain.getUserId(), user.getUserId())
                || !Objects.equals(commandChain.getTenantId(), user.getTenantId())) {
            return ResultBean.fail(updateCommandChain.getId() + " Is NOT Exist");
        }
        //check name
        for (String assistantId : commandChain.getAssistants()) {
            // The loop runs over the stored chain's assistants, since an update cannot change
            // them.
            Criteria baseQuery = Criteria.where("tenantId").is(user.getTenantId())
                    .and("userId").is(user.getUserId())
                    .and("status").is(1)
                    .and("assistants").in(assistantId);
            baseQuery.and("name").is(updateCommandChain.getName());
            long nameCount = commandChainDao.count(new Query(baseQuery));
            // If the name is unchanged, the chain matches its own query, so one hit is allowed.
            // Renaming "A" to "B" allows none, and any status 1 chain named "B" that shares an
            // assistant rejects the rename.
            long allowed = Objects.equals(commandChain.getName(), updateCommandChain.getName()) ? 1L : 0L;
            if (nameCount > allowed) { //移除的不算
                return ResultBean.fail("name Exist");
            }
        }
        //update name ,commands
        commandChain.setName(updateCommandChain.getName());
        commandChain.setCommands(updateCommandChain.getCommands());
        // Only name and commands change here; assistants, status, createTime and updateTime keep
        // their stored values.
        commandChainDao.save(commandChain);

        return ResultBean.successful(CommandChainVo.convert(commandChain));
    }

    @Override
    public boolean deleteCommandChain(AuthoredUser user, String id) {
        // Deletion is scoped by user and tenant as well as id; the returned boolean is exactly
        // what the DAO reports.
        return commandChainDao.deleteCommandChain(user.getUserId(), user.getTenantId(), id);
    }
}
