/*
 * Hosts a web-based game in a WebView and prepares its local resources before loading it. On first
 * launch a background thread copies the bundled "res" assets into app-private storage and records
 * the built-in version in a key=value version file. It then either initializes the SDK or fetches
 * the channel JSON directly, passes local and remote versions to UpdateUtil, and downloads
 * requested files into the resource directory. Finally it loads the local game page. gamePath,
 * verMap and downloadFileCount are shared between background threads and UI-thread runnables. The
 * page calls back through the "AndroidJS" interface and is called through callJS.
 */
package com.raldeto.king;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeto.sdk.U8SDK;
import com.raldeto.util.CommonUtil;
import com.raldeto.util.DownloadUtil;
import com.raldeto.util.FileUtil;
import com.raldeto.util.HttpUtil;
import com.raldeto.util.UpdateUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MainActivity
 * @Description: 主Activity,包括所有资源更新的逻辑
 */
public class MainActivity extends FragmentActivity {

    private final String TAG = MainActivity.class.getSimpleName();

    private WebView webView = null;                                         // WebView控件
    /**
     * refreshLoadingState keeps exactly one of rlLoading and rlProgressParent visible.
     * rlLoadingParent is the overlay that removeLoadingView hides and reloadGame shows again.
     */
    private RelativeLayout rlLoadingParent = null,                          // 覆在最上面加载view的父容器
            rlLoading = null,                                               // 加载view
            rlProgressParent = null,                                        // 计数器view的父容器
            rlProgress;                                                     // 计数器view
    private TextView tvProgressTips = null;                                 // 计数器文字描述
    private ImageView ivProgress = null;                                    // 计数器point
    private TextView tvProgress = null;                                     // 进度号
    private Handler handler = null;                                         // handler

    private String APP_ID = "YOUR_APP_ID",                                  // SDK的一些参数
            APP_KEY = "YOUR_APP_KEY";

    private View mainView = null;                                           // 包括背景图片的整个view部分
    private TextView tvTips = null;                                         // 下部提示文本
    /**
     * Empty until init() sets it to filesDir/res on a background thread. Downloads, deletions and
     * the WebView file guard all resolve paths against it.
     */
    private String gamePath = "";                                           // 生成文件路径
    /**
     * Names of the files handed to FileUtil with Context write modes. The download lists are
     * appended one path per line; the version file is rewritten whole.
     */
    private final String FILE_DOWNLOAD_NAME = "gk_download.conf",           // 资源文件列表文件名
            FILE_MUSTDOWNLOAD_NAME = "gk_mustDownload.conf",                // 强制更新的资源文件列表文件名
            FILE_VERSION_NAME = "gk_version.conf";                          // 版本号文件名
    /**
     * Parsed contents of the version file. The "nativeVersion" key holds the installed resource
     * version, and any other keys are kept and written back by writeVersionContent.
     */
    private Map<String, String> verMap = null;                              // 版本号文件内容map
    /**
     * Number of distinct download URLs set by startDownload. updateProgress uses it as the
     * denominator of the progress ratio.
     */
    private int downloadFileCount = 0;                                      // 下载量
    private String downloadContent = "";                                    // 下载内容
    private LoadingState currentLoadingState = LoadingState.UNZIP;          // 当前状态
    /**
     * Non-null exactly while registered. regReceiver and unRegReceiver use this null check as
     * their only flag.
     */
    NetWorkBroadcastReceiver myReceiver = null;                             // 网络状态广播接收器
    /**
     * Default API base for the channel request. requestGameData replaces it with
     * CommonUtil.getApiUrl() when an SDK is present.
     */
    String apiUrl = "https://static.game.example:8007";    // api

    /**
     * A normal run goes UNZIP (first launch only), LOAD_CHANNEL, CHECK_UPDATE, then UPDATE_RES
     * (progress downloads only) and LOAD_GAME.
     */
    private enum LoadingState {
        UNZIP,              // 文件解压中
        LOAD_CHANNEL,       // 渠道数据获取中
        CHECK_UPDATE,       // 检查更新中
        UPDATE_RES,         // 资源更新中
        LOAD_GAME           // 开始游戏
    }

    /**
     * Built-in version, written to the version file on first launch. On later launches init()
     * overwrites it with the stored value, so after one update it holds the remote version
     * instead.
     */
    private int nativeVersion = 60805;    // 本地版本号

