/*
 * Plain holder for a file's full path, an image URL and a map entry.
 */
package com.renritor.asia.Models;

import java.util.Map;

public class ToDownloadItem {
    public String fileFullPath;//檔案完整路徑
    public String imgUrl;//圖片網址
    public Map.Entry<String, Boolean> entry;//本地端儲存的dictionay
}
