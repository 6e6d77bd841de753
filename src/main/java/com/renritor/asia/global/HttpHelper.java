/*
 * Runs HTTP GET and form POST requests and file downloads, either blocking (RequestSync) or on
 * AsyncTask workers that post their result to a caller-supplied Handler as a Message with a
 * Bundle. Each static entry point creates a new HttpHelper only to host an inner task instance.
 * Each request gets its own DefaultHttpClient from getNewHttpClient and shuts it down through
 * safeClose in a finally block. Result Bundles echo the caller's command type under MSGTAG_CMDTYP
 * and carry either the response body under MSGTAG_RES_DATA_ or, for downloads, RES_STATE_OK/FAIL
 * plus the requested URL. Exceptions inside a request are caught and turned into an empty body or
 * a FAIL state.
 */
package com.renritor.asia.global;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

    /**
     * Nothing in this class reads the METHOD_ strings; they are kept as public values for other
     * code.
     */
    public static String METHOD_PUSH = "pushidapi_a";
    public static String METHOD_LOGIN = "loginapi";
    public static String METHOD_LETTER_LIST = "letterlistapi";
    public static String METHOD_LETTER_READ = "letterreadapi";
    public static String METHOD_LETTER_CONTENT = "getlettercontent";
    public static String METHOD_PAY_LIST = "paylistapi";
    public static String METHOD_SURVEY_LIST = "emqsurveylistapi";
    public static String METHOD_SURVEY_READ = "emqsurveyreadapi";

    /**
     * Only the download tasks set a state under MSGTAG_RES_STATE. Text requests set none, so an
     * empty MSGTAG_RES_DATA_ is their only failure signal.
     */
    public static String RES_STATE_FAIL = "res.state.fail";
    public static String RES_STATE_OK = "res.state.ok";

    /**
     * Bundle keys of the result Message. MSGTAG_FILE_URL holds the URL as passed in, before its
     * file name is encoded.
     */
    public static String MSGTAG_CMDTYP = "mt.cmdtype";
    public static String MSGTAG_RES_STATE = "mt.resstate";
    public static String MSGTAG_RES_DATA_ = "mt.resdata";
    public static String MSGTAG_FILE_URL = "file.url";

    /**
     * This class never interprets a command type. Whatever cmdType is passed comes back under
     * MSGTAG_CMDTYP, so one Handler can tell several results apart.
     */
    public static String CMDTYP_DOWNLOAD_FILE = "cmdtype.download.file";
    public static String CMDTYP_DOWNLOAD_VERSION_FILE = "cmdtype.download.verion.file";
    public static String CMDTYP_DOWNLOAD_XML_FILE = "cmdtype.download.xml.file";
    public static String CMDTYP_BATCH_DOWNLOAD_FILE = "cmdtype.batch.download.file";

    public static String CMDTYP_DOWNLOAD_XML_FILE2 = "cmdtype.download.xml.file2";

    public static String CMDTYP_DOWNLOAD_IMG_ING_FILE = "cmdtype.download.img.ing.file";
    public static String CMDTYP_DOWNLOAD_IMG_OK_FILE = "cmdtype.download.img.ok.file";
    public static String CMDTYP_DOWNLOAD_IMG_DISABLE_FILE = "cmdtype.download.img.disable.file";


    /**
     * Asynchronous GET whose body reaches the handler. The given store is installed in the fresh
     * client, so it supplies request cookies and receives any cookies the response sets.
     */
    public static void Request(String cmdType, String url, CookieStore cookie, Handler handler) {
        HttpHelper h = new HttpHelper();
        h.new RequestTask(cookie, handler).execute(cmdType, url);
    }

    /**
     * The same GET without a caller store; the client's own store is dropped together with the
     * client.
     */
    public static void Request(String cmdType, String url, Handler handler) {
        HttpHelper h = new HttpHelper();
        h.new RequestTask(handler).execute(cmdType, url);
    }

    /**
     * Asynchronous form POST; params may be null, in which case the request has no body.
     */
    public static void RequestByPost(String cmdType, String url, CookieStore cookie, Handler handler, List<NameValuePair> params) {
        HttpHelper h = new HttpHelper();
        h.new RequestTaskEx(cookie, handler).execute(cmdType, url, params);
    }

    /**
     * When oneThread is true the task runs on THREAD_POOL_EXECUTOR, so several downloads may run
     * at once. When it is false it uses execute(), the AsyncTask default executor.
     */
    public static void DownloadFile(String cmdType, String url, String coverTo, Handler handler, Boolean oneThread) {
        HttpHelper h = new HttpHelper();

        if (oneThread) {
            h.new DownloadTask(handler).executeOnExecutor(DownloadTask.THREAD_POOL_EXECUTOR, new String[]{cmdType, url, coverTo});
        } else {
            h.new DownloadTask(handler).execute(cmdType, url, coverTo);
        }
    }

    /**
     * Returns the started task so the caller can cancel it. The entry's value becomes true only
     * after a complete, uncancelled download.
     */
    public static DownloadTaskEx DownloadFileEx(String cmdType, String url, String coverTo, Handler handler, Map.Entry<String, Boolean> item) {
        HttpHelper h = new HttpHelper();
        DownloadTaskEx f = h.new DownloadTaskEx(handler, item);
        f.executeOnExecutor(DownloadTaskEx.THREAD_POOL_EXECUTOR, cmdType, url, coverTo);
        return f;
    }

    /**
     * Blocks the calling thread until the GET finishes, so it must not be called from the main
     * thread. It returns the UTF-8 body on 200 and "" otherwise.
     */
    public static String RequestSync(String cmdType, String url, CookieStore cookie) {
        DefaultHttpClient mHttpClient = null;
        String resp_data = "";

        try {
            mHttpClient = HttpHelper.getNewHttpClient();
            HttpGet httpGet = new HttpGet(url);

            if(cookie != null)
            {
               mHttpClient.setCookieStore(cookie);
            }

            HttpResponse httpResponse = mHttpClient.execute(httpGet);
            StatusLine statusLine = httpResponse.getStatusLine();

            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                resp_data = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            } else {
                // For a 404, the entity stream is closed to release the connection, and the
                // IOException carrying the reason phrase is caught below, giving "".
                httpResponse.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }

        } catch (ClientProtocolException e) {
            resp_data = "";
        } catch (IOException e) {
            resp_data = "";
            e.printStackTrace();
        } catch (Exception e) {
            resp_data = "";
        } finally {
            // Runs on every path, including when getNewHttpClient returned null.
            safeClose(mHttpClient);
        }

        return resp_data;
    }

    AtomicBoolean abort = new AtomicBoolean(false);

    /**
     * Takes params {cmdType, url}. When mCookie is null the client keeps its own empty cookie
     * store.
     */
    public class RequestTask extends AsyncTask<String, String, String> {

        private Handler mResHandler;
        private String mCmdType = "";
        private boolean mAutoClose = false;
        private CookieStore mCookie = null;

        public RequestTask(Handler h) {
            mResHandler = h;
        }

        public RequestTask(CookieStore cookie,Handler h) {
            mResHandler = h;
            mCookie = cookie;
        }

        @Override
        protected String doInBackground(String... params) {
            DefaultHttpClient mHttpClient = null;
            String resp_data = "";

            try {
                mHttpClient = HttpHelper.getNewHttpClient();

                // If params is too short, the exception is caught and the Message carries an empty
                // command type.
                mCmdType = params[0];
                String url = params[1];

                HttpGet httpGet = new HttpGet(url);


                if(mCookie != null)
                {
                    mHttpClient.setCookieStore(mCookie);
                }

                HttpResponse httpResponse = mHttpClient.execute(httpGet);
                StatusLine statusLine = httpResponse.getStatusLine();

                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    resp_data = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                } else {
                    httpResponse.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }

            } catch (ClientProtocolException e) {
                resp_data = "";
            } catch (IOException e) {
                resp_data = "";
                e.printStackTrace();
            } catch (Exception e) {
                resp_data = "";
            } finally {
                safeClose(mHttpClient);
            }

            // The Message is sent from the worker thread, and the Handler delivers it on its own
            // looper thread. The result goes only through the Handler, since onPostExecute is not
            // overridden and the returned "" is never used.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString(HttpHelper.MSGTAG_CMDTYP, mCmdType);
            data.putString(HttpHelper.MSGTAG_RES_DATA_, resp_data);
            msg.setData(data);
            mResHandler.sendMessage(msg);

            return "";
        }

    }

    /**
     * Takes Object params because the third element, the form field list, is not a String.
     */
    public class RequestTaskEx extends AsyncTask<Object, String, String> {

        private Handler mResHandler;
        private String mCmdType = "";
        private boolean mAutoClose = false;
        private CookieStore mCookie = null;

        public RequestTaskEx(Handler h) {
            mResHandler = h;
        }

        public RequestTaskEx(CookieStore cookie,Handler h) {
           mResHandler = h;
           mCookie = cookie;
        }

        @Override
        protected String doInBackground(Object... params) {
            DefaultHttpClient mHttpClient = null;
            String resp_data = "";

            try {
                mHttpClient = HttpHelper.getNewHttpClient();

                mCmdType = (String) params[0];
                String url = (String) params[1];
                // Unchecked cast: a non-List third element throws ClassCastException, which the
                // generic catch turns into "".
                List<NameValuePair> param_list = (List<NameValuePair>) params[2];

                HttpPost httpPost = new HttpPost(url);

                if (param_list != null) {
                    // No charset is given, so the entity uses the library's default encoding for
                    // the field values.
                    httpPost.setEntity(new UrlEncodedFormEntity(param_list));
                }

                if(mCookie != null)
                {
                    mHttpClient.setCookieStore(mCookie);
                }

                HttpResponse httpResponse = mHttpClient.execute(httpPost);
                StatusLine statusLine = httpResponse.getStatusLine();

                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    resp_data = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                } else {
                    httpResponse.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }

            } catch (ClientProtocolException e) {
                resp_data = "";
                e.printStackTrace();
            } catch (IOException e) {
                resp_data = "";
                e.printStackTrace();
            } catch (Exception e) {
                resp_data = "";
                e.printStackTrace();
            } finally {
                safeClose(mHttpClient);
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString(HttpHelper.MSGTAG_CMDTYP, mCmdType);
            data.putString(HttpHelper.MSGTAG_RES_DATA_, resp_data);
            msg.setData(data);
            mResHandler.sendMessage(msg);

            return "";
        }
    }

    /**
     * Takes params {cmdType, url, targetPath}. The state starts as FAIL and becomes OK only once
     * the whole body has been written.
     */
    public class DownloadTask extends AsyncTask<String, String, String> {

        private Handler mResHandler;
        private String mCmdType = "";
        private boolean mAutoClose = false;

        public DownloadTask(Handler h) {
            mResHandler = h;
        }

        @Override
        protected String doInBackground(String... params) {
            DefaultHttpClient mHttpClient = null;
            OutputStream fos = null;

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString(HttpHelper.MSGTAG_RES_STATE, RES_STATE_FAIL);

            String url = params[1];
            data.putString(MSGTAG_FILE_URL, url);

            InputStream isr = null;

            try {
                // The transfer itself goes through HttpURLConnection; this client is only created
                // here and shut down in finally.
                mHttpClient = HttpHelper.getNewHttpClient();

                mCmdType = params[0];
                String coverTo = params[2];

                // Only the file stem is URL-encoded. For ".../my report.pdf", start is after the
                // last '/', end is the first '.' after it, and the name is "my report", sent as
                // "my%20report". With no '.' after the last '/', substring throws and the result is
                // FAIL.
                int start_index = url.lastIndexOf("/") + 1;
                int end_index = url.indexOf(".", start_index);

                String name = url.substring(start_index, end_index);
                // replace acts on every occurrence of the stem in the URL, not only the last
                // segment.
                String encodedUrl = url.replace(name, "@name@");
                encodedUrl = encodedUrl.replace("@name@", URLEncoder.encode(name, "utf-8").replace("+", "%20"));
                URL myURL = new URL(encodedUrl);
                HttpURLConnection connection = (HttpURLConnection) myURL.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);

                // 先连接
                connection.connect();

                // 获取网络文件的大小
                int length = connection.getContentLength();

                // 获取到网络输入流
                isr = new BufferedInputStream(connection.getInputStream());


                // 输出流
                fos = new FileOutputStream(coverTo);

                // 缓冲区大小
                byte[] buffer = new byte[1024];

                // Copies in chunks of at most 1024 bytes until read returns -1 at end of stream.
                int nOneTime = 0;

                while ((nOneTime = isr.read(buffer)) != -1) {
                    fos.write(buffer, 0, nOneTime);
                }
                fos.flush();

                // Reached only after the last write and flush. On failure the partly written file
                // stays at coverTo.
                data.remove(MSGTAG_RES_STATE);
                data.putString(MSGTAG_RES_STATE, RES_STATE_OK);


            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // The streams are closed before the client is shut down. A close error is only
                // logged and does not change the reported state.
                try {
                    if (fos != null)
                        fos.close();
                    if (isr != null)
                        isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                safeClose(mHttpClient);
            }

            // The command type is added last; if the failure came before params[0] was read, it is
            // "".
            data.putString(HttpHelper.MSGTAG_CMDTYP, mCmdType);
            msg.setData(data);
            mResHandler.sendMessage(msg);

            return "";
        }

    }

    /**
     * Makes up to three attempts per file, each with 5-second timeouts, stops early on cancel, and
     * marks the caller's map entry on success.
     */
    public class DownloadTaskEx extends AsyncTask<String, String, String> {

        private Handler mResHandler;
        private String mCmdType = "";
        private Map.Entry<String, Boolean> mItem;
        private boolean mAutoClose = false;

        public DownloadTaskEx(Handler h, Map.Entry<String, Boolean> item) {
            mResHandler = h;
            mItem = item;
        }

        @Override
        protected String doInBackground(String... params) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString(HttpHelper.MSGTAG_RES_STATE, RES_STATE_FAIL);

            String url = params[1];
            String img_path = Utility.getStorageDirectoryAbsolutePath() + File.separator;
            String img_name = new File(url).getName();

            data.putString(MSGTAG_FILE_URL, url);

            // i numbers the attempts from 1 to 3.
            int i = 1;
            while (i <= 3) {
                DefaultHttpClient mHttpClient = null;
                // The client, streams and target are created fresh for each attempt, and the
                // finally block below releases them.
                String coverTo = "";
                InputStream fis = null;
                OutputStream fos = null;
                try {
                    mHttpClient = HttpHelper.getNewHttpClient();

                    mCmdType = params[0];
                    coverTo = params[2];

                    // Uri returns the decoded last segment, so ".../a b.mp3" is sent as
                    // ".../a%20b.mp3".
                    String fileName = Uri.parse(url).getLastPathSegment();
                    String encodedUrl = url.replace(fileName, "@name@");
                    encodedUrl = encodedUrl.replace("@name@", URLEncoder.encode(fileName, "utf-8").replace("+", "%20"));
                    URL myURL = new URL(encodedUrl);
                    URLConnection conn = myURL.openConnection();
                    // 5000 ms limits on connecting and on each read, so a stalled attempt throws
                    // and the next attempt starts.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);

                    conn.connect();

                    int length = conn.getContentLength();

                    fis = new BufferedInputStream(conn.getInputStream());

                    // append=false, so each retry rewrites the file from its first byte instead of
                    // adding to a partial copy.
                    fos = new FileOutputStream(coverTo, false);

                    byte[] buffer = new byte[1024];

                    int nOneTime = 0;

                    while ((nOneTime = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, nOneTime);
                        if (this.isCancelled()) {
                            // i becomes 100, and the i++ below makes it 101, which fails the loop
                            // condition. A cancelled task therefore exits after this try and
                            // reports FAIL.
                            i = 100;
                            break;
                        }
                    }

                    fos.flush();

                    // setValue writes through when the entry comes from a standard map's entrySet,
                    // so the caller's map records the file as fetched.
                    if (!this.isCancelled()) {
                        mItem.setValue(true);

                        data.remove(MSGTAG_RES_STATE);
                        data.putString(MSGTAG_RES_STATE, RES_STATE_OK);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                    }
                } finally {
                    safeClose(mHttpClient);

                    try {
                        if (fos != null)
                            fos.close();
                        if (fis != null)
                            fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // For example, fail, fail, then success gives three attempts and OK, while one
                // success stops after the first attempt.
                if (!data.get(MSGTAG_RES_STATE).equals(RES_STATE_FAIL)) {
                    break;
                }

                // after the third failed try the loop ends with FAIL and the item unchanged
                i++;
            }

            data.putString(HttpHelper.MSGTAG_CMDTYP, mCmdType);
            msg.setData(data);
            mResHandler.sendMessage(msg);

            return "";
        }

    }


    /**
     * Shutting down the connection manager closes every connection the client holds. A null client
     * is skipped, and errors are only logged.
     */
    public static void safeClose(HttpClient httpClient) {
        try {
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static DefaultHttpClient gHttpClient = null;

    /**
     * Builds a new client on every call: 3000 ms to connect and 10000 ms socket timeout. It
     * returns null if construction throws, and the caller's execute then fails inside its own
     * catch.
     */
    public static DefaultHttpClient getNewHttpClient() {
        try {

            final HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
            HttpConnectionParams.setSoTimeout(httpParams, 10000);

            return new DefaultHttpClient(httpParams);

        } catch (Exception e) {
            return null;
        }
    }


}