    /**
     * Steps run in order. The layout is inflated and set first because scaleBg looks up the
     * background view inside mainView. The asset config goes to CommonUtil synchronously before
     * init() starts on a worker thread, since copying assets can be slow.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 屏幕常亮
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Layout and view ids are resolved by name at runtime. getIdentifier returns 0 for a
        // missing name, and inflating or finding with 0 fails.
        int resId = getResources().getIdentifier("activity_main", "layout", getPackageName());
        mainView = LayoutInflater.from(this).inflate(resId, null);
        setContentView(mainView);

        // 处理软键盘遮挡问题
        InputMethodHelper.assistActivity(this);
        // Only asks for the permission and returns at once. Loading continues without waiting, and
        // the grant result arrives later in onRequestPermissionsResult.
        checkPermission();

        scaleBg();  // 缩放背景

        rlLoadingParent = mainView.findViewById(getResources().getIdentifier("ya_rlLoadingParent", "id", getPackageName()));
        rlLoading = mainView.findViewById(getResources().getIdentifier("ya_rlLoading", "id", getPackageName()));
        webView = mainView.findViewById(getResources().getIdentifier("ya_webview", "id", getPackageName()));
        tvTips = mainView.findViewById(getResources().getIdentifier("ya_tvTips", "id", getPackageName()));
        rlProgressParent = mainView.findViewById(getResources().getIdentifier("ya_rlProgressParent", "id", getPackageName()));
        rlProgress = mainView.findViewById(getResources().getIdentifier("ya_rlProgress", "id", getPackageName()));
        tvProgressTips = mainView.findViewById(getResources().getIdentifier("ya_tvProgressTips", "id", getPackageName()));
        ivProgress = mainView.findViewById(getResources().getIdentifier("ya_ivProgress", "id", getPackageName()));
        tvProgress = mainView.findViewById(getResources().getIdentifier("ya_tvProgress", "id", getPackageName()));

        // JavaScript is needed for the AndroidJS bridge and the game itself. File access is needed
        // because the game page is loaded from the private resource directory, not from a server.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // Every public JavaScript-interface method of this YAPlatform instance becomes callable
        // from page scripts as AndroidJS.
        webView.addJavascriptInterface(new YAPlatform(), "AndroidJS");  // JS接口
        webView.setWebViewClient(new WebViewClient() {
            // 本地页面只能读取资源目录下的文件
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Any file: request whose canonical path is not strictly under gamePath gets an
                // empty text/plain response with a null body. For example, a page asking for a
                // file elsewhere on the device receives nothing. Returning null lets the WebView
                // load the request normally, so non-file URLs are never filtered here.
                if (url.startsWith("file:") && !isInsideGamePath(new File(Uri.parse(url).getPath()))) {
                    return new WebResourceResponse("text/plain", "UTF-8", null);
                }
                return null;
            }
        });

        // Created on the main thread, so messages are handled there. startGame can therefore be
        // called from a download thread and still have loadUrl run on the UI thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // 加载WebView
                        webView.loadUrl(CommonUtil.getNativeGameUrl(gamePath));
                        break;
                    default:
                        break;
                }
            }
        };

        // 读配置文件
        loadAssetsConfig(this, "param.conf");

        // 动画
        appendAnimation();

        Log.i(CommonUtil.GAME_TAG, "verMap: " + verMap);

        // 初始化
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because the first-launch asset copy blocks. It posts back
                // to the UI thread when done.
                init();
            }
        }).start();
    }

    /**
     * 注册网络状态监听
     **/
    private void regReceiver() {
        if (myReceiver == null) {
            myReceiver = new NetWorkBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(myReceiver, filter);
        }
    }

