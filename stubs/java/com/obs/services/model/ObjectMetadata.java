// Stand-in for the Huawei OBS object metadata: the content type of an object.
package com.obs.services.model;

public class ObjectMetadata {

    private String contentType;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
