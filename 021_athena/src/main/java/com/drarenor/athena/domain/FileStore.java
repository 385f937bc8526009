/*
 * Maps one document of the MongoDB fileStore collection, keeping a file's raw bytes inside the
 * document with its name, type, MD5 text and creator and editor fields.
 */
package com.drarenor.athena.domain;

import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection="fileStore" )
@Data
public class FileStore {
    @Id
    private String objId;
    private String fileId;
    private String fileName; //文件名
    private String fileType;
    private Integer dataSheet;
    private String md5;
    private byte[] content;
    /**
     * New instances start with order 0 instead of null.
     */
    private Integer order=0;


    private String createBy;    //創建者名字
    private Date createDate;    //創建日期

    private String editBy;    //修改者名字
    private Date editDate;    //修改日期

}
