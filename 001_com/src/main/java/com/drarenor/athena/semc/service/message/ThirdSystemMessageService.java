/*
 * Declares the third-party message service: registering external applications as
 * ThirdMessageConfig records, receiving their messages, and letting a caller list, count and mark
 * messages read. IService is typed on ThirdMessageConfig here, so the generic CRUD it adds works
 * on application configs, not on messages.
 */
package com.drarenor.athena.semc.service.message;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.message.DeleteMessageConfigReq;
import com.drarenor.athena.semc.dto.message.QueryThirdMessageConfigReq;
import com.drarenor.athena.semc.dto.message.QueryThirdMessageListReq;
import com.drarenor.athena.semc.dto.message.ReadThirdMessageReq;
import com.drarenor.athena.semc.dto.message.ReceiveThirdMessageReq;
import com.drarenor.athena.semc.dto.message.SaveThirdMessageConfigReq;
import com.drarenor.athena.semc.entity.message.ThirdMessageConfig;
import com.drarenor.athena.semc.entity.message.ThirdMessageInfo;

import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * <p>
 * 第三方系统应用配置表 服务类
 * </p>
 *
 */
public interface ThirdSystemMessageService extends IService<ThirdMessageConfig>{

    List<ThirdMessageConfig> queryConfigByAppCode(String sid, String flagId);

    PageInfoResp<ThirdMessageConfig> queryMessageConfigPage(QueryThirdMessageConfigReq req);

    /**
     * Takes the same request type as saveApplication, so the existence check can be run on a
     * request before it is saved.
     */
    boolean validMessageConfigExist(SaveThirdMessageConfigReq req);

    ThirdMessageConfig saveApplication(SaveThirdMessageConfigReq req);

    void receiveMessage(ReceiveThirdMessageReq req);

    /**
     * Takes no arguments, so no parameter says whose unread messages are counted.
     */
    Integer queryUnreadCount();

    PageInfoResp<ThirdMessageInfo> queryMessageListPage(QueryThirdMessageListReq req);

    /**
     * Marks messages read from a ReadThirdMessageReq, while readAllMessage below takes no request
     * at all.
     */
    void readMessage(ReadThirdMessageReq req);

    void deleteBatchApp(DeleteMessageConfigReq req);

    /**
     * This and readAllMessage return Spring ResponseEntity objects directly, unlike the other
     * methods here, which return plain values or nothing.
     */
    ResponseEntity<?> syncMessageData();

    ResponseEntity<BaseResultDTO<Integer>> readAllMessage();
}
