/*
 * Describes where an offline map image sits: file name, center lat/lon, pixel width and height,
 * zoom level and the always-offline flag. getPicName turns the file name into a full path.
 */
package com.renritor.asia.Models;

import com.renritor.asia.global.Utility;

import java.io.Serializable;

public class OfflineMapInfo implements Serializable {
    public OfflineMapInfo() {
        this.pic_name = "";
        this.lat = 0;
        this.lon = 0;
        this.pic_w = 0;
        this.pic_h = 0;
        // Zoom 13 and flag 0 are the values Temple.OfflineMapInfoObj returns when its JSON is
        // empty or cannot be parsed.
        this.zoom_level = 13;
        this.always_offline_map = 0;
    }

    public String pic_name; //離線地圖圖片檔名
    public double lat; //GPS定位點中心x
    public double lon; //GPS定位點中心y
    public int pic_w; //離線地圖圖片寬
    public int pic_h; //離線地圖圖片高
    public int zoom_level; //縮放大小
    public Integer always_offline_map; //是否一直使用離線地圖

    public String getPicName(){
        String ret = "";
        try {
            ret = Utility.getShareFilesDir()+ "/" + this.pic_name;
        }catch (Exception e) {
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }
        return ret;
    }

}
