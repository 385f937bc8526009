package com.drarenor.athena.framework.rw.dto;

/**
 * 读写数据源类型
 */
public class ReadWriterDto {
}
