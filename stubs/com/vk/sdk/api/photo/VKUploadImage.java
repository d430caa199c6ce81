/*
 * Stand-in for the VK SDK's com.vk.sdk.api.photo.VKUploadImage: an image attached to a share.
 * Own code written from the caller (SdkShareByVKActivity). The share stand-in uploads nothing,
 * so the image is not kept.
 */
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {
    public VKUploadImage(Bitmap image, VKImageParameters parameters) {
    }
}
