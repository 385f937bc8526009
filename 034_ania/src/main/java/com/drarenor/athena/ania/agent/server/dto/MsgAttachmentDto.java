/*
 * Data holder for one message attachment: its type, file id, name, file type, size in a Long, and
 * URL.
 */
package com.drarenor.athena.ania.agent.server.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MsgAttachmentDto {

    private String type;

    private String fileId;

    private String fileName;

    private String fileType;

    private Long fileSize;

    private String url;
}
