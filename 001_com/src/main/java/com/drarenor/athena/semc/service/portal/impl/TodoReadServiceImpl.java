package com.drarenor.athena.semc.service.portal.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.dto.portal.TodoReadReq;
import com.drarenor.athena.semc.entity.portal.TodoRead;
import com.drarenor.athena.semc.mapper.portal.TodoReadMapper;
import com.drarenor.athena.semc.service.portal.TodoReadService;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;
import com.drarenor.athena.semc.util.Utils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Read marks of to-dos (semc_todo_read), one per user, app and to-do.
 */
@Service
public class TodoReadServiceImpl extends ServiceImpl<TodoReadMapper, TodoRead> implements TodoReadService {

    @Override
    public ResponseEntity<?> toRead(TodoReadReq readReq) {
        TodoRead read = JSON.parseObject(JSON.toJSONString(readReq), TodoRead.class);
        if (read == null || StringUtils.isBlank(read.getAppId()) || StringUtils.isBlank(read.getToDoId())) {
            return ResponseEntityWrapperUtil.wrapperFail(400, "appId and toDoId are required");
        }
        String userId = Utils.getUserId();
        long exist = count(new LambdaQueryWrapper<TodoRead>().eq(TodoRead::getAppId, read.getAppId())
                .eq(TodoRead::getToDoId, read.getToDoId()).eq(TodoRead::getToDoUser, userId));
        // The insert happens only on the first call, and every later call finds the row and skips
        // it. The answer is true in both cases, so callers cannot tell a new mark from an existing
        // one.
        if (exist == 0) {
            read.setToDoUser(userId);
            save(read);
        }
        return ResponseEntityWrapperUtil.wrapperOk(true);
    }
}
