package cn.melvono.download.util;

import cn.melvono.kk.pk.resource.ImageCache;

/**
 * The images of the built-in pack, under the name the screens use: ImageCache's API.
 */
public class ImageLoader extends ImageCache {
}
