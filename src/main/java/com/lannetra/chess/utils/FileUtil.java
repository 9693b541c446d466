/*
 * Turns a crop result Uri into its file path by handing it to PhotoUtils.getPath.
 */
package com.lannetra.chess.utils;

import android.app.Activity;
import android.net.Uri;

public class FileUtil {

    /**
     * 裁剪结果 Uri 对应的文件路径
     */
    public static String getRealPath(Uri uri, Activity activity) {
        return PhotoUtils.getPath(activity, uri);
    }
}
