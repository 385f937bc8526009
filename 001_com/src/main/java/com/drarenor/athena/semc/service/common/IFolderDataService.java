/*
 * Declares a single operation that deletes folder data and reports the outcome as a Boolean.
 */
package com.drarenor.athena.semc.service.common;

/**
 * 删除文件夹下的数据
 */
public interface IFolderDataService {

    Boolean delFolderData();
}
