/*
 * Holds one token operation record in the tokenLog collection, keyed by objectId, with user,
 * tenant and token fields plus a separate uuid that TokenLogMongoDao uses for bulk removal.
 */
package com.drarenor.athena.domain.user;

import com.drarenor.athena.mongodb.MongoBaseDto;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "tokenLog")
@Data
public class TokenLog extends MongoBaseDto {

	@Id
    private String objectId;
	private String name;
	private String operateType;
	private String operateTime;
	private String token;
	private String branch;
	private String tenantName;
	private String ssoVerificationMsg;
	private String redisToken;
	private UserDO userDO;
	private String uuid;

	public TokenLog() {
	}
}
