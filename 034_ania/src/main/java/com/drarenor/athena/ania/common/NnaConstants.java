/*
 * Holds the request paths of a remote command-set service as constants, one each for listing,
 * using, creating and deleting sets.
 */
package com.drarenor.athena.ania.common;

public interface NnaConstants {

    /** 列表 */
    String COMMAND_LIST = "/restful/standard/nna/isv/v1/commands/sets/list";

    /** 使用 */
    String COMMAND_USE = "/restful/standard/nna/isv/v1/commands/sets/use";

    /** 创建 */
    String COMMAND_CREATE = "/restful/standard/nna/isv/v1/commands/sets/create";

    /** 删除 */
    String COMMAND_DELETE = "/restful/standard/nna/isv/v1/commands/sets/delete";
}
