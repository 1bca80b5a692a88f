/*
 * Plays one audio file, named by the intent's path, with a MediaPlayer while a fixed cover image
 * spins. initData prepares the player synchronously and starts it, the touch listener on the pause
 * view flips the playing flag and with it the player, the icon and the spin, and onDestroy stops
 * and releases the player.
 */
package com.peldalor.loveenglish.ui.activity;

import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.peldalor.loveenglish.R;
import com.peldalor.loveenglish.base.BaseActivity;
import com.peldalor.loveenglish.image.ImageLoader;

public class AutoActivity extends BaseActivity {

    private ImageButton backButton;
    private ImageView pauseView;
    private ImageView bookIconView;
    private ImageView blackView;
    /**
     * Created with the activity and never reassigned, so onDestroy always finds a player to stop
     * and release.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private String path;

    private ObjectAnimator rotationAnimator;
    /**
     * Starts true because initData starts playback straight away.
     */
    private boolean playing = true;

    /**
     * The cover comes from this fixed address, not from an intent extra.
     */
    String imgUrl = "http://img0.bdstatic.com/img/image/shouye/xiaoxiao/%E5%B0%8F%E6%B8%85%E6%96%B0614.jpg";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_auto);

        path = getIntent().getStringExtra("path");
        backButton = (ImageButton) findViewById(R.id.ibu_back);
        pauseView = (ImageView) findViewById(R.id.iv_pause);
        bookIconView = (ImageView) findViewById(R.id.book_icon);
        blackView = (ImageView) findViewById(R.id.black);

        ImageLoader.load(this, imgUrl, R.drawable.black, R.drawable.black, bookIconView, 0);

        startRotation();

        Log.d("AutoActivity", "initView: realPath=" + path);

    }

    private void startRotation() {
        // 0 to 359 degrees every 8 seconds; kept so the touch listener can pause and resume it and
        // onDestroy can cancel it.
        rotationAnimator = ObjectAnimator.ofFloat(bookIconView, "rotation", 0f, 359f);
        rotationAnimator.setDuration(8000);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);//动画重复播放次数,infinite无限制，如果想重复一次就是1 以此类推
        rotationAnimator.setInterpolator(new LinearInterpolator());//设置匀速旋转
        rotationAnimator.start();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        bookIconView.setOnClickListener(this);
        blackView.setOnClickListener(this);
        pauseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on the first event of each touch and consumes the gesture, so it behaves
                // like a press rather than a click.
                if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_MOVE) {
                    // The flag is flipped before the player is checked. During playback it goes
                    // from true to false, so the track is paused with the pause icon and the spin
                    // pauses; on the next press it goes back to true, the spin resumes and the
                    // player starts with the play icon.
                    playing = !playing;
                    Log.d("AutoActivity", "onClick: isPause=" + playing);
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pauseView.setImageResource(R.drawable.pause);
                    }

                    if (playing) {
                        rotationAnimator.resume();
                        mediaPlayer.start();
                        pauseView.setImageResource(R.drawable.play);
                    } else {
                        rotationAnimator.pause();

                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        prepareMedia();
        mediaPlayer.start();
    }

    private void prepareMedia() {
        try {
            // setDataSource and prepare run synchronously on this thread; a failure in either is
            // only printed.
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleClick(View v) {
        // The black view and the cover swap what is shown: black brings back the cover and button
        // and hides des, and the cover hides itself and the button and shows des.
        switch (v.getId()) {
            case R.id.ibu_back:
                finish();
                break;
            case R.id.black:
                bookIconView.setVisibility(View.VISIBLE);
                pauseView.setVisibility(View.VISIBLE);
                findViewById(R.id.des).setVisibility(View.INVISIBLE);
                break;
            case R.id.book_icon:
                bookIconView.setVisibility(View.GONE);
                pauseView.setVisibility(View.INVISIBLE);
                findViewById(R.id.des).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The spin is cancelled first, then the player is stopped and released.
        rotationAnimator.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }
}
