// Stand-in for the VK SDK: VKPhotoArray, photos already uploaded to VK (the stand-in uploads none).
package com.vk.sdk.api.model;

public class VKPhotoArray {
}
