/*
 * Holds one log entry: the called URL, the serialized input and the creation time.
 */
package com.drarenor.athena.atdm.log;

import lombok.Data;

import java.util.Date;

/**
 * 接口调用失败时记录的日志
 */
@Data
public class LogRecordDTO {

    private String url;

    private String inputValue;

    private Date createTime;
}
