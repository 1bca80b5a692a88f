/*
 * Plays a book's audio track through a bound playback service while a cover image spins and two
 * questions and a horizontal list of the book's other tracks are shown. initData fills the texts,
 * requests the track list and calls startMusic, which binds and starts AudioPlayService with
 * realPath. The service reports back through broadcasts: PlaybackReceiver sizes the seek bar on
 * prepared, which also starts a 500 ms progress loop through handler, and it reacts to completion
 * and redownload. Tapping a row either plays a file already recorded by DownloadRecordManager or
 * downloads it into the lesson folder on external storage. animState is set by the touch listener,
 * the receiver and updatePlayButton, and toggleAnimation turns it into a call on the cover's
 * animator. playService stays null until onServiceConnected runs, and the touch and seek listeners
 * call it directly, so they expect the connection to exist.
 */
package com.peldalor.loveenglish.ui.activity;

import okhttp3.Call;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.google.gson.Gson;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.peldalor.loveenglish.R;
import com.peldalor.loveenglish.adapter.MyRecyclerviewAdapter;
import com.peldalor.loveenglish.base.BaseActivity;
import com.peldalor.loveenglish.bean.StoryList;
import com.peldalor.loveenglish.data.download.DownloadRecordManager;
import com.peldalor.loveenglish.service.AudioPlayService;
import com.peldalor.loveenglish.util.TimeUtils;
import com.peldalor.loveenglish.image.ImageLoader;
import com.peldalor.loveenglish.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;

public class AudioTwoActivity extends BaseActivity {

    private ImageButton backButton;
    private ImageView pauseView;
    private ImageView bookIconView;
    private ImageView blackView;
    private TextView question1View;
    private TextView question2View;
    private TextView storyNameView;
    private TextView desView;
    private ObjectAnimator rotationAnimator;

    private RelativeLayout containerLayout;
    private LinearLayout contentLayout;
    private String question1;
    private String question2;
    private String bgColor;
    /**
     * Cover image URL, first taken from the intent and later from each tapped row whose file is
     * already on disk.
     */
    String imgUrlPlay = "";
    private String titleOnPlay;
    private String title;
    private SeekBar seekBar;
    private ImageView playButton;
    private TextView timeView;
    private TextView timeRightView;

    /**
     * Binder returned by the service; null until onServiceConnected runs and replaced on every
     * rebind made by startMusic.
     */
    private AudioPlayService.PlaybackBinder playService;
    private AudioServiceConnection serviceConnection;
    /**
     * Audio path handed to the service by startMusic: the intent's path at first, then the
     * recorded path of a tapped row whose file is on disk.
     */
    private String realPath;
    private String bookId;
    private RecyclerView recyclerView;
    private StoryList storyList;
    private ArrayList<StoryList.DataEntity> dataList;
    private MyRecyclerviewAdapter adapter;
    /**
     * Value 0 of animState, for which toggleAnimation starts the spin from the beginning.
     */
    private final int initialState = 0;
    /**
     * -1 means no row has been tapped yet, or the tapped row's download failed. downloadMusic
     * compares it with the tapped position, so a second tap on the same row does not start a second
     * download.
     */
    private int currentPosition = -1;
    /**
     * Maps a track id to the path its file was saved under; created in initViews before any row
     * can be tapped.
     */
    private DownloadRecordManager downloadRecords;
    /**
     * Id of the last tapped row; it is the record key and the file name of that row's download.
     */
    private String currentMid;
    /**
     * Set by checkDownloaded to the recorded path for currentMid, or null or empty when there is
     * none.
     */
    private String downloadedPath;
    /**
     * The intent's track URL and id, used only by the redownload broadcast to fetch the opening
     * track again.
     */
    private String mp3Path;
    private String mid;
    /**
     * Message 0 runs updateProgress, which posts message 0 again after 500 ms, so once started the
     * loop repeats until onDestroy removes every message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateProgress();
                    break;
            }

        }
    };

    /**
     * True when the last tapped row already had a file on disk; onItemClick reads it right after
     * downloadMusic returns to decide whether to switch the screen to that row.
     */
    private boolean fileReady = false;
    private String downloadDir;
    /**
     * Receiver for the service's broadcasts; null when none is registered, which is what
     * unregisterPlayReceiver checks.
     */
    private PlaybackReceiver playReceiver;
    private Bundle bundle;
    /**
     * 0 starts the spin, 1 and 3 pause it and 2 resumes it; each value is set just before
     * toggleAnimation reads it.
     */
    private int animState = initialState;

