/*
 * Stand-in for the EasyPhotos album library (com.huantansheng.easyphotos), which no registry here serves:
 * one picked picture.
 */
package com.huantansheng.easyphotos.models.album.entity;

public class Photo {
    public String filePath;

    public Photo(String filePath) {
        this.filePath = filePath;
    }
}
