/*
 * Runs the publish of business data into the runtime area through a fixed sequence of hooks.
 * Subclasses supply the runtime delete and insert steps. The optional steps are inherited from
 * PublishExtendOperation and do nothing there by default. publishOne handles one record, including
 * compilation. publishAll handles a batch. For each record it stores progress and result in Mongo,
 * keyed by deploy number and application.
 */
package com.drarenor.athena.publish;

import com.drarenor.athena.dao.DeployDetailMongoDao;
import com.drarenor.athena.domain.DeployDetail.DetailContent;
import com.drarenor.athena.dto.BusinessDto;
import com.drarenor.athena.dto.DeployDataDto;
import com.drarenor.athena.publish.dto.PublishParam;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public abstract class Publish<T extends BusinessDto> extends PublishExtendOperation<T>{

    @Autowired
    private DeployDetailMongoDao deployDetailMongoDao;

    /**
     * 单个加载
     * 前處理
     * 編譯
     * 刪除原本運行區數據
     * 插入新的數據到運行區
     * 後處理
     * 無返回值
     * @param publishParam
     */
    public void publishOne(PublishParam publishParam) {
        // 從mongo 或者前端傳入的json字串，轉換成業務發佈的實體資料
        T publishData = findSinglePublishData(publishParam);
        // The values returned by preHandle and doCompile are not used. A hook's effect reaches
        // later steps only through changes to the object it was given.
        preHandle(publishData);
        doCompile(Arrays.asList(publishData));
        // 刪除運行層的業務數據
        deleteSingleRuntimeData(publishData);
        insertSingleRuntimeData(publishData);
        postHandle(publishData);
    }

    /**
     * 全部加载
     * 全量前處理
     * <pre>for(業務发布数据更析) </pre>
     *              储存发布详情
     *              前處理
     *              刪除原本運行區數據
     *              插入新的數據到運行區
     *              後處理
     *              更新發布詳情
     * 全量後處理
     * 無返回值
     * @param deployDataDto 发布数据
     */
    public void publishAll(DeployDataDto<T> deployDataDto) {

        // Declared outside the try so the catch block can mark the record being processed as
        // failed. It stays null if the failure happens in startPreHandle, before the loop starts,
        // so no detail is written then.
        DetailContent detailContent = null;
        try {
            // 发布資料
            List<T> allPublishData = deployDataDto.getPublishData();
            // 全量前處理
            startPreHandle(deployDataDto);
            for (T data : allPublishData) {
                // 儲存發布詳情:开始、結束時間
                Date start = new Date();
                // Subclasses may override getDeployDetailContent to fill in details for each
                // record.
                detailContent = getDeployDetailContent(data);
                detailContent.setTime(start);
                // 前處理
                preHandle(data);
                // 更新發布詳情
                updateDeployDetail(deployDataDto,detailContent);
                // 刪除運行層的業務數據
                deleteSingleRuntimeData(data);
                insertSingleRuntimeData(data);
                postHandle(data);
                Date end = new Date();
                // 更新發布詳情:结束時間、结束结果
                detailContent.setTime(end);
                detailContent.setResult("success");
                // Wall-clock duration; for example, a start of 1000 ms and an end of 1250 ms gives
                // 250.
                detailContent.setExecuteTimeMills(end.getTime()-start.getTime());
                updateDeployDetail(deployDataDto,detailContent);
            }
            // 全量後處理
            endPostHandle(deployDataDto);
        }catch (Exception e){
            log.error("publishAll exception:"+ e.getMessage(),e);
            if (detailContent != null) {
                detailContent.setResult("fail").setErrorStack(getStackTraceAsStrings(e)).setCause(e.toString());
                // 更新發布詳情:
                updateDeployDetail(deployDataDto,detailContent);
            }
            // Every exception, including unchecked ones, is rethrown wrapped in a
            // RuntimeException, so callers find the original as its cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * 出现异常,轉換失敗的堆棧 => String 数组(具體的錯誤堆棧:哪些行有問題)
     *
     * @param t Throwable
     * @return
     */
    protected static String[] getStackTraceAsStrings(Throwable t) {
        // Produces one string per frame in the original order. A throwable with no recorded frames
        // gives an empty array.
        final StackTraceElement[] elements = t.getStackTrace();
        final String[] stackStrings = new String[elements.length];

        for (int i = 0; i < elements.length; i++) {
            stackStrings[i] = elements[i].toString();
        }

        return stackStrings;
    }

    public DetailContent getDeployDetailContent(T data){
        return new DetailContent();
    }

    /**
     * deployNo 與 adpApplication 皆有值時才更新發布詳情
     * @param deployDataDto
     * @param detailContent
     */
    private void updateDeployDetail(DeployDataDto<T> deployDataDto, DetailContent detailContent) {
        // A null or empty deployNo or adpApplication skips persistence without any error, so
        // publishing still goes ahead without detail records.
        if(StringUtils.isEmpty(deployDataDto.getDeployNo()) ||
                StringUtils.isEmpty(deployDataDto.getAdpApplication())){
            return;
        }
        deployDetailMongoDao.updatePushContent(deployDataDto.getDeployNo(), deployDataDto.getAdpApplication(), detailContent);
    }


    //============= 以下方法由业务方实现 =====================
    /**
     * 刪除運行區所有業務數據
     */
    abstract void deleteRuntimeData(DeployDataDto<T> publishData);

    /**
     *  插入單條運行區數據
     */
    abstract void insertSingleRuntimeData(T data);

    /**
     *  刪除單條運行區數據
     *  刪除通常分為全刪 OR 單刪，如果筆資料只需要更新一筆，只要刪除那筆運行區數據即可。
     */
    abstract void deleteSingleRuntimeData(T data);
}
