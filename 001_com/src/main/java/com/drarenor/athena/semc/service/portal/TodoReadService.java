package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.portal.TodoReadReq;
import com.drarenor.athena.semc.entity.portal.TodoRead;

import org.springframework.http.ResponseEntity;

public interface TodoReadService extends IService<TodoRead> {


    ResponseEntity<?> toRead(TodoReadReq readReq);
}
