/*
 * Sends JSON POST requests to configured endpoints and hands the results to AppManager: the folder
 * list, running app processes, force-stopping apps, and reading or writing the root config. Each
 * public method only posts a Message to a handler running on its own HandlerThread. handleMessage
 * calls the matching NonBlock method, which cancels a still-running task of the same kind and
 * submits a new Callable to a cached thread pool. Each Callable runs a blocking request method,
 * parses the reply and reports success or failure through appManager.
 */
package com.og.launcher.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.og.launcher.app.AppManager;
import com.og.launcher.app.AppProcess;
import com.og.launcher.app.FolderInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpHelper {
    private static final String TAG = "httpHelper";
    /**
     * Bound to the looper of the thread started in the constructor. Because the NonBlock methods
     * are called only from its handleMessage, every Future field is read and replaced on that one
     * thread.
     */
    private final HttpHelperHandler handler;
    /**
     * Used only by the folder-list request, which is also the only request that adds a timestamp
     * and token to its body.
     */
    private final String apiAddress;
    private final String apiAppList;
    private final String apiStopApp;
    private final String apiSetRootConfig;
    private final String apiGetRootConfig;
    private final AppManager appManager;
    private final Context ctx;
    /**
     * A cached pool, so requests of different kinds can run at the same time on separate threads
     * while the handler thread stays free.
     */
    private final ExecutorService executorService;
    /**
     * One Future per request kind. A new request cancels only a still-running request of its own
     * kind, so requests of different kinds never cancel each other.
     */
    private Future<Void> loadFolderListFuture;
    private Future<Void> loadAppListFuture;
    private Future<Void> forceStopAppFuture;
    private Future<Void> forceStopMultiAppFuture;
    private Future<Void> setRootConfigFuture;
    private Future<Void> getRootConfigFuture;

    public HttpHelper(Context ctx, String apiAddress, String apiLoadAppList, String apiStopApp, String apiGetRootConfig, String apiSetRootConfig, AppManager appManager) {
        this.ctx = ctx;
        this.apiAddress = apiAddress;
        this.apiAppList = apiLoadAppList;
        this.apiStopApp = apiStopApp;
        this.apiSetRootConfig = apiSetRootConfig;
        this.apiGetRootConfig = apiGetRootConfig;
        this.appManager = appManager;
        // The handler thread only dispatches messages. The blocking network calls run in
        // executorService, so a slow request does not delay the next message.
        HandlerThread handlerThread = new HandlerThread("http_helper");
        handlerThread.start();
        this.handler = new HttpHelperHandler(handlerThread.getLooper());
        executorService = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
    }

    private void loadFolderListNonBlock() {
        // cancel(true) interrupts the earlier task. Its request method rethrows the resulting
        // InterruptedIOException, and the Callable then catches it and logs it.
        if (loadFolderListFuture != null && !loadFolderListFuture.isCancelled() && !loadFolderListFuture.isDone()) {
            loadFolderListFuture.cancel(true);
        }
        loadFolderListFuture = executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    // 5000 ms is passed on to setConnectTimeout, so it bounds only the time spent
                    // setting up the connection.
                    JSONObject jsonObject = loadFolderList(5000);
                    // The reply's data object must hold a list array. A missing key throws
                    // JSONException, which is logged below, and appManager then gets no folder
                    // update from this call.
                    FolderInfo[] folderInfos = FolderInfo.ParseFolderList(jsonObject.getJSONArray("list"));

                    appManager.UpdateFolderList(folderInfos);
                } catch (RuntimeException e) {
                    Log.e(TAG, "getAppList failed" + e);
                } catch (Exception e) {
                    Log.e(TAG, "getAppList failed" + e);
                }
                return null;
            }
        });
    }


    // 创建一个用于从服务端获取json格式的文件夹列表数据
    private JSONObject loadFolderList(int timeout) throws RuntimeException, InterruptedIOException {
        // Posts the current time in milliseconds with an MD5 token of that JSON. It returns the
        // reply's data object only when both the HTTP status and the body's code field are 200.
        // Every other failure except interruption becomes a RuntimeException.
        String json;
        OutputStream outStream;
        try {
            JSONObject param = new JSONObject();
            param.put("timestamp", System.currentTimeMillis());
            byte[] paramBytes = param.toString().getBytes();

            // The token is the digest of the JSON text holding only the timestamp, computed before
            // the token is added to param.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(paramBytes);
            StringBuilder hexString = new StringBuilder();
            for (byte aByte : bytes) {
                // OR-ing 0x100 forces three hex digits and substring(1,3) keeps the last two, so
                // each byte gives exactly two lowercase digits. For example, 0x0A becomes 10a and
                // then 0a, and -1 becomes 1ff and then ff.
                String hex = Integer.toHexString(0xFF & aByte | 0x100).substring(1, 3);
                hexString.append(hex);
            }
            param.put("token", hexString.toString());
            param.toString();
            // The body is serialized again so the sent bytes include the token. getBytes here uses
            // the default charset.
            paramBytes = param.toString().getBytes();
            //1、网络请求地址
            URL url = new URL(apiAddress);
            //2、打开连接
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //3、设置请求方式
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("POST");
            //4、设置数据格式
            connection.setRequestProperty("Content-Type", "application/json");
            //5、设置允许输出
            connection.setDoInput(true);
            connection.setDoOutput(true);
            //6、开始连接
            connection.connect();
            // The body must be written and the stream closed before getResponseCode, which sends
            // the request and waits for the reply.
            outStream = connection.getOutputStream();
            outStream.write(paramBytes);///写入参数
            outStream.flush();
            outStream.close();
            // A status other than 200 throws here. The generic catch below then rewraps it under
            // the loadAppList failed prefix.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String res = null;
                StringBuilder stringBuilder = new StringBuilder();
                // A newline is added after each line read. This does not change how JSONObject
                // parses the text.
                while ((res = reader.readLine()) != null) {
                    stringBuilder.append(res + "\n");
                }
                json = stringBuilder.toString();
            } else {
                throw new RuntimeException("http failed");
            }

            JSONObject jsonObject = new JSONObject(json);
            // Success also needs the body's code field to equal 200. A missing code key throws
            // JSONException, which the catch below also turns into a RuntimeException.
            if (jsonObject.getInt("code") != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("request failed : " + jsonObject);
            }

            return jsonObject.getJSONObject("data");
        } catch (InterruptedIOException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("loadAppList failed : " + e);
        }
    }

    /**
     * Only posts a message and returns at once, so it can be called from any thread. The folder
     * list reaches appManager later through UpdateFolderList.
     */
    public void LoadFolderList() {
        Message msg = Message.obtain();
        msg.what = HttpHelperHandler.LOAD_FOLDER_LIST_MSG;
        handler.sendMessage(msg);
    }

    /**
     * The parsed process list reaches appManager later through UpdateAppProcessList; failures are
     * only logged.
     */
    public void LoadAppProcessList() {
        Message msg = Message.obtain();
        msg.what = HttpHelperHandler.LOAD_APP_PROCESS_LIST_MSG;
        handler.sendMessage(msg);
    }

    /**
     * The package name travels in msg.obj and handleMessage casts it back to String.
     */
    public void StopApp(String packageName) {
        Message msg = Message.obtain();
        msg.what = HttpHelperHandler.FORCE_STOP_APP_MSG;
        msg.obj = packageName;
        handler.sendMessage(msg);
    }

    /**
     * Java passes the array by reference in msg.obj. The executor task reads it only when it
     * loops, so changes made to it after this call affect which packages are stopped.
     */
    public void StopMultiApp(String[] packageNameList) {
        Message msg = Message.obtain();
        msg.what = HttpHelperHandler.FORCE_STOP_MULTI_APP_MSG;
        msg.obj = packageNameList;
        handler.sendMessage(msg);
    }

    /**
     * The outcome comes back through appManager's success or fail message methods, not through a
     * return value.
     */
    public void UpdateRootConfig(RootConfig rootConfig) {
        Message msg = Message.obtain();
        msg.what = HttpHelperHandler.SET_ROOT_CONFIG_MSG;
        msg.obj = rootConfig;
        handler.sendMessage(msg);
    }

    /**
     * On success appManager.OpenRootConfigDialog receives the parsed config. On any failure
     * appManager is asked to show the get-fail message.
     */
    public void LoadRootConfig() {
        Message msg = Message.obtain();
        msg.what = HttpHelperHandler.GET_ROOT_CONFIG_MSG;
        handler.sendMessage(msg);
    }

    private void loadAppProcessListNonBlock() {
        if (loadAppListFuture != null && !loadAppListFuture.isCancelled() && !loadAppListFuture.isDone()) {
            loadAppListFuture.cancel(true);
        }
        loadAppListFuture = executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    // Here the reply's data field must itself be an array, while the folder list
                    // reads a list array inside a data object.
                    JSONArray jsonArray = loadAppProcessList(5000);
                    // ctx is passed on for parsing along with the array.
                    AppProcess[] appProcesses = AppProcess.ParseAppProcessList(ctx, jsonArray);
                    Log.i(TAG, "app list" + Arrays.toString(appProcesses));
                    Log.i(TAG, "app list json array:" + jsonArray);
                    appManager.UpdateAppProcessList(appProcesses);
                } catch (RuntimeException e) {
                    Log.e(TAG, "get running AppList failed" + e);
                } catch (Exception e) {
                    Log.e(TAG, "get running AppList failed" + e);
                }
                return null;
            }
        });
    }

    // 创建一个用于从服务端获取json格式的正在运行的应用列表数据
    private JSONArray loadAppProcessList(int timeout) throws RuntimeException, InterruptedIOException {
        // Posts with output enabled but no body written. It returns the data array only for HTTP
        // 200 with succeed true; otherwise it throws a RuntimeException.
        String json;
        try {
            //1、网络请求地址
            URL url = new URL(apiAppList);
            //2、打开连接
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //3、设置请求方式
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("POST");
            //4、设置数据格式
            connection.setRequestProperty("Content-Type", "application/json");
            //5、设置允许输出
            connection.setDoInput(true);
            connection.setDoOutput(true);
            //6、开始连接
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder stringBuilder = new StringBuilder();
                String res = null;
                while ((res = reader.readLine()) != null) {
                    stringBuilder.append(res + "\n");
                }
                json = stringBuilder.toString();
            } else {
                throw new RuntimeException("http failed");
            }

            JSONObject jsonObject = new JSONObject(json);
            // On failure data is read as a string for the message. If data is missing, getString
            // throws and the generic wrapper message below is used instead.
            if (!jsonObject.getBoolean("succeed")) {
                throw new RuntimeException("get app list not succeed : " + jsonObject.getString("data"));
            }
            return jsonObject.getJSONArray("data");
        } catch (InterruptedIOException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("load running AppList failed : " + e);
        }
    }

    private void forceCloseMultiAppNonBlock(String[] packageNameList) {
        if (forceStopMultiAppFuture != null && !forceStopMultiAppFuture.isCancelled() && !forceStopMultiAppFuture.isDone()) {
            forceStopMultiAppFuture.cancel(true);
        }
        forceStopMultiAppFuture = executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Packages are stopped one after another on this task's thread. Each failure is
                // caught per package, so one failed stop does not skip the rest.
                for (String packageName : packageNameList) {
                    try {
                        forceStopApp(packageName, 5000);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "force stop app failed" + e);
                    } catch (Exception e) {

                    }
                }
                // Runs once after the loop whether or not any stop succeeded, so appManager is
                // notified even when every stop failed.
                appManager.AppProcessStatusChange();
                return null;
            }
        });
    }

    private void forceStopAppNonBlock(String packageName) {
        if (forceStopAppFuture != null && !forceStopAppFuture.isCancelled() && !forceStopAppFuture.isDone()) {
            forceStopAppFuture.cancel(true);
        }
        forceStopAppFuture = executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    // Reached only when the stop request returns normally. On failure appManager
                    // is not notified, which differs from the multi-app path.
                    forceStopApp(packageName, 5000);
                    appManager.AppProcessStatusChange();
                } catch (RuntimeException e) {
                    Log.e(TAG, "force stop app failed" + e);
                } catch (Exception e) {

                }
                return null;
            }
        });
    }

    // 创建一个用于向服务端发送强制停止某个应用的请求
    private void forceStopApp(String packageName, int timeout) throws RuntimeException, InterruptedIOException {
        // Sends package_name in the body. It returns normally only for HTTP 200 with succeed true;
        // otherwise it throws a RuntimeException that names the package.
        String json;
        OutputStream outStream;
        try {
            JSONObject param = new JSONObject();
            param.put("package_name", packageName);
            byte[] paramBytes = param.toString().getBytes();
            //1、网络请求地址
            URL url = new URL(apiStopApp);
            //2、打开连接
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //3、设置请求方式
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("POST");
            //4、设置数据格式
            connection.setRequestProperty("Content-Type", "application/json");
            //5、设置允许输出
            connection.setDoInput(true);
            connection.setDoOutput(true);
            //6、开始连接
            connection.connect();
            outStream = connection.getOutputStream();
            outStream.write(paramBytes);///写入参数
            outStream.flush();
            outStream.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder stringBuilder = new StringBuilder();
                String res = null;
                while ((res = reader.readLine()) != null) {
                    stringBuilder.append(res + "\n");
                }
                json = stringBuilder.toString();
            } else {
                throw new RuntimeException("http failed");
            }

            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.getBoolean("succeed")) {
                throw new RuntimeException("force stop app not succeed : " + jsonObject.getString("data"));
            }
        } catch (InterruptedIOException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("stop app:" + packageName + " failed : " + e);
        }
    }

    private void setRootConfigNonBlock(RootConfig rootConfig) {
        if (setRootConfigFuture != null && !setRootConfigFuture.isCancelled() && !setRootConfigFuture.isDone()) {
            setRootConfigFuture.cancel(true);
        }
        setRootConfigFuture = executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    // The success message is requested only when setRootConfig returns without
                    // throwing.
                    setRootConfig(rootConfig, 5000);
                    askShowSetRootConfigSuccessMsg();
                } catch (RuntimeException e) {
                    Log.e(TAG, "set root config failed" + e);
                    askShowSetRootConfigFailMsg();
                } catch (Exception e) {
                    askShowSetRootConfigFailMsg();
                }
                return null;
            }
        });
    }

    private void askShowSetRootConfigFailMsg() {
        appManager.AskShowSetRootConfigFailMsg();
    }

    private void askShowSetRootConfigSuccessMsg() {
        appManager.AskShowSetRootConfigSuccessMsg();
    }

    // 创建一个用于向服务端设置root配置信息的请求
    private void setRootConfig(RootConfig rootConfig, int timeout) throws RuntimeException, InterruptedIOException {
        // Puts the output of RootConfig.ToJson under a conf key in the request body. Success needs
        // HTTP 200 and succeed true in the reply.
        String json;
        OutputStream outStream;
        try {
            JSONObject config = RootConfig.ToJson(rootConfig);
            JSONObject param = new JSONObject();
            param.put("conf", config);
            byte[] paramBytes = param.toString().getBytes();
            //1、网络请求地址
            URL url = new URL(apiSetRootConfig);
            //2、打开连接
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //3、设置请求方式
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("POST");
            //4、设置数据格式
            connection.setRequestProperty("Content-Type", "application/json");
            //5、设置允许输出
            connection.setDoInput(true);
            connection.setDoOutput(true);
            //6、开始连接
            connection.connect();
            outStream = connection.getOutputStream();
            outStream.write(paramBytes);///写入参数
            outStream.flush();
            outStream.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder stringBuilder = new StringBuilder();
                String res = null;
                while ((res = reader.readLine()) != null) {
                    stringBuilder.append(res + "\n");
                }
                json = stringBuilder.toString();
            } else {
                throw new RuntimeException("http failed");
            }

            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.getBoolean("succeed")) {
                throw new RuntimeException("set root config not succeed : " + jsonObject.getString("data"));
            }
        } catch (InterruptedIOException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("set root config failed : " + e);
        }
    }

    private void getRootConfigNonBlock() {
        if (getRootConfigFuture != null && !getRootConfigFuture.isCancelled() && !getRootConfigFuture.isDone()) {
            getRootConfigFuture.cancel(true);
        }
        getRootConfigFuture = executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    RootConfig rootConfig = getRootConfig(5000);
                    // Runs on the executor thread, so appManager receives the parsed config on
                    // that thread.
                    appManager.OpenRootConfigDialog(rootConfig);
                } catch (RuntimeException e) {
                    Log.e(TAG, "force stop app failed" + e);
                    askShowGetRootConfigFailMsg();
                } catch (Exception e) {
                    // Only InterruptedIOException reaches this branch, and it is reported like any
                    // other failure.
                    askShowGetRootConfigFailMsg();
                }
                return null;
            }
        });
    }

    private void askShowGetRootConfigFailMsg() {
        appManager.AskShowGetRootConfigFailMsg();
    }

    // 创建一个用于从服务端获取json格式的root配置信息
    private RootConfig getRootConfig(int timeout) throws RuntimeException, InterruptedIOException {
        // Posts with no body written. It parses the reply's data object through
        // RootConfig.ParseFromJson, and a parse error there also becomes a RuntimeException.
        String json;
        try {
            //1、网络请求地址
            URL url = new URL(apiGetRootConfig);
            //2、打开连接
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //3、设置请求方式
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("POST");
            //4、设置数据格式
            connection.setRequestProperty("Content-Type", "application/json");
            //5、设置允许输出
            connection.setDoInput(true);
            connection.setDoOutput(true);
            //6、开始连接
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String res = null;
                StringBuilder stringBuilder = new StringBuilder();
                while ((res = reader.readLine()) != null) {
                    stringBuilder.append(res + "\n");
                }
                json = stringBuilder.toString();
            } else {
                throw new RuntimeException("http failed");
            }

            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.getBoolean("succeed")) {
                throw new RuntimeException("get root config not succeed : " + jsonObject.getString("data"));
            }
            return RootConfig.ParseFromJson(jsonObject.getJSONObject("data"));
        } catch (InterruptedIOException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("get root config failed : " + e);
        }
    }

    /**
     * Runs on the http_helper thread and maps each what code to its NonBlock method. Each of those
     * methods only replaces a Future and submits a task, so handleMessage returns quickly.
     */
    private class HttpHelperHandler extends Handler {
        /**
         * Codes set as msg.what by the public request methods. The switch below needs every value
         * to stay distinct.
         */
        public static final int GET_ROOT_CONFIG_MSG = 6;
        public static final int SET_ROOT_CONFIG_MSG = 5;
        public static final int FORCE_STOP_MULTI_APP_MSG = 4;
        public static final int FORCE_STOP_APP_MSG = 3;
        public static final int LOAD_APP_PROCESS_LIST_MSG = 2;
        public static final int CREATE_FOLDER_MSG = 1;
        public static final int LOAD_FOLDER_LIST_MSG = 0;

        public HttpHelperHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_FOLDER_LIST_MSG:
                    loadFolderListNonBlock();
                    break;
                case CREATE_FOLDER_MSG:
                    break;
                case LOAD_APP_PROCESS_LIST_MSG:
                    loadAppProcessListNonBlock();
                    break;
                case FORCE_STOP_APP_MSG:
                    // The cast relies on StopApp having put a String in obj; any other type would
                    // throw ClassCastException on the handler thread.
                    String packageName = (String) msg.obj;
                    forceStopAppNonBlock(packageName);
                    break;
                case FORCE_STOP_MULTI_APP_MSG:
                    // The array is handed on as is; forceCloseMultiAppNonBlock reads it later on
                    // the executor thread.
                    String[] packageNameList = (String[]) msg.obj;
                    forceCloseMultiAppNonBlock(packageNameList);
                    break;
                case SET_ROOT_CONFIG_MSG:
                    RootConfig rootConfig = (RootConfig) msg.obj;
                    setRootConfigNonBlock(rootConfig);
                    break;
                case GET_ROOT_CONFIG_MSG:
                    getRootConfigNonBlock();
                    break;
                default:
                    // Unknown codes are only logged, and no request is sent.
                    Log.e(TAG, "unknown msg receive : " + msg);
                    break;
            }
        }
    }
}
