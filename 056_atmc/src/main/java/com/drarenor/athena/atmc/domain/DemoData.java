package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * DemoData
 */
@Data
@TableName("demo_data")
public class DemoData {

}
