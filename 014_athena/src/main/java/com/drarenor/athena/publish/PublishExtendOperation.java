package com.drarenor.athena.publish;

import com.drarenor.athena.dto.BusinessDto;
import com.drarenor.athena.dto.DeployDataDto;
import com.drarenor.athena.publish.dto.PublishParam;

import java.util.List;

/**
 * 可扩展的操作
 * 1.编译,如果编译数据会变化,不属于重复操作且为全量操作
 * 2.前处理,
 * 3.后处理
 * 4.公用操作
 */
public abstract class PublishExtendOperation<T extends BusinessDto> {

    /**
     * 扩展编译,仅仅在需要时候编译,返回值为编译后的发布数据
     * return List<T>
     */
    public List<T> doCompile(List<T> data) {
        // The default does nothing and returns null; callers must not rely on a non-null result.
        return null;
    }

    /**
     * 前处理，返回值为前处理之后的业务发布数据
     * @param publishData 業務發佈資料
     * @return T 單筆業務處理完的發佈資料
     */
    public T preHandle(T publishData) {
       // The default returns null rather than the input, so callers that chain the result would
       // lose the data.
       return null;
    }

    /**
     * 后处理，返回值为后处理之后的业务发布数据
     * @param publishData 業務發佈資料
     * @return T 單筆業務處理完的發佈資料
     */
    public T postHandle(T publishData) {
        return null;
    }

    /**
     * 發佈所有資料前，執行的動作
     * @param publishDataDto 業務發佈資料
     */
    public void startPreHandle(DeployDataDto<T> publishDataDto) {
    }

    /**
     * 發佈所有資料後，執行的動作
     * @param publishDataDto 業務發佈資料
     */
    public void endPostHandle(DeployDataDto<T> publishDataDto) {
    }
    /**
     * 把jsonStr 轉成實體類 publishData資料
     * @return List<T> 業務發佈資料
     */
    public List<T> jsonStrToObject(String publishDataJsonStr) {
        // Defaults return null, not an empty list; a caller iterating the result without a check
        // would fail.
        return null;
    }

    /**
     * 根据传入参数,封装对应的业务发布模型数据
     *  当此接口有发布自定义逻辑时候,才需要继承此接口实现
     * @param publishParam 发布参数
     */
    public List<T> findAllPublishData(PublishParam publishParam) {
        return null;
    }

    /**
     * 根据传入参数,封装对应的单条业务发布模型数据
     *  当此接口有发布自定义逻辑时候,才需要继承此接口实现
     * @param publishParam 发布参数
     */
    public T findSinglePublishData(PublishParam publishParam) {
        // With the default, publishOne passes null into every later step.
        return null;
    }


}
