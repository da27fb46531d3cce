// Stand-in for YTPlayer (not served by any registry): only the members this app calls.
package com.jaedongchicken.ytplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** WebView that plays one YouTube video through the IFrame Player API. */
public class YoutubePlayerView extends WebView {

    public enum STATE { UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED, NONE }

    public interface YouTubeListener {
        void onReady();
        void onStateChange(STATE state);
        void onPlaybackQualityChange(String quality);
        void onPlaybackRateChange(String rate);
        void onError(String error);
        void onApiChange(String arg);
        void onCurrentSecond(double second);
        void onDuration(double duration);
        void logs(String log);
    }

    private static final String PAGE =
            "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width, initial-scale=1'>"
            + "<style>html,body{margin:0;height:100%;background:#000}</style></head><body>"
            + "<div id='player'></div>"
            + "<script src='https://www.youtube.com/iframe_api'></script><script>"
            + "var player;"
            + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
            + "videoId:'%VIDEO_ID%',playerVars:{playsinline:1,rel:0},events:{"
            + "onReady:function(e){Bridge.onReady();Bridge.onDuration(player.getDuration());},"
            + "onStateChange:function(e){Bridge.onStateChange(e.data);},"
            + "onPlaybackQualityChange:function(e){Bridge.onPlaybackQualityChange(String(e.data));},"
            + "onPlaybackRateChange:function(e){Bridge.onPlaybackRateChange(String(e.data));},"
            + "onError:function(e){Bridge.onError(String(e.data));},"
            + "onApiChange:function(e){Bridge.onApiChange(String(e.data));}}});"
            + "setInterval(function(){if(player&&player.getPlayerState&&player.getPlayerState()==1)"
            + "Bridge.onCurrentSecond(player.getCurrentTime());},1000);}"
            + "</script></body></html>";

    private YouTubeListener listener;

    public YoutubePlayerView(Context context) {
        super(context);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the player page for videoId; the listener receives the player's events. */
    public void initialize(String videoId, YouTubeListener listener) {
        this.listener = listener;
        String id = videoId == null ? "" : videoId.replaceAll("[^A-Za-z0-9_-]", "");
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        addJavascriptInterface(new Bridge(), "Bridge");
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                YouTubeListener l = YoutubePlayerView.this.listener;
                if (l != null) {
                    l.logs(message.message());
                }
                return true;
            }
        });
        loadDataWithBaseURL("https://www.youtube.com", PAGE.replace("%VIDEO_ID%", id),
                "text/html", "utf-8", null);
    }

    public void play() {
        evaluateJavascript("if(window.player&&player.playVideo)player.playVideo();", null);
    }

    public void pause() {
        evaluateJavascript("if(window.player&&player.pauseVideo)player.pauseVideo();", null);
    }

    private static STATE toState(int code) {
        switch (code) {
            case -1: return STATE.UNSTARTED;
            case 0: return STATE.ENDED;
            case 1: return STATE.PLAYING;
            case 2: return STATE.PAUSED;
            case 3: return STATE.BUFFERING;
            case 5: return STATE.CUED;
            default: return STATE.NONE;
        }
    }

    private interface Call {
        void on(YouTubeListener listener);
    }

    /** Receives calls from the page (on a WebView thread) and hands them to the listener on the UI thread. */
    private class Bridge {

        private void deliver(Call call) {
            post(() -> {
                if (listener != null) {
                    call.on(listener);
                }
            });
        }

        @JavascriptInterface public void onReady() { deliver(YouTubeListener::onReady); }
        @JavascriptInterface public void onStateChange(int state) { deliver(l -> l.onStateChange(toState(state))); }
        @JavascriptInterface public void onPlaybackQualityChange(String q) { deliver(l -> l.onPlaybackQualityChange(q)); }
        @JavascriptInterface public void onPlaybackRateChange(String r) { deliver(l -> l.onPlaybackRateChange(r)); }
        @JavascriptInterface public void onError(String e) { deliver(l -> l.onError(e)); }
        @JavascriptInterface public void onApiChange(String a) { deliver(l -> l.onApiChange(a)); }
        @JavascriptInterface public void onCurrentSecond(double s) { deliver(l -> l.onCurrentSecond(s)); }
        @JavascriptInterface public void onDuration(double d) { deliver(l -> l.onDuration(d)); }
    }
}