    /**
     * 解注册网络状态监听
     **/
    private void unRegReceiver() {
        if (myReceiver != null) {
            try {
                Log.i(CommonUtil.GAME_TAG, "unRegReceiver...");
                unregisterReceiver(myReceiver);
                myReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void init() {
        // getFilesDir is app-private internal storage. mkdirs creates the whole chain if it is
        // missing.
        gamePath = getFilesDir() + File.separator + "res";
        File gameFile = new File(gamePath);
        if (!gameFile.exists()) {
            gameFile.mkdirs();
        }

        // 读版本号文件
        verMap = FileUtil.readFile(this, FILE_VERSION_NAME);
        String nmVersion = verMap.get("nativeVersion");  // 原生版本号
        // A missing key means first launch or a lost version file. All bundled "res" assets are
        // copied, then the built-in version is recorded so later launches skip the copy.
        if (nmVersion == null) {    // 版本号文件不存在时
            setLoadingState(LoadingState.UNZIP);    // 设置解压状态
            long start = System.currentTimeMillis();
            FileUtil.copyAssets(this, "res", gamePath);
            long end = System.currentTimeMillis();
            Log.i(CommonUtil.GAME_TAG, "copy time: " + (end - start));

            // The key is written only after the copy returns. If the process dies mid-copy, the
            // file has no nativeVersion and the next launch copies again.
            verMap.put("nativeVersion", "" + nativeVersion);
            writeVersionContent();
        } else {
            // The stored value must be a decimal integer. Otherwise parseInt throws
            // NumberFormatException on this worker thread.
            nativeVersion = Integer.parseInt(nmVersion);
        }

        // Returns to the UI thread to pick the SDK or no-SDK path once the resource directory and
        // nativeVersion are settled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initSdk();
            }
        });
    }

    /**
     * 初始化SDK
     **/
    private void initSdk() {
        // 如果走SDK逻辑，则加载SDK UI
        if (CommonUtil.hasSdk()) {
            Log.i(CommonUtil.GAME_TAG, "hasSdk");
            // The SDK branch does not call requestGameData here. It hands the activity to
            // YAPlatform.init.
            YAPlatform.init(this);
        } else {
            Log.i(CommonUtil.GAME_TAG, "noSdk");
            // Without an SDK, YAPlatform's static context is pointed at this activity and the
            // channel request starts immediately.
            YAPlatform.context = this;   // 无SDK时，默认执行加载游戏数据流程
            requestGameData();
        }
    }


