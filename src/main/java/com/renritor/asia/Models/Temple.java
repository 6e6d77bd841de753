/*
 * Model for a site whose encoded fields are decoded on demand. gps_pos is split into a LatLng.
 * guide_points is parsed by fastjson into HotPoint objects, and offline_map_img_info into an
 * OfflineMapInfo. picture becomes a path under the shared files directory. Each accessor catches
 * its own errors and returns a default instead of throwing.
 */
package com.renritor.asia.Models;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.maps.model.LatLng;
import com.renritor.asia.global.Const;
import com.renritor.asia.global.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Temple implements Serializable {
    /**
     * Boxed fields start non-null so accessors can use them directly; cat starts at Const.CAT_ALL
     * and zoom_level at 14.
     */
    public Temple() {
        this.version = 1;
        this.radius = 0.0;
        this.distance = 0.0;
        this.gps_pos = "";
        this.time = 0;
        this.title = "";
        this.content = "";
        this.icon = "";
        this.price = 0.0;
        this.pricemaxdist = 0.0;
        this.picture = "";
        this.voice = "";
        this.zoom_level = 14;
        this.cat = Const.CAT_ALL;
        this.map_limit_area_rate = 2.0;
        this.auto_popup_distance = 0.01;
        this.offline_map_img_info = "";
        this.guide_points = "";
        this.lat = 0.0;
        this.lon = 0.0;
        this.point_img_name = "";
    }

    public Integer version;
    public Double radius; //景點半徑
    public Double distance; //距離
    public String gps_pos; //經緯度
    public Integer time;
    public String title; //標題
    public String content; //內容
    public String icon; //icon
    public Double price;
    public Double pricemaxdist;
    public String picture; //圖片檔名
    public String voice; //聲音
    public Integer zoom_level; //縮放大小
    public Integer cat; //分類
    public Double map_limit_area_rate; //放大到多大開始顯示離線地圖
    public Double auto_popup_distance; //自動提醒距離
    public String offline_map_img_info; //離線地圖資訊,解析成OfflineMapInfo結構
    public String guide_points; //解析成List<HotPoint>的json陣列
    public Double lat;
    public Double lon;
    public String point_img_name; //mark icon圖片檔名,就是要一直顯示在離線地圖上的圖示

    /**
     * Copies through an in-memory object stream; every field is a String or a boxed number, so all
     * of them are copied. Returns null on stream or class errors.
     */
    public Temple deepClone() {
        // deep clone
        Temple ret = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(this);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream in = new ObjectInputStream(bis);
            ret = (Temple) in.readObject();
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
        return ret;
    }

    public ArrayList<HotPoint> buildHotPoints(){
        ArrayList<HotPoint> ret = new ArrayList<>();
        try {
            //解析導覽點列表
            if (!guide_points.isEmpty()) {
                ret = new ArrayList<>(JSON.parseArray(this.guide_points, HotPoint.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }
        return ret;
    }

    public LatLng getGPSPos(){
        LatLng ret = new LatLng(0,0);
        try {
            // Expects "lat,lon": "25.03,121.56" gives LatLng(25.03, 121.56); a missing comma or a
            // non-number leaves LatLng(0,0).
            String[] xy = this.gps_pos.split(",");
            ret = new LatLng(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
        }catch (Exception e) {
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }
        return ret;
    }

    public String getPicPath(){
        String ret = "";
        try {
            // Example: picture "t.png" gives "<shared dir>/t.png"; the result is "" if the path
            // cannot be built.
            ret = Utility.getShareFilesDir()+ "/" + this.picture;
        }catch (Exception e) {
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }
        return ret;
    }

    public OfflineMapInfo OfflineMapInfoObj(){
        OfflineMapInfo ret =  null;
        try {
            // fastjson returns null for null or empty text, so that case and a parse error both
            // fall back to a default OfflineMapInfo, and the result is never null.
            ret = JSON.parseObject(this.offline_map_img_info, OfflineMapInfo.class);
            if (ret == null){
                ret = new OfflineMapInfo();
            }
        }catch (Exception e) {
            e.printStackTrace();
            Utility.Assert(e.getMessage());
            ret = new OfflineMapInfo();
        }
        return ret;
    }

}
