/*
 * Stand-in for the EasyPhotos album library (com.huantansheng.easyphotos), which no registry here serves:
 * the callback that receives the picked photos.
 */
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class SelectCallback {
    public abstract void onResult(ArrayList<Photo> photos, ArrayList<String> paths, boolean isOriginal);
}
