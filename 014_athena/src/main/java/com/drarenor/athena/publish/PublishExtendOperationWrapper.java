package com.drarenor.athena.publish;

import com.drarenor.athena.dto.BusinessDto;

/**
 * 适用于在Publish接口之外的扩展
 *  作为继承属性的子类存在可以时候
 *  比如:业务数据样本、预览图之类的扩展,但是独立于Publish子类之外的属性
 *  不能干涉到Publisher主要发布流程属性
 *  重写com.drarenor.athena.publish.PublishExtendOperation方法
 *
 */
public abstract class PublishExtendOperationWrapper<T extends BusinessDto> extends PublishExtendOperation<T>{

}
