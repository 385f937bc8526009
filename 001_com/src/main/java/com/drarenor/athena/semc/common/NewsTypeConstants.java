/*
 * Fixes the category level numbers, a cap on custom categories, the id and default flag of the
 * built-in "其他" category, and string result codes from "1000" to "1013" for news category checks.
 * The result codes are Strings, so callers compare them as text.
 */
package com.drarenor.athena.semc.common;

public interface NewsTypeConstants {
  // 一级分类的parentId是0
  Long NEWS_TYPE_FIRST_LEVEL_PARENT_ID = 0L;
  Integer NEWS_TYPE_FIRST_LEVEL = 1;
  Integer NEWS_TYPE_SECOND_LEVEL = 2;
  // 最大自定义新闻分类数
  Integer MAX_NEWS_TYPE_COUNT = 30;
  // 初始“其他”一级分类的id
  Long NEWS_TYPE_OTHER_ID = 4L;
  // “其他”分类的isDefault为1
  Integer NEWS_TYPE_DEFAULT_FLAG = 1;
  // “其他”分类名称为"其他"
  String OTHER_NEWS_TYPE_NAME = "其他";

  /**
   * These codes are Strings, so checks must use equals; the string "1000" does not match the
   * number 1000.
   */
  String NEWS_TYPE_VALID_SUCCESS = "1000";
  String CURRENT_NOT_EXIST = "1001";
  String CONTAINS_CHILD = "1002";
  String FIRST_MAX_COUNT = "1003";
  String PARENT_NOT_EXIST = "1004";
  String PARENT_CONTAINS_NEWS = "1005";
  String SECOND_MAX_COUNT = "1006";

  // 一级分类下有新闻
  String CURRENT_CONTAINS_NEWS = "1007";
  // 二级类别新闻达到上限
  String CURRENT_CHILD_MAX_COUNT = "1008";

  // 单个类别无权限操作
  String CURRENT_SINGLE_WITHOUT_PERMISSION = "1009";
  // 批量删除有类别无权限操作
  String CURRENT_BATCH_WITHOUT_PERMISSION = "1010";

  // 二级类别改变为一级类别，子分类数量到达上限
  String CHANGE_TO_FIRST = "1011";

  // 选中的二级类别的父类别无权限
  String CURRENT_WITHOUT_PERMISSION = "1012";

  // 一级类别下有子分类
  String FIRST_CONTAINS_SECOND = "1013";


}
