/*
 * Holds the app's shared constants: directory names and relative paths under "stopasia", asset
 * language folder names, content and media server base URLs, map URI prefixes and the initial map
 * view, category and update-state codes, status image names, chat defaults, content tags and HTTP
 * method names. Most fields are final. The server URLs, the language folder and the HTTP verbs are
 * plain statics, so any code can reassign them at runtime. ServerUrl and AssetsLanguageFolderName
 * hold the current selections that other code shares.
 */
package com.renritor.asia.global;

/**
 * 
 * @desc This class used to store app all const data
 */
public class Const {

	public static final String ROOT_DIR_NAME = "stopasia";

	// sync 資料夾名與子路徑 (stopasia/sync)
	public static final String SYNC_DIR_NAME = "sync";
	/**
	 * Built from ROOT_DIR_NAME plus a literal "/sync", giving "stopasia/sync". Renaming
	 * SYNC_DIR_NAME does not change this path.
	 */
	public static final String SYNC_DIR_SUBPATH = ROOT_DIR_NAME + "/sync";

	// 語言資料夾名稱與語言標籤
	public static final String ASSETS_LANG_NAME_DEFAULT = "default";
	public static final String ASSETS_LANG_NAME_CN = "zh_CN";
	public static final String LANG_TAG_TW = "zh_TW";
	public static final String LANG_TAG_ZH_CN = "zh_CN";
	/**
	 * Mutable current choice of assets language folder. It starts as "default" and may be switched
	 * to a tag such as "zh_CN".
	 */
	public static String AssetsLanguageFolderName = ASSETS_LANG_NAME_DEFAULT;

	// assets 內容資料夾名
	public static final String ASSET_CONTENTS_ROOT_NAME = "contents";
	public static final String ASSET_CONTENT_IMAGES_NAME = "content_images";

	// 中國與台灣 server url, 預設使用台灣 url
	public static String CONST_SERVER_URL_CHS = "https://app.tourguide.example/Content/CHS";
	public static String CONST_SERVER_URL_CHT_DEFAULT = "https://app.tourguide.example/Content/CHT";
	public static String SERVER_URL_CHS = "https://app.tourguide.example/Content/CHS";
	public static String SERVER_URL_CHT_DEFAULT = "https://app.tourguide.example/Content/CHT";
	/**
	 * Copies SERVER_URL_CHT_DEFAULT once, when the class initialises. Later reassigning that field
	 * leaves ServerUrl unchanged unless ServerUrl is set as well.
	 */
	public static String ServerUrl = SERVER_URL_CHT_DEFAULT;

	// 聲音與圖片 server
	public static final String SERVER_URL_VOICE = "https://appvoice.tourguide.example";
	public static final String SERVER_URL_PIC = "https://app.tourguide.example/Content";
	public static final String VersionFileURL = "";

	// 內容檔案在 server 與在 file system 相對路徑
	public static final String DEFUALT_XML_FILE_NAME = "data.xml";
	public static final String CAM_DIR_NAME = "pictures"; // 拍圖照路徑名
	public static final String SHARE_FILES_DIR_NAME = "share_files"; // Share 檔案資料夾名
	/**
	 * Resolves to "stopasia/pictures"; the contents path below resolves to "stopasia/contents".
	 */
	public static final String CAM_DIR_SUBPATH = ROOT_DIR_NAME + "/" + CAM_DIR_NAME; // 手機圖片路徑名 stopasia/pictures
	public static final String IMG_DIR_NAME = "images"; // 圖片路徑名
	public static final String VOICES_DIR_NAME = "voices";// 聲音路徑名
	public static final String CONTENTS_DIR_SUBPATH = ROOT_DIR_NAME + "/contents"; // stopasia/contents 資料夾

	// data.xml 內容
	public static final String CONTENT_DIR_NAME = "content"; // 內容檔案用最後一個目錄名
	/**
	 * Marks where the media folder path is substituted in data.xml content references.
	 */
	public static final String CONTENT_BASE_URL_TAG = "@root@"; // 圖片或影音標籤@路徑資料夾

	/****************************** 程式部份 *****************************/
	// 分類
	public static final Integer CAT_ALL = -1;
	public static final Integer CAT_HISTORICAL = 0;
	public static final Integer CAT_FUNC = 1;

	// 更新狀態
	public static final Integer UPDATE_STATE_DONE = 0;
	public static final Integer UPDATE_STATE_DOING = 1;
	public static final Integer UPDATE_STATE_UNDO = 2;

	/***************************** google map **************************/
	public static final String PRE_TAG_MAP_GEO = "geo:"; // geo URI 前綴
	public static final String PRE_TAG_MAP_URL = "http://maps.google.com/maps?ll="; // Google Map URL
	public static final String PRE_TAG_MAP_URL_CN = "http://maps.google.cn/maps?ll="; // Google Map 中國 URL
	/**
	 * Base prefixes without the "ll=" parameter, for building other query strings.
	 */
	public static final String PRE_TAG_MAP_URL_BASE = "http://maps.google.com/maps?";
	public static final String PRE_TAG_MAP_URL_BASE_CN = "http://maps.google.cn/maps?";
	public static final float INIT_MAP_ZOOM = 13.2f; // GOOGLE MAP初始ZOOM SIZE

	public static final Double INIT_MAP_LAT = 13.412462; // GOOGLE MAP初始經緯度
	public static final Double INIT_MAP_LON = 103.866993;

	public static final int STOPASIA_2TH_VERSION = 60;

	// 主頁按鈕狀態圖
	public static final String DEFUALT_HOME_ING = "gps_ing.png";
	public static final String DEFUALT_HOME_SUCCES = "gps_success.png";
	public static final String DEFUALT_HOME_OK = "gps_ok.png";
	public static final String DEFUALT_HOME_DISABLE = "illegal.png";

	/**
	 * For example, "Title#url" splits into the title "Title" and the URL "url".
	 */
	public static final String URL_TITLE_SPLIT_TAG = "#"; // 用来区分Title和URL

	public static final String FILE_LISTS_NAME = "filelist.txt"; // 檔案列表檔名

	public static final String VERSION_FILE_NAME = "stopasia.txt";

	// 聊天預設值
	public static final String CHAT_EMAIL_DEFAULT_VAL = "(Not registered)";
	/**
	 * Evaluates to "APP User (Not registered)".
	 */
	public static final String CHAT_NAME_DEFAULT_VAL = "APP User " + CHAT_EMAIL_DEFAULT_VAL;

	// Voice URL
	public static final String VOICE_URL = "https://app.tourguide.example/voice.php";
	public static final String VOICE_GPS_DATA_TAG = "id";
	/**
	 * Two-character prefix that marks a media file name.
	 */
	public static final String MEDIA_FILE_TAG = "@@"; // 媒體檔名前綴

	// content 標籤
	public static final String CONTENT_TAG_START = "<content>";
	public static final String CONTENT_TAG_END = "</content>";

	/**
	 * Non-final, so these verb strings can be reassigned by any caller.
	 */
	public static String GET = "GET";
	public static String POST = "POST";
	public static String DELETE = "DELETE";
	public static String PUT = "PUT";
	public static String PATCH = "PATCH";
}
