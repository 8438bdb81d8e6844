package app.web.handler;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.media.UMWeb;

/** The screen that hosts a WebClientHandler: what the page's calls ask the app to do. */
public interface WebHost {
    /**
     * The activity that hosts the page; the page's calls act on it.
     */
    Activity getActivity();

    /**
     * Here and below, params holds the JSON arguments that came with the page's call.
     */
    void jumpPage(JSONObject params);

    void openQuestion();

    void shareChallenge();

    void removeRed();

    void closeNetworkPop();

    void getFileCode();

    void uploadRecordFile();

    void rewardModel(JSONObject params);

    void sharePuzzleResult(JSONObject params);

    void sendMessage(JSONObject params);

    void showPopup(JSONObject params);

    /**
     * operating, trackPoint and callback are passed on as the page gave them.
     */
    void shareWeb(String operating, UMWeb web, String trackPoint, String callback);

    void shareDiaryReport(String operating);

    void sharePlan(String operating);

    void shareAction(String operating);

    void openH5Activity(JSONObject params);

    void jumpOpenScreen(JSONObject params);

    void purchase(JSONObject params);

    void openVip(JSONObject params);

    void watchAdvertising(String type, String posId, String adCode, String platform);

    void dressUpBackground(JSONObject params);

    void onUnbind();

    void pageFinished(String url);

    void showNetworkError(JSONObject params);

    void showLoginPage();

    void onReceivedError();

    void uploadImage(JSONObject params);

    void wechatQqCall();

    void joinQqGroup();

    void waitToPuzzle();

    void chatRelationChange(JSONObject params);
}
