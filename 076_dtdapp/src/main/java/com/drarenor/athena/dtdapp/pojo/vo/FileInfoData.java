/*
 * Wraps a list of FileInfo under the key data, matching a {"data":[...]} JSON body.
 */
package com.drarenor.athena.dtdapp.pojo.vo;

import com.drarenor.athena.dtdapp.pojo.entity.FileInfo;

import java.util.List;

import lombok.Data;

@Data
public class FileInfoData {
    private List<FileInfo> data;
}
