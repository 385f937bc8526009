/*
 * Maps one document of the MongoDB collection manageBackgroundUser, holding only its id and a
 * name.
 */
package com.drarenor.athena.backendmanage.domain;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "manageBackgroundUser")
public class ManageBackgroundUser {

    @Id
    private String id;
    private String name;
}
