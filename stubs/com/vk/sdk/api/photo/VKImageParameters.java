/*
 * Stand-in for the VK SDK's com.vk.sdk.api.photo.VKImageParameters. Own code written from the
 * caller (SdkShareByVKActivity).
 */
package com.vk.sdk.api.photo;

public class VKImageParameters {
    private VKImageParameters() {
    }

    public static VKImageParameters pngImage() {
        return new VKImageParameters();
    }
}
