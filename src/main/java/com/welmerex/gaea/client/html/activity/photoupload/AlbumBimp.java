/*
 * Static state shared by the album picker screens: the selected items, the items shown in the
 * grid, and two counters that the grid adapter checks. revitionImageSize decodes a file scaled
 * down by a power of two. destroy recycles the cached bitmaps of these lists and empties them.
 * Because every field is static, the lists and counters outlive any single activity and must be
 * cleared explicitly.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumBimp {
	/**
	 * 已选中的图片
	 */
	public static List<ImageItem> selectbmp = new ArrayList<ImageItem>();
	/**
	 * 网格中显示的图片
	 */
	public static List<ImageItem> dataList = new ArrayList<ImageItem>();
	/**
	 * selectNums is a selection counter that the adapter keeps apart from selectbmp.size(). nums
	 * is the limit the adapter compares both values against.
	 */
	public static int selectNums = 0;
	public static int nums = 0;
	  
    /**
     * Decoding takes two passes. The bounds-only pass reads the size, and then the file is
     * reopened because the first stream was closed. Example: a 3000x2000 image fails at i=0 (3000)
     * and i=1 (1500), then passes at i=2 (750x500), giving inSampleSize 4.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {  
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(  
                new File(path)));  
        BitmapFactory.Options options = new BitmapFactory.Options();  
        options.inJustDecodeBounds = true;  
        BitmapFactory.decodeStream(in, null, options);  
        in.close();  
        int i = 0;   
        // 按2的幂缩小，直到宽高都不超过1000像素
        while (true) {  
            if ((options.outWidth >> i <= 1000) &&   
                    (options.outHeight >> i <= 1000)) {  
                in = new BufferedInputStream(  
                        new FileInputStream(new File(path)));  
                options.inSampleSize = (int) Math.pow(2.0D, i);  
                options.inJustDecodeBounds = false;  
                break;  
            }  
            i++;  
        }   
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        return bitmap;  
    } 
 
	/**
	 * Passing false keeps the selection and clears only the grid list. Every bitmap still cached
	 * in a cleared list is recycled first. Exceptions are printed and swallowed.
	 */
	public static void destroy(boolean canselectdestroy) {
		try {
			if (canselectdestroy) {
				if (selectbmp != null) {
					for (ImageItem temp : selectbmp) {
						if (temp != null && temp.imgCache != null) {
							Bitmap tmpBmp = temp.imgCache.get();
							if (tmpBmp != null && !tmpBmp.isRecycled()) {
								tmpBmp.recycle();
							}
						}
					}
				}
				selectbmp.clear();
			}
			
			if (dataList != null) {
				for (ImageItem temp : dataList) {
					if (temp != null && temp.imgCache != null) {
						Bitmap tmpBmp = temp.imgCache.get();
						if (tmpBmp != null && !tmpBmp.isRecycled()) {
							tmpBmp.recycle();
						}
					}
				}
			}
			dataList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
