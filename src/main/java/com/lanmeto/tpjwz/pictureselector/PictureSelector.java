/*
 * Adapts a picture-selector style API onto PhotoActivity, passing settings and results through
 * PhotoActivity's static fields rather than the Intent.
 */
package com.lanmeto.tpjwz.pictureselector;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.lanmeto.tpjwz.pictureselector.entity.LocalMedia;
import com.lanmeto.tpjwz.publics.PhotoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧的选图入口，交给应用的相册PhotoActivity
 */
public class PictureSelector {
    public static void startMyPictureSelector(Activity activity, int pictureType, boolean isCamera, boolean isCrop, int requestCode) {
        // Settings travel through static fields, and only one photo is allowed.
        PhotoActivity.COUNT = 1;
        PhotoActivity.PictureType = pictureType;
        activity.startActivityForResult(new Intent(activity, PhotoActivity.class), requestCode);
    }

    /**
     * 选出的图片，没有选时为null
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (PhotoActivity.resultPhotos == null) {
            return null;
        }
        List<LocalMedia> medias = new ArrayList<>();
        // The result comes from the static list, not from data; an empty list gives an empty
        // result, and each Photo's filePath becomes one LocalMedia.
        for (Photo photo : PhotoActivity.resultPhotos) {
            medias.add(new LocalMedia(photo.filePath));
        }
        return medias;
    }
}