    /**
     * 设置加载状态文字显示
     *
     * @param ls
     */
    private void setLoadingState(final LoadingState ls) {
        // Safe to call from worker threads, because the text and visibility changes are posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLoadingState(ls);
            }
        });
    }

    /**
     * 刷新加载状态文字显示
     *
     * @param ls
     */
    private void refreshLoadingState(LoadingState ls) {
        currentLoadingState = ls;

        switch (ls) {
            case UNZIP:
                tvTips.setText("Extracting files, please wait...");
                break;
            case LOAD_CHANNEL:
                tvTips.setText("Loading config, please wait...");
                break;
            case CHECK_UPDATE:
                tvTips.setText("Checking updates, please wait...");
                break;
            case UPDATE_RES:
                // This state shows the progress panel instead of rlLoading, so its text goes to
                // the progress label rather than tvTips.
                tvProgressTips.setText("Updating files, please wait...");
                break;
            case LOAD_GAME:
                tvTips.setText("Loading,please wait...");
                // 解注册
                unRegReceiver();
                break;
            default:
                break;
        }

        // Only UPDATE_RES swaps to the progress panel. Every other state restores the plain
        // loading view.
        if (ls == LoadingState.UPDATE_RES) {
            rlLoading.setVisibility(View.GONE);
            rlProgressParent.setVisibility(View.VISIBLE);
        } else {
            rlLoading.setVisibility(View.VISIBLE);
            rlProgressParent.setVisibility(View.GONE);
        }
    }

    /**
     * 写版本文件信息
     */
    private void writeVersionContent() {
        // Rebuilds the whole file as one "key=value" line per entry in the map's iteration order.
        // For example, {nativeVersion=60805} becomes "nativeVersion=60805\n", and MODE_PRIVATE
        // replaces the old contents.
        String versionContent = "";
        Iterator<String> iter = verMap.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            Object val = verMap.get(key);
            versionContent += key + "=" + val + "\n";
        }
        FileUtil.writeFile(this, FILE_VERSION_NAME, versionContent, Context.MODE_PRIVATE);
        Log.i(CommonUtil.GAME_TAG, "versionContent: " + versionContent);
    }

    /**
     * 将文件下载路径追加写入下载列表文件
     *
     * @param filePath       文件下载路径
     * @param isMustDownload 是否强制更新
     */
    public void writeDownloadContent(String filePath, boolean isMustDownload) {
        // MODE_APPEND adds one path per line with no duplicate check, so recording the same path
        // twice leaves two lines. The isMustDownload flag only picks which list file receives it.
        String fileName = FILE_DOWNLOAD_NAME;
        if (isMustDownload) {
            fileName = FILE_MUSTDOWNLOAD_NAME;
        }
        // 追加写入
        FileUtil.writeFile(this, fileName, filePath + "\n", Context.MODE_APPEND);
    }

    /**
     * 检查权限
     */
    @SuppressLint("NewApi")
    private void checkPermission() {
        // Runtime permissions apply from API 23. On the first missing permission, all listed
        // permissions are requested in one call and the loop stops. Request code 200 reaches the
        // SDK through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            int REQUEST_CODE_CONTACT = 200;
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            //验证是否许可权限
            for (String str : permissions) {
                if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_CONTACT);
                    return;
                }
            }
        }
    }

    /**
     * 获取游戏数据
     */
    public void requestGameData() {
        // 注册监听网络
        regReceiver();

        // The channel fetch runs on a new thread. This state change is posted to the UI thread, so
        // the label may update after the request has started.
        setLoadingState(LoadingState.LOAD_CHANNEL);

        new Thread(new Runnable() {
            @Override
            public void run() {
                //开启网络获取init等基本配置信息
                String cKey = "publish";
                // "publish" is the channel key when there is no SDK. With an SDK both the key and
                // the API base come from it.
                if (CommonUtil.hasSdk()) {
                    cKey = YAPlatform.getChannelKey();
                    apiUrl = CommonUtil.getApiUrl();
                }
                // The millisecond timestamp makes each request URL unique to get around HTTP
                // caches, giving a path like <apiUrl>/server/publish/channel.json?<millis>.
                String channelUrl = String.format("%s/server/%s/channel.json?%s", apiUrl, cKey, new Date().getTime());
                Log.i(CommonUtil.GAME_TAG, "channelUrl:" + channelUrl);
                HttpUtil.reqHttp(channelUrl, new HttpUtil.HttpListener() {
                    @Override
                    public void onListener(String channelData) {
                        Log.i(CommonUtil.GAME_TAG, "channelData: " + channelData);
                        try {
                            // If the body is not JSON, or "cdn_url" or "version" is missing,
                            // JSONException is only logged. Loading then stays in LOAD_CHANNEL
                            // with no retry from this method.
                            JSONObject jsonObject = new JSONObject(channelData);
                            CommonUtil.setInitDatas(jsonObject);
                            // 读取cdn_url
                            String cdnUrl = jsonObject.getString("cdn_url");
                            CommonUtil.setCdnUrl(cdnUrl);
                            // 读取version
                            int version = jsonObject.getInt("version");
                            CommonUtil.setVersion(version);
                            CommonUtil.setNativeVersion(nativeVersion);


                            // 读取已下载的资源列表
                            downloadContent = FileUtil.readFileContent(MainActivity.this, FILE_DOWNLOAD_NAME);
                            String mustDownloadContent = FileUtil.readFileContent(MainActivity.this, FILE_MUSTDOWNLOAD_NAME);

                            Log.i(CommonUtil.GAME_TAG, "nativeVersion: " + nativeVersion + " version:" + version);

                            // 设置更新中状态
                            setLoadingState(LoadingState.CHECK_UPDATE);

                            // 检查更新逻辑
                            UpdateUtil.checkUpdate(nativeVersion, version, downloadContent, mustDownloadContent);
                        } catch (JSONException e) {
                            Log.i(CommonUtil.GAME_TAG, e.getMessage());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 加载网页
     */
    public void startGame() {
        // The state change and the load are both queued on the main thread, in that order.
        setLoadingState(LoadingState.LOAD_GAME);
        handler.sendEmptyMessage(0);
    }


    /**
     * 开始下载
     *
     * @param pathData  路径中带 [] 符号的字符串
     * @param showState 是否显示进度条 1：显示
     */
    public void startDownload(String pathData, String showState) {
        // 判断是否显示进度条
        boolean isShowProgress = "1".equals(showState);

        if (isShowProgress) {
            // 进度条容器可见
            setProgressVisibility(true);
        }

        Log.i(CommonUtil.GAME_TAG, "startDownload...");
        // Input such as "[v2/img/a.png, v2/index.html]" loses its brackets, is split on commas,
        // and each piece is trimmed below.
        String pathFiles = pathData.replace("[", "").replace("]", "");
        Log.i(CommonUtil.GAME_TAG, "pathData..." + pathFiles);
        String[] paths = pathFiles.split(",");
        Map<String, String> downloadMap = new HashMap<String, String>();
        for (int i = 0; i < paths.length; i++) {
            String filePath = paths[i];
            filePath = filePath.trim();
            // 文件下载路径
            String fileDownloadPath = CommonUtil.getCdnUrl() + "/" + filePath;
            // 文件写路径
            String outputPath = "";
            // The first path segment is dropped when building the output directory.
            // "v2/img/ui/a.png" gives start 3 and end 9, so the file goes to gamePath/img/ui.
            // "v2/a.png" gives start 3 and end 2, and a bare "a.png" gives start 0 and end -1, so
            // both land directly in gamePath.
            int startIndex = filePath.indexOf("/") + 1, endIndex = filePath.lastIndexOf("/");
            if (startIndex >= endIndex) {
                outputPath = gamePath;
                // A top-level path containing index.html is fetched from the CDN root, whatever
                // its first segment.
                if (filePath.contains("index.html")) {
                    fileDownloadPath = CommonUtil.getCdnUrl() + "/" + "index.html";
                }
            } else {
                outputPath = gamePath + "/" + filePath.substring(startIndex, endIndex);
            }
            String outputName = filePath.substring(filePath.lastIndexOf("/") + 1);
            // The resolved file must be strictly inside gamePath. "v2/../../x" resolves to
            // gamePath/../../x, which is outside, so it is skipped.
            if (!isInsideGamePath(new File(outputPath, outputName))) {
                Log.i(CommonUtil.GAME_TAG, "skip download outside res: " + filePath);
                continue;
            }
            if (isShowProgress) {
                // Keyed by URL, so duplicate URLs collapse into one entry. "a/index.html" and
                // "b/index.html" both become the root index.html URL and count once.
                downloadMap.put(fileDownloadPath, outputPath);
            } else {
                downloadMap.put(fileDownloadPath, outputPath);
            }
        }

        // 设置下载数量
        downloadFileCount = downloadMap.size();

        Log.i(CommonUtil.GAME_TAG, "downloadMap:" + downloadMap.toString());

        Log.i(CommonUtil.GAME_TAG, "downloadCount: " + downloadMap.size());
        if (downloadFileCount > 0) {
            if (isShowProgress) {
                setLoadingState(LoadingState.UPDATE_RES);  // 设置为更新资源状态
            }

            // 执行批量下载
            DownloadUtil.batch(downloadMap, isShowProgress);
        }

        Log.i(CommonUtil.GAME_TAG, "isShowProgress: " + isShowProgress);

        // Only progress downloads raise the stored nativeVersion to the remote version and start
        // the game. Silent downloads leave the version file untouched.
        if (isShowProgress) {
            verMap.put("nativeVersion", "" + CommonUtil.getVersion());
            writeVersionContent();
            // 隐藏进度条
            setProgressVisibility(false);
            // 开始游戏
            startGame();
        }
    }

    /**
     * 设置进度条可见性
     *
     * @param isVisible
     */
    private void setProgressVisibility(final boolean isVisible) {
        // Posted to the UI thread so download callbacks on other threads can toggle the panel.
        runOnUiThread(new Runnable() {
            public void run() {
                if (isVisible) {
                    rlProgressParent.setVisibility(View.VISIBLE);
                } else {
                    rlProgressParent.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 更新进度条
     *
     * @param downloadCount
     */
    public void updateProgress(final int downloadCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With allNum 0 the float ratio is NaN or infinite. Java casts NaN to 0 and
                // positive infinity to Integer.MAX_VALUE.
                int allNum = getDownloadFileCount();

                ViewGroup.LayoutParams params = ivProgress.getLayoutParams();
                // Bar width is the panel width times the completed fraction. Three of 12 files on
                // a 400 px panel give 100 px, and the label below shows 25%.
                params.width = (int) (rlProgress.getWidth() * ((float) downloadCount / (float) allNum));
                ivProgress.setLayoutParams(params);

                int progressNum = (int) (((float) downloadCount / (float) allNum) * 100);
                Log.i(CommonUtil.GAME_TAG, "progress: " + progressNum);
                String progress = progressNum + "%";
                tvProgress.setText(progress);
            }
        });
    }

    /**
     * 按照json格式的路径删除资源
     *
     * @param pathData
     */
    public void deleteRes(String pathData) {
        Log.i(CommonUtil.GAME_TAG, "startDelete:" + pathData);
        String pathFiles = pathData.replace("[", "").replace("]", "");
        // Splits on commas plus any following whitespace. Empty pieces, such as the single one
        // left by "[]", are skipped.
        String[] paths = pathFiles.split(",\\s*");
        for (int i = 0; i < paths.length; i++) {
            if (!paths[i].isEmpty()) {
                // Unlike startDownload, the full relative path is kept, so "img/a.png" means
                // gamePath/img/a.png.
                String filePath = gamePath + "/" + paths[i];
                Log.i(CommonUtil.GAME_TAG, "deleteRes111: " + paths[i]);
                File file = new File(filePath);
                if (!isInsideGamePath(file)) {
                    Log.i(CommonUtil.GAME_TAG, "deleteFile outside res:" + filePath);
                    continue;
                }
                if (file.exists()) {
                    try {
                        // File.delete only removes files or empty directories. A non-empty
                        // directory returns false and is logged as a failure.
                        if (file.delete()) {
                            Log.i(CommonUtil.GAME_TAG, "deleteFile:" + filePath);
                        } else {
                            Log.i(CommonUtil.GAME_TAG, "deleteFileFailed:" + filePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(CommonUtil.GAME_TAG, "deleteFile not exist:" + filePath);
                }
            }
        }
    }

    /**
     * 判断文件是否位于资源目录之下
     *
     * @param file
     * @return
     */
    private boolean isInsideGamePath(File file) {
        try {
            // Canonical paths resolve "." and ".." and follow symlinks before comparing. Appending
            // the separator excludes gamePath itself and a sibling such as "res2". An IOException
            // is treated as outside.
            String base = new File(gamePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 返回文件下载数量
     *
     * @return
     */
    public int getDownloadFileCount() {
        return downloadFileCount;
    }

    /**
     * 返回下载文件列表
     *
     * @return
     */
    public String getDownloadContent() {
        return downloadContent;
    }

    /**
     * 无参数回调
     *
     * @param action
     */
    public void callJS(final String action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // javascript: URLs must be loaded on the UI thread. This one calls
                // game.JSBridge.<action>() with no arguments.
                String reqUrl = String.format("javascript:game.JSBridge.%s()", action);
                Log.i(CommonUtil.GAME_TAG, reqUrl);
                webView.loadUrl(reqUrl);
            }
        });
    }

    /**
     * 带参数回调
     *
     * @param action
     * @param data
     */
    public void callJS(final String action, final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // data is pasted into the call unquoted, so it must already be a JavaScript
                // expression. callJS("onLogin", "{\"uid\":1}") loads
                // javascript:game.JSBridge.onLogin({"uid":1}).
                String reqUrl = String.format("javascript:game.JSBridge.%s(%s)", action, data);
                Log.i(CommonUtil.GAME_TAG, reqUrl);
                webView.loadUrl(reqUrl);
            }
        });
    }

    public void reloadGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the overlay again before rerunning the channel fetch. requestGameData
                // re-registers the network receiver that LOAD_GAME removed.
                rlLoadingParent.setVisibility(View.VISIBLE);
                requestGameData();    // 重新加载数据
            }

        });
    }

    public void removeLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlLoadingParent.setVisibility(View.GONE);
                tvTips.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 加载配置文件，格式为：
     * key=value
     *
     * @param context
     * @param filePath 文件路径
     */
    private Map<String, String> loadAssetsConfig(final Activity context, final String filePath) {
        // Properties handles comments, escapes and "=" or ":" separators. If two keys trim to the
        // same string, the one iterated first wins.
        Map<String, String> map = new HashMap<String, String>();
        try {
            Properties p = new Properties();
            try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(filePath), "UTF-8")) {
                p.load(reader);
            }
            for (Map.Entry<Object, Object> entry : p.entrySet()) {
                String itemKey = entry.getKey().toString().trim();
                String itemValue = entry.getValue().toString().trim();
                if (!map.containsKey(itemKey)) {
                    map.put(itemKey, itemValue);
                }
            }
        } catch (Exception e) {
            // A missing or unreadable asset leaves the map empty. The empty map is still passed to
            // CommonUtil.setParams.
            Log.e(CommonUtil.GAME_TAG, e.getMessage());
        }
        CommonUtil.setParams(map);
        Log.e(CommonUtil.GAME_TAG, "loadAssetsConfig: " + map.toString());
        return map;
    }

    /**
     * 缩放资源
     */
    private void scaleBg() {
        Point outSize = new Point();
        // Screen size in pixels, used as the target width of the background.
        getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);

        int zalrilinGameBg = this.getResources().getIdentifier("game_bg", "drawable", getPackageName());
        Bitmap gameBg = BitmapFactory.decodeResource(getResources(), zalrilinGameBg);

        if (gameBg == null) {
            Log.i(CommonUtil.GAME_TAG, "gameBg is null");
        } else {
            // Keeps the aspect ratio at screen width. A 750x1624 image on a 1080 px wide screen
            // gives h = round(1624 * 1080 / 750) = 2339.
            int h = Math.round(gameBg.getHeight() * outSize.x * 1.0F / gameBg.getWidth());
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(gameBg, outSize.x, h, false);
            final ImageView imgBg = mainView.findViewById(getResources().getIdentifier("ya_imgBg", "id", getPackageName()));
            ViewTreeObserver vto = imgBg.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @SuppressLint("NewApi")
                @Override
                public boolean onPreDraw() {
                    // onPreDraw fires before every frame, and the listener stays attached. Once
                    // scaledBitmap is recycled, this check turns later passes into no-ops.
                    if (!scaledBitmap.isRecycled()) {
                        int hgt = imgBg.getMeasuredHeight();
                        if (hgt == 0) {
                            // An unmeasured view reports 0, so 1136 stands in as the crop height.
                            hgt = 1136;
                        }

                        // Crops equally from top and bottom to center the image. 2339 px into a
                        // 1920 px view gives margin 209 and a 1921 px tall result; a shorter image
                        // is not cropped.
                        int margin = (scaledBitmap.getHeight() - hgt) / 2;
                        if (margin < 0) {
                            margin = 0;
                        }
                        Bitmap finBitmap = Bitmap.createBitmap(scaledBitmap, 0, margin, scaledBitmap.getWidth(), scaledBitmap.getHeight() - margin * 2);
                        // createBitmap may return the source itself when the crop covers it
                        // entirely. Recycling then would destroy the bitmap about to be displayed.
                        if (!finBitmap.equals(scaledBitmap)) {
                            // 不再需要，强行销毁
                            scaledBitmap.recycle();
                            System.gc();
                        }
                        imgBg.setBackground(new BitmapDrawable(getResources(), finBitmap));
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 增加透明logo动画效果
     */
    @SuppressLint("NewApi")
    private void appendAnimation() {
        //透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        //重复模式：翻转
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        //不重复
        alphaAnimation.setRepeatCount(0);
        //设置时间：2秒
        alphaAnimation.setDuration(2000);
        // Fades the splash image in from transparent over 2000 ms. With a repeat count of 0, the
        // REVERSE mode never plays back.
        ImageView img = findViewById(this.getResources().getIdentifier("ya_splash_img", "id", getPackageName()));
        img.setAnimation(alphaAnimation);
        //添加过程监听
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the fade ends, the whole splash container is hidden to reveal the loading
                // layout.
                RelativeLayout splash = findViewById(MainActivity.this.getResources().getIdentifier("ya_rlSplash", "id", getPackageName()));
                splash.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 隐藏系统导航栏
     */
    private void hideNavigationBar() {
        // Requests immersive full-screen. The layout flags let content draw behind the hidden bars
        // without reflowing.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        // Sticky immersive mode exists from KitKat; older versions only dim the bars with
        // LOW_PROFILE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system clears these flags when the bars are revealed or a dialog takes focus, so
        // they are reapplied each time focus returns.
        if (hasFocus) {
            this.hideNavigationBar();
        }
    }

    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is routed to the page's exitGame handler, and super.onKeyDown is not called
                // for it. The page decides whether and how to exit.
                callJS("exitGame");
                bRet = false;
                break;
            default:
                bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each lifecycle and result callback below first runs the framework method, then forwards
        // the same call to the SDK singleton.
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        U8SDK.getInstance().onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        U8SDK.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        U8SDK.getInstance().onResume();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        U8SDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        U8SDK.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also unregisters here, in case the activity is destroyed before reaching LOAD_GAME while
        // the receiver is still registered.
        unRegReceiver();
        U8SDK.getInstance().onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        U8SDK.getInstance().onRestart();
    }

}
