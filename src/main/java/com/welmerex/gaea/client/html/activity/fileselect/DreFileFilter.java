/*
 * Accepts files for a listing: rejects null, names starting with a dot and zero-length entries,
 * then, when extensions are given, keeps only names ending in a dot plus one of them.
 */
package com.welmerex.gaea.client.html.activity.fileselect;

import java.io.File;
import java.io.FileFilter;

public class DreFileFilter implements FileFilter {

    //过滤文件类型 如apk，txt
    public String[] patte;

    public DreFileFilter(String[] pattern) {
        this.patte = pattern;
    }

    @Override
    public boolean accept(File pathname) {

        if((pathname == null) || (pathname.getName().startsWith(".")) ||(pathname.length() == 0)) {
            return false;
        }
        
        if(this.patte != null && this.patte.length != 0){
            if (isVisble(pathname)) {
                return true;
            } else {
                return false;
            }
        }else{
            return true;
        }
        
    }


    public Boolean isVisble(File file){
        for(int i=0;i<patte.length;i++){
            String pattern = file.getName();
            // Matching is case-sensitive: with {"apk"}, "a.apk" passes but "a.APK" and a bare
            // "apk" do not.
            if(pattern.endsWith("."+patte[i])){

                return true;
            }
        }
        return false;
    }
}
