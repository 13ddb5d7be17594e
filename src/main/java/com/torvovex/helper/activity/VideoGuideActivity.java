/*
 * Plays a guide video full screen, and the "fromType" extra decides what happens next. With
 * fromType 0 a bundled raw video is loaded, intro texts and buttons fade in on a timer, and
 * playback waits for the play or mute button. With fromType 1 a remote video is loaded and starts
 * at once behind a progress bar, and a 15-second timer gives up if the player never becomes
 * prepared. Completion or the go button either opens MainActivity or returns RESULT_OK or
 * RESULT_CANCELED to the caller. The paused, started and savedPosition fields link onPause,
 * onResume and the seek-complete listener set in onPrepared, so playback resumes where it stopped.
 */
package com.torvovex.helper.activity;

import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.view.FullScreenVideoView;
import com.torvovex.helper.view.CenteredDrawableSpan;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视频引导页
 */
public class VideoGuideActivity extends BaseActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Set in onPause and cleared by the seek-complete listener once playback resumes; onResume
     * seeks back only while it is true.
     */
    private boolean paused;
    private FullScreenVideoView videoView;
    private TextView helloText;
    private TextView guideOneText;
    private TextView guideTwoText;
    private TextView guideThreeText;
    private Handler showHandler = new Handler();
    private Button silentButton;
    /**
     * Holds the user's mute choice; the seek-complete listener uses it to mute again before
     * restarting playback.
     */
    private boolean muted;
    private Button goButton;
    /**
     * Position in milliseconds taken in onPause and sought back to in onResume.
     */
    private int savedPosition;
    /**
     * True once startPlayback has run; until then a seek after resume does not start the video.
     */
    private boolean started;
    private Button playButton;
    private View pauseBg;
    private View picBg;
    private ProgressBar progressBar;
    /**
     * 0 (the default) for the first-run guide, 1 when the video is opened for a result; any other
     * value loads the bundled video, starts it at once, and gives the go button and completion no
     * effect.
     */
    private int fromType;
    /**
     * Kept apart from showHandler, but onDestroy cancels both so neither the timeout nor a pending
     * fade runs after destruction.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Set in onPrepared; the timeout runnable checks it to tell a stalled load from one that got
     * ready.
     */
    boolean playStarted = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_guide);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoView = (FullScreenVideoView) findViewById(R.id.video_guide_vv);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        fromType = getIntent().getIntExtra("fromType",0);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);

        helloText = (TextView) findViewById(R.id.video_guide_tv_hello);
        guideOneText = (TextView) findViewById(R.id.video_guide_tv_01);
        guideTwoText = (TextView) findViewById(R.id.video_guide_tv_02);
        guideThreeText = (TextView) findViewById(R.id.video_guide_tv_03);

        String tipText = "看完视频，有红包收！★";
        SpannableStringBuilder ssb = new SpannableStringBuilder(tipText);
        Matcher matcher = Pattern.compile("★").matcher(tipText);
        // The span covers index 10 to 11, the trailing ★ of tipText, and draws the envelope
        // drawable in its place; the pattern matches once, so the span is set once.
        while (matcher.find()){
            ssb.setSpan(new CenteredDrawableSpan(this,R.drawable.newbie_guide_envelope,2) , 10, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        guideThreeText.setText(ssb);

        // Formats the video_guide_tv_02 string with function_name_refresh as its argument.
        guideTwoText.setText(String.format(getString(R.string.video_guide_tv_02),getString(R.string.function_name_refresh)));

        pauseBg = findViewById(R.id.video_guide_pause_bg);
        picBg = findViewById(R.id.video_guide_pic_bg);

        silentButton = (Button) findViewById(R.id.video_guide_silent);
        goButton = (Button) findViewById(R.id.video_guide_go);
        playButton = (Button) findViewById(R.id.video_guide_play);
        if(fromType == 1) {
            // Until onPrepared swaps in the normal close background, the go button uses this
            // drawable while the progress bar shows loading.
            goButton.setBackgroundResource(R.drawable.torch_close_normal);
            progressBar.setVisibility(View.VISIBLE);
            videoView.setVideoPath("http://cdn.example/android.mp4");
            // 15 秒内未开始播放则视为网络异常
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!playStarted){
                        Toast.makeText(getApplicationContext(),"网络异常，请检查后重试！",Toast.LENGTH_LONG).show();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            }, 15000);
        }
        else{
            videoView.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.video_guide);
        }

        // Every view starts hidden; the fromType 0 branch below fades views in, and other types
        // show the controls directly.
        hideAllViews();

        silentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(VideoGuideActivity.this,"mutekey_click");
                // The volume is set from the old state before the flag flips: muted false gives 0,
                // muted true gives 1.
                setVideoVolume(videoView, muted ? 1f : 0f);
                muted = !muted;
                updateMuteIcon();
                // Pressing mute before playback has begun also starts the video, so on the intro
                // screen it works as a second play button.
                if(!started){
                    showPlayControls();
                    startPlayback();

                }
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(fromType == 0) {
                    MobclickAgent.onEvent(VideoGuideActivity.this,"skip_click");
                    finish();
                    MainActivity.startMain(VideoGuideActivity.this);
                }else if(fromType == 1) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(VideoGuideActivity.this,"playon_click");
                showPlayControls();
                startPlayback();
                silentButton.setBackgroundResource(R.drawable.video_guide_voice_black_selector);
            }
        });

        // Fade-in times in milliseconds after onCreate: hello at 100, the three guide lines at
        // 900, 1700 and 2500, then play and mute together with the last line. Each fade lasts 1500
        // ms. The go button is not faded in; it appears only through showPlayControls.
        if(fromType == 0) {
            fadeInView(helloText, 100);
            fadeInView(guideOneText, 900);
            fadeInView(guideTwoText, 1700);
            fadeInView(guideThreeText, 2500);

            fadeInView(playButton, 2500);
            fadeInView(silentButton, 2500);
        }else{
            silentButton.setVisibility(View.VISIBLE);
            showPlayControls();
            startPlayback();
            silentButton.setBackgroundResource(R.drawable.video_guide_voice_black_selector);

        }

    }

    /**
     * Posts through showHandler so onDestroy can drop fades that have not started. The view is
     * made visible first because hideAllViews set it GONE, and changing alpha alone would not show
     * it.
     */
    private void fadeInView(final View view, int delay) {
        showHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                ObjectAnimator fadeInOut = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                fadeInOut.setDuration(1500);
                fadeInOut.start();
            }
        }, delay);
    }

    private void hideAllViews() {
        helloText.setVisibility(View.GONE);
        guideOneText.setVisibility(View.GONE);
        guideTwoText.setVisibility(View.GONE);
        guideThreeText.setVisibility(View.GONE);

        silentButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        goButton.setVisibility(View.GONE);
    }

    /**
     * Switches from the intro to the playback layout: only the go button is shown, and the intro
     * texts, the play button and both backgrounds are removed. The mute button's visibility is
     * left unchanged.
     */
    private void showPlayControls() {
        goButton.setVisibility(View.VISIBLE);

        helloText.setVisibility(View.GONE);
        guideOneText.setVisibility(View.GONE);
        guideTwoText.setVisibility(View.GONE);
        guideThreeText.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        pauseBg.setVisibility(View.GONE);
        picBg.setVisibility(View.GONE);
    }

    private void updateMuteIcon() {
        if (muted) {
            silentButton
                    .setBackgroundResource(R.drawable.video_guide_voice_black_mute_selector);
        } else {
            silentButton
                    .setBackgroundResource(R.drawable.video_guide_voice_black_selector);
        }
    }

    /**
     * The empty body makes the back key do nothing, so the go button and completion are the only
     * ways to leave.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With fromType 0, completion opens the main screen using the two-argument startMain with
        // true; with 1 the caller receives RESULT_OK; any other value leaves the screen open.
        if(fromType == 0) {
            finish();
            MainActivity.startMain(this,true);
        }else if(fromType == 1){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so VideoView shows no error dialog and
        // onCompletion is not called; with fromType 1 the timeout still closes the screen if
        // preparation never finished.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Clears the loading state and sets playStarted, which keeps the fromType 1 timeout from
        // running its failure path.
        if(null != videoView) {
            goButton.setBackgroundResource(R.drawable.video_guide_video_close_selector);
            progressBar.setVisibility(View.GONE);
            playStarted = true;
            videoView.seekTo(0);
            // Registered here because the MediaPlayer is only handed over once prepared; later
            // seeks, including the one from onResume, report back to this listener.
            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // Restarts only after a pause that followed real playback, muting again first
                    // if needed; while paused is false, as on first load, a finished seek changes
                    // nothing.
                    if(paused && started) {
                        if (muted)
                            setVideoVolume(videoView, 0.0f);
                        playStarted = true;
                        videoView.start();
                        paused = false;
                    }
                }
            });
        }
    }

    /**
     * The completion listener is registered only here, so a video the user never started cannot
     * trigger onCompletion's navigation.
     */
    private void startPlayback() {
        if(null != videoView) {
            started = true;
            videoView.requestFocus();
            videoView.setOnCompletionListener(this);
            videoView.seekTo(0);
            videoView.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug("video : " + savedPosition);
        // Seeks back only after a real pause; playback actually restarts in the seek-complete
        // listener, not here.
        if (paused && null != videoView) {
            videoView.seekTo(savedPosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(null != videoView) {
            // Read before pausing, so onResume can seek back to the same spot.
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, so leftover fade-ins and the timeout never
        // touch a destroyed activity.
        showHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        if(null != videoView) {
            videoView.stopPlayback();
        }
    }

    /**
     * Reads the private mMediaPlayer field of android.widget.VideoView by reflection and sets both
     * channels to volume. Any failure, including a null player before preparation, is caught and
     * only printed, and the volume stays as it was.
     */
    private void setVideoVolume(Object videoView, float volume) {

        try {

            Class<?> clazz = Class.forName("android.widget.VideoView");

            Field field = clazz.getDeclaredField("mMediaPlayer");

            field.setAccessible(true);

            MediaPlayer player = (MediaPlayer) field.get(videoView);

            player.setVolume(volume, volume);

            AppLog.debug("video volume : " + volume);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }
}
