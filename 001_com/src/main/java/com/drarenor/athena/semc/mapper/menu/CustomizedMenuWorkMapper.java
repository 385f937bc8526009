package com.drarenor.athena.semc.mapper.menu;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.menu.CustomizedMenuWork;

/**
 * @description: 自定义菜单工作dao层接口
 */
public interface CustomizedMenuWorkMapper extends BaseMapper<CustomizedMenuWork> {

}
