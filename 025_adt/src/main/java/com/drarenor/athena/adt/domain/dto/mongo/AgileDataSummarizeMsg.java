/*
 * Maps one summary text to a document in the MongoDB collection agile_data_summarize_msg, tied to
 * a snapshot by its id.
 */
package com.drarenor.athena.adt.domain.dto.mongo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Document("agile_data_summarize_msg")
public class AgileDataSummarizeMsg implements Serializable {

	@Id
    private String id;//"id" 生成的总结信息id
    /**
     * Unlike AgileDataChartSnapshot.snapshotId, this field has no blank check.
     */
    private String snapshotId;//"snapshotId" 快照信息id
    private String summarizeMsg;//"summarizeMsg" 总结信息

}
