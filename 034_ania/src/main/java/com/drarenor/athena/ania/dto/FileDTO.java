/*
 * Holds a FileInfoDTO under the snake_case field name file_info.
 */
package com.drarenor.athena.ania.dto;

import lombok.Data;

@Data
public class FileDTO {
    /** 文件基本信息 */
    private FileInfoDTO file_info;

}