    /**
     * 更新进度条
     */
    private void updateProgress() {

        // After completion the full duration is shown instead of the position, so the bar ends
        // filled; any exception, such as the one thrown while playService is still null, is
        // printed and the loop goes on.
        try {
            if (playService.isCompleted()) {
                timeView.setText(TimeUtils.formatDuration(playService.getDuration()));
                seekBar.setProgress((int) playService.getDuration());
            } else {
                timeView.setText(TimeUtils.formatDuration(playService.getPosition()));
                seekBar.setProgress((int) playService.getPosition());
            }
            timeRightView.setText(TimeUtils.formatDuration(playService.getDuration()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted whether or not the update above succeeded, so the loop keeps running every 500
        // ms.
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_auto_two);
        // Each extra is read once here; bgColor must be a string Color.parseColor accepts, such as
        // a "#RRGGBB" value, or the two setBackgroundColor calls below throw.
        realPath = getIntent().getStringExtra("path");
        bookId = getIntent().getStringExtra("bookId");
        bgColor = getIntent().getStringExtra("bgColor");
        imgUrlPlay = getIntent().getStringExtra("imgUrlPlay");
        question1 = getIntent().getStringExtra("question_one");
        question2 = getIntent().getStringExtra("question_two");
        titleOnPlay = getIntent().getStringExtra("TitleOnPlay");
        title = getIntent().getStringExtra("title1");
        mid = getIntent().getStringExtra("mid");
        mp3Path = getIntent().getStringExtra("mp3path");
        Log.d("AudioTwoActivity", "initView: question_one==" + question1);
        Log.d("AudioTwoActivity", "initView: bgColor=" + bgColor + "imgUrlPlay=" + imgUrlPlay);
        downloadRecords = new DownloadRecordManager(AudioTwoActivity.this);

        Log.d("AudioTwoActivity", "initView: realPath=" + realPath);

        backButton = (ImageButton) findViewById(R.id.ibu_back);
        pauseView = (ImageView) findViewById(R.id.iv_pause);
        bookIconView = (ImageView) findViewById(R.id.book_icon);
        question1View = (TextView) findViewById(R.id.question_one);
        question2View = (TextView) findViewById(R.id.question_two);
        storyNameView = (TextView) findViewById(R.id.story_name);
        desView = (TextView) findViewById(R.id.des);
        containerLayout = (RelativeLayout) findViewById(R.id.container_background);
        contentLayout = (LinearLayout) findViewById(R.id.linear);
        containerLayout.setBackgroundColor(Color.parseColor(bgColor));
        contentLayout.setBackgroundColor(Color.parseColor(bgColor));
        blackView = (ImageView) findViewById(R.id.black);

        ImageLoader.load(this, imgUrlPlay, R.drawable.black, R.drawable.black, bookIconView, 0);

        // The cover spins before any audio is prepared; the prepared broadcast later starts it
        // again from the beginning.
        startRotation();

        seekBar = (SeekBar) findViewById(R.id.audio_seekbar);
        // iv_pause is looked up a second time, so playButton and pauseView are the same view.
        playButton = (ImageView) findViewById(R.id.iv_pause);
        timeView = (TextView) findViewById(R.id.tv_time);
        timeRightView = (TextView) findViewById(R.id.tv_time_right);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AudioTwoActivity.this);
        // Horizontal strip of the book's tracks; its adapter is attached only when the list
        // response parses in parseStoryList.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

    }


    /**
     * Maps animState to one animator call: 0 starts the spin from the beginning, 1 and 3 pause it,
     * 2 resumes it, and any other value leaves it as it is.
     */
    private void toggleAnimation() {
        rotationAnimator.setInterpolator(new LinearInterpolator());
        Log.d("AudioTwoActivity", "ToggleAnimation: state====" + animState);
        switch (animState) {

            case initialState:
                rotationAnimator.start();
                break;
            case 1:
                rotationAnimator.pause();
                break;
            case 2:
                rotationAnimator.resume();
                break;
            case 3:
                rotationAnimator.pause();
                break;
            default:
                break;
        }
    }

    /**
     * One turn from 0 to 359 degrees every 30 seconds at constant speed, repeated without end; the
     * animator is kept so toggleAnimation can pause or resume it and onDestroy can cancel it.
     */
    private void startRotation() {
        rotationAnimator = ObjectAnimator.ofFloat(bookIconView, "rotation", 0f, 359f);
        rotationAnimator.setDuration(30000);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.start();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        bookIconView.setOnClickListener(this);
        blackView.setOnClickListener(this);
        // Acts on the first event of a touch rather than on release; returning true keeps the
        // later move and up events coming to this listener, which ignores them.
        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_MOVE) {
                    Log.d("AudioTwoActivity", "aaaaaaaaaaaaaaaonTouch: isplaying=" + playService.isPlaying());

                    // Flips playback: pausing sets animState to 1 and resuming sets it to 2, then
                    // the spin and the button icon follow the new state.
                    if (playService.isPlaying()) {
                        playService.pause();
                        animState = 1;
                    } else {
                        playService.resume();//让音频接着播
                        animState = 2;
                    }

                    toggleAnimation();

                    // updatePlayButton asks the service again, so the icon shows the state after
                    // the pause or resume.
                    updatePlayButton();
                }
                return true;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the progress loop's own setProgress calls arrive
                // with fromUser false and so do not seek back. progress is in the units of
                // getDuration, since the prepared broadcast makes that the bar's maximum.
                if (fromUser) {
                    playService.seekTo(progress);
                    timeView.setText(TimeUtils.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 更新播放按钮
     */
    private void updatePlayButton() {
        // Play drawable while the service is playing, pause drawable otherwise; the pause case
        // also sets animState to 1.
        if (playService.isPlaying()) {
            playButton.setBackgroundResource(R.drawable.play);
        } else {
            playButton.setBackgroundResource(R.drawable.pause);
            animState = 1;
        }
    }

    @Override
    protected void initData() {
        question1View.setText(question1);
        question2View.setText(question2);
        desView.setText(titleOnPlay);
        storyNameView.setText(title);
        // The list request and the first playback start together and do not wait for each other,
        // so the list can arrive before or after the service connects.
        requestAudioList();
        startMusic();
    }

    public void startMusic() {
        // Stops the previous track and drops the previous binding before binding again with the new
        // path.
        if (playService != null) {
            playService.stop();
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        // The receiver is registered anew on each start, which also brings it back after the
        // redownload branch removed it.
        registerPlayReceiver();
        serviceConnection = new AudioServiceConnection();
        Intent bindIntent = new Intent(AudioTwoActivity.this, AudioPlayService.class);
        bundle = new Bundle();
        bundle.putString("realPath", realPath);
        // currentMid is set only in downloadMusic, so the first start from initData sends
        // null here.
        bundle.putString("mid", currentMid);
        Log.d("AudioTwoActivity", "startMusic: bundle:realPath===" + realPath);
        bindIntent.putExtras(bundle);
        // Binding hands the binder to the new AudioServiceConnection; bindService and startService
        // use the same intent, so both carry realPath and mid.
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
        startService(bindIntent);
    }

    private void registerPlayReceiver() {
        // Any earlier receiver is removed first, so at most one is registered at a time.
        unregisterPlayReceiver();
        playReceiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter(AudioPlayService.actionPrepared);
        filter.addAction(AudioPlayService.actionCompletion);
        filter.addAction(AudioPlayService.actionRedownload);
        registerReceiver(playReceiver, filter);
    }

    private void unregisterPlayReceiver() {
        if (playReceiver != null) {
            unregisterReceiver(playReceiver);
            playReceiver = null;
        }
    }

    @Override
    protected void handleClick(View v) {
        // The black view and the cover swap what is shown: tapping black brings back the cover and
        // button and hides the questions, and tapping the cover hides it and the button and shows
        // the questions.
        switch (v.getId()) {
            case R.id.ibu_back:
                finish();
                break;
            case R.id.black:
                bookIconView.setVisibility(View.VISIBLE);
                pauseView.setVisibility(View.VISIBLE);
                question1View.setVisibility(View.INVISIBLE);
                question2View.setVisibility(View.INVISIBLE);
                break;
            case R.id.book_icon:
                bookIconView.setVisibility(View.GONE);
                pauseView.setVisibility(View.INVISIBLE);
                question1View.setVisibility(View.VISIBLE);
                question2View.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the book's track list with bookId as a query parameter; an error is only printed and
     * leaves the strip empty, and a response goes to parseStoryList.
     */
    private void requestAudioList() {
        OkHttpUtils
                .get()
                .url("http://books.example/audio/bookAudio")
                .addParams("bookId", bookId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseStoryList(response);
                    }
                });
    }

    /**
     * The response's data list is cast to ArrayList. When it is null, or the response is not JSON, no
     * adapter is attached and rows cannot be tapped.
     */
    private void parseStoryList(String response) {
        Gson gson = new Gson();
        storyList = JsonUtils.fromJson(gson, response, StoryList.class);
        if (storyList == null) {
            return;
        }
        dataList = (ArrayList<StoryList.DataEntity>) storyList.getData();
        if (dataList != null) {
            adapter = new MyRecyclerviewAdapter(dataList, AudioTwoActivity.this);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new MyRecyclerviewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    String downloadUrl = dataList.get(position).getUrl();
                    Log.i("AudioTwoActivity", "isFileExist===eee" + fileExists);
                    // Taps are refused with a toast while the opening track is being downloaded
                    // again after a redownload broadcast.
                    if (!fileExists) {
                        Toast.makeText(AudioTwoActivity.this, "底部文件被删", Toast.LENGTH_LONG).show();
                    } else {
                        // downloadMusic sets fileReady before it returns, so this check sees the
                        // tapped row: a file already on disk switches the texts, colours and cover
                        // to that row, while a row that must be downloaded leaves them unchanged.
                        downloadMusic(view, downloadUrl, position);
                        if (fileReady) {
                            imgUrlPlay = dataList.get(position).getImgUrlPlay();
                            title = dataList.get(position).getTitle();
                            question1 = dataList.get(position).getQuestion1();
                            question2 = dataList.get(position).getQuestion2();
                            titleOnPlay = dataList.get(position).getTitleOnPlay();
                            bgColor = dataList.get(position).getBgColor();

                            // The row's bgColor must also be a colour string parseColor accepts.
                            containerLayout.setBackgroundColor(Color.parseColor(bgColor));
                            contentLayout.setBackgroundColor(Color.parseColor(bgColor));

                            Log.d("AudioTwoActivity", "onItemClick: questionone=" + question1);
                            question1View.setText(question1);
                            question2View.setText(question2);
                            storyNameView.setText(title);
                            desView.setText(titleOnPlay);

                            ImageLoader.load(AudioTwoActivity.this, imgUrlPlay, R.drawable.black, R.drawable.black, bookIconView, 0);
                        }
                        // The row's progress ring is shown on every accepted tap; the download
                        // callbacks hide it when a download completes or fails.
                        CircularProgressBar progressBar = (CircularProgressBar) view.findViewById(R.id.radius_bar);

                        progressBar.setVisibility(View.VISIBLE);

                        Log.d("AudioTwoActivity", "onItemClick: audoUrl" + downloadUrl);

                        // Set after downloadMusic has run, so that call still compares with the
                        // previous tap and a repeat tap on this row skips the download.
                        currentPosition = position;
                    }
                }
            });
        }
    }

    /**
     * Set to false by the redownload broadcast, which blocks row taps with a toast. Set to true
     * again by the prepared broadcast, any other action, or a failed redownload.
     */
    private boolean fileExists = true;

    /**
     * 下载音频文件
     */
    public void downloadMusic(final View v, String downloadUrl, final int position) {
        Log.d("AudioTwoActivity", "downloadMusic: mid111===" + currentMid);
        // The row's id becomes the record key and the file name; an id "42" gives the file 42.mp3
        // in the lesson folder.
        currentMid = dataList.get(position).getId();
        Log.d("AudioTwoActivity", "downloadMusic: mid222===" + currentMid);
        downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lesson/";
        boolean isFileExist = checkDownloaded(currentMid);
        // A record alone is not enough: if the recorded file is no longer on disk, the row is
        // treated as not downloaded.
        if (isFileExist && downloadedPath != null) {
            if (!new File(downloadedPath).exists()) {
                isFileExist = false;
            }
        }
        // A file on disk is played at once by rebinding the service with its recorded path.
        if (isFileExist) {
            fileReady = true;
            realPath = downloadedPath;
            startMusic();
            Log.i("AudioTwoActivity", "isFileExist===ggg=" + fileExists);
            Log.i("AudioTwoActivity", "onItemClick:audioServiceBinder.isFileExist()222" + playService.isFileExists());
        } else {
            // false tells onItemClick to keep the current row's texts, colours and cover.
            fileReady = false;
            if (currentPosition != position) {
                // Another row may be tapped before this download ends and change currentMid.
                final String rowMid = currentMid;
                OkHttpUtils
                        .get()
                        .url(downloadUrl)
                        .build()
                        .execute(new FileCallBack(downloadDir, currentMid + ".mp3") {
                            @Override
                            public void inProgress(float progress, long total, int id) {
                                super.inProgress(progress, total, id);
                                // progress runs from 0 to 1, so 0.5 shows as 50; the cast
                                // truncates, so 0.999 gives 99 and the ring reaches 100 only when
                                // progress is exactly 1.
                                final int percent = (int) (progress * 100);
                                final CircularProgressBar progressBar = (CircularProgressBar) v.findViewById(R.id.radius_bar);
                                // In the row layout story_name is an image, hidden while the ring
                                // is shown in its place.
                                final ImageView storyImage = (ImageView) v.findViewById(R.id.story_name);
                                storyImage.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(percent);

                                // At 100 percent the path is recorded under rowMid with the same
                                // folder and name the FileCallBack writes to, so a later tap on
                                // this row finds the file and plays it; nothing is played here.
                                if (percent == 100) {
                                    downloadRecords.saveDownloadPath(rowMid, downloadDir + rowMid + ".mp3");
                                    progressBar.setVisibility(View.GONE);
                                    storyImage.setVisibility(View.VISIBLE);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("AudioTwoActivity", "run: ======..........");
                                        }
                                    }, 1000);
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Hides the ring, and a tap on the same row downloads it again.
                                v.findViewById(R.id.radius_bar).setVisibility(View.GONE);
                                v.findViewById(R.id.story_name).setVisibility(View.VISIBLE);
                                // Cleared only when currentPosition still points at this row, so a
                                // failure does not undo a later tap on another row.
                                if (currentPosition == position) {
                                    currentPosition = -1;
                                }
                            }

                            @Override
                            public void onResponse(File response, int id) {

                            }
                        });
            }
        }
    }

    /**
     * 下载文件
     */
    private void downloadLesson(final String mid, String downloadUrl) {
        // Fetches the intent's track again under its own mid after a redownload broadcast; nothing
        // is recorded in downloadRecords here.
        downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lesson/";
        OkHttpUtils
                .get()
                .url(downloadUrl)
                .build()
                .execute(new FileCallBack(downloadDir, mid + ".mp3") {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        final int percent = (int) (progress * 100);
                        if (percent == 100) {
                            // startMusic binds again with realPath as it stands and registers the
                            // receiver that the redownload branch removed.
                            startMusic();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The rows can be tapped again.
                        fileExists = true;
                    }

                    @Override
                    public void onResponse(File response, int id) {

                    }
                });
    }

    /**
     * 检查是否有下载记录
     */
    private boolean checkDownloaded(String mid) {

        // Leaves the looked-up path in downloadedPath for downloadMusic to check on disk and play;
        // a null or empty path counts as no record.
        downloadedPath = downloadRecords.getDownloadPath(mid);
        Log.d("AudioTwoActivity", "downloadMusic: checkDownload==" + downloadedPath);
        return !TextUtils.isEmpty(downloadedPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued messages stops updateProgress from rescheduling itself once the activity
        // is gone; then the spin is cancelled, the receiver removed and the binding dropped.
        handler.removeCallbacksAndMessages(null);
        rotationAnimator.cancel();
        unregisterPlayReceiver();
        // Unbinding alone does not stop the service, because startMusic also started it with
        // startService.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * A new instance is made for each startMusic call, and that instance is the one unbound on the
     * next call or in onDestroy.
     */
    class AudioServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("AudioTwoActivity", "onServiceConnected: 和service建立连接");
            // The service's onBind must return a PlaybackBinder, or this cast throws.
            playService = (AudioPlayService.PlaybackBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    class PlaybackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A prepared track lifts the tap block, restarts the spin from the beginning, sizes
            // the seek bar to the duration so progress and position share units, and starts the
            // progress loop.
            if (AudioPlayService.actionPrepared.equals(intent.getAction())) {
                fileExists = true;
                Log.i("AudioTwoActivity", "isFileExist===aaa" + fileExists);
                animState = initialState;
                toggleAnimation();
                seekBar.setMax((int) playService.getDuration());
                playButton.setBackgroundResource(R.drawable.play);
                updateProgress();
                Log.d("AudioTwoActivity", "onReceive: long=" + (int) playService.getDuration());
            } else if (AudioPlayService.actionCompletion.equals(intent.getAction())) {
                Log.i("AudioTwoActivity", "isFileExist===bbb=" + fileExists);
                // At completion the icon shows pause and state 3 pauses the spin.
                playButton.setBackgroundResource(R.drawable.pause);
                animState = 3;
                toggleAnimation();
            } else if (AudioPlayService.actionRedownload.equals(intent.getAction())) {
                Log.i("AudioTwoActivity", "onReceive: 文件不存在，请重新下载");
                // The service reported a missing file: taps are blocked, the intent's track is
                // downloaded again under its mid, and the receiver stays removed until startMusic
                // registers it again.
                fileExists = false;
                Log.i("AudioTwoActivity", "isFileExist===ccc=" + fileExists);
                Log.i("AudioTwoActivity", "onReceive: mid===" + mid + "....mp3_path" + mp3Path);
                downloadLesson(mid, mp3Path);
                unregisterPlayReceiver();
            } else {
                fileExists = true;
                Log.i("AudioTwoActivity", "isFileExist===ddd=" + fileExists);
            }
        }
    }
}
