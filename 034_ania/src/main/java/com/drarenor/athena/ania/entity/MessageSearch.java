/*
 * Search criteria for stored IM messages: sender and receiver accounts, assistant code, timestamp,
 * server message id, plus a title and keyword.
 */
package com.drarenor.athena.ania.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MessageSearch implements Serializable {

    //发送者IM账号id
    private String fromAccount;
    //接收者IM账号id
    private String toAccount;
    //智能助理编号
    private String assistantCode;
    //消息时间戳
    private Long msgTimestamp;
    //消息id,服务端id
    private String msgidServer;
    // 标题
    private String title;
    // 关键字
    private String keyword;
}
