/*
 * Template that moves publishable data between a design-time copy and a runtime copy, with storage
 * supplied by subclasses through six abstract get, insert, save and delete hooks. publish replaces
 * any runtime copy with the design-time object marked online and stamped with a publish time.
 * takeDown and launch then flip both copies between offline and online, and they require that
 * publish time.
 */
package com.drarenor.athena.service;

import com.drarenor.athena.mongodb.domain.PublishAble;
import com.drarenor.athena.utils.user.UserHelper;

import java.util.Date;

import org.springframework.util.Assert;

/**
 * 同步运行时的抽象方法
 * @param <T> 可发布的数据类型
 */
public abstract class SyncRuntime<T extends PublishAble> {

    /**
     * 发布操作——从设计时到运行时
     *
     * @param id 泛型数据的ID
     * @return 设计态数据
     */
    public T publish(String id, T designerTimeData) {
        // Spring's Assert throws IllegalArgumentException here, so nothing is deleted or written
        // when the one-argument publish finds no design-time record.
        Assert.notNull(designerTimeData,"未查询到对应的发布数据");
        //删除原有运行态数据
        T runTimeData = getRunTimeData(id);
        // The old runtime copy is deleted first so the later insert adds a new copy rather than a
        // duplicate; the id argument, not designerTimeData, selects what gets deleted.
        if (runTimeData != null) {
            deleteRuntimeData(id);
        }
        // Status and publish time are set before both writes, so both stores receive the same
        // values; takeDown and launch later check this publish time.
        designerTimeData.setStatus("online");
        designerTimeData.setPublishTime(new Date());
        UserHelper.fillEditInfo(designerTimeData);
        insertRunTimeData(designerTimeData);
        // The same object is inserted as runtime data and then saved as design-time data.
        saveDesignerTimeData(designerTimeData);
        return designerTimeData;
    }

    /**
     * 发布操作——从设计时到运行时
     * @param id 泛型数据的ID
     * @return 设计态数据
     */
    public T publish(String id){
        T designerTimeData = getDesignerTimeData(id);
        return publish(id,designerTimeData);
    }

    /**
     * 下架操作——将设计时与运行时数据置为下架状态
     */
    public T takeDown(String id) {
        //更新设计态
        T designerTimeData = getDesignerTimeData(id);
        Assert.notNull(designerTimeData,"未查询到对应的数据");
        // A record that was never published has a null publish time and is rejected.
        Assert.notNull(designerTimeData.getPublishTime(),"未发布无法下架");

        //更新运行态
        T runTimeData = getRunTimeData(id);
        // A missing runtime copy is tolerated; only the design-time status changes then.
        if (runTimeData != null) {
            runTimeData.setStatus("offline");
            UserHelper.fillEditInfo(runTimeData);
            saveRunTimeData(runTimeData);
        } 
        designerTimeData.setStatus("offline");
        UserHelper.fillEditInfo(designerTimeData);
        saveDesignerTimeData(designerTimeData);

        return designerTimeData;
    }


    /**
     * 上架运行时
     */
    public T launch(String id) {
        //更新设计态
        T designerTimeData = getDesignerTimeData(id);
        Assert.notNull(designerTimeData, "未查询到对应的数据");
        Assert.notNull(designerTimeData.getPublishTime(), "未发布无法上架");

        //更新运行态
        T runTimeData = getRunTimeData(id);
        // Unlike publish, a missing runtime copy is not recreated here.
        if (runTimeData != null) {
            runTimeData.setStatus("online");
            UserHelper.fillEditInfo(runTimeData);
            saveRunTimeData(runTimeData);
        }
        designerTimeData.setStatus("online");
        UserHelper.fillEditInfo(designerTimeData);
        saveDesignerTimeData(designerTimeData);
        return designerTimeData;
    }

    /**
     * 保存设计时数据——抽象方法，由子类实现。
     *
     * @param data 设计时数据
     */
    protected abstract void saveDesignerTimeData(T data);

    /**
     * 新增运行时数据 - 抽象方法，由子类实现。
     *
     * @param data 运行时数据
     */
    protected abstract void insertRunTimeData(T data);


    /**
     * 保存运行时数据——抽象方法，由子类实现。
     *
     * @param data 运行时数据
     */
    protected abstract void saveRunTimeData(T data);

    /**
     * 获取设计时数据——抽象方法，由子类实现。
     *
     * @param id ID
     * @return 设计时数据
     */
    protected abstract T getDesignerTimeData(String id);

    /**
     * 获取运行时数据——抽象方法，由子类实现。
     *
     * @param id ID
     * @return 运行时数据
     */
    protected abstract T getRunTimeData(String id);

    /**
     * 删除运行时数据——抽象方法，由子类实现。
     *
     * @param id ID
     */
    protected abstract void deleteRuntimeData(String id);

}
