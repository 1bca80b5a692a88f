/*
 * Shows the home screen: an auto-scrolling banner pager above a paged, pull-to-refresh list of
 * books. initData sends the banner request and, right after it, the first book page request; the
 * two responses arrive independently and go to parseBanner and parseBookList. pageNo is shared
 * state: refresh resets it to 0, load-more advances it and a failed request rolls it back.
 * parseBookList uses it to choose between replacing and appending to bookItems. A Handler advances
 * the banner every 5 seconds until onDestroy clears its messages, and tapping a book opens
 * StoryActivity with its id and name.
 */
package com.peldalor.loveenglish.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.peldalor.loveenglish.R;
import com.peldalor.loveenglish.adapter.BannerAdapter;
import com.peldalor.loveenglish.adapter.BookListAdapter;
import com.peldalor.loveenglish.base.BaseFragment;
import com.peldalor.loveenglish.bean.Banner;
import com.peldalor.loveenglish.bean.BookList;
import com.peldalor.loveenglish.ui.activity.SearchActivity;
import com.peldalor.loveenglish.ui.activity.StoryActivity;
import com.peldalor.loveenglish.util.JsonUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.viewpagerindicator.CirclePageIndicator;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class HomeFragment extends BaseFragment {
    private boolean  firstLoad=true;
    private ViewPager bannerPager;
    private CirclePageIndicator bannerIndicator;
    private SmartRefreshLayout refreshLayout;
    private FrameLayout errorLayout;
    private ListView bookListView;
    private ImageButton searchButton;
    /**
     * Created on the first banner parse that has data and reused afterwards, so reloading the
     * banner never starts a second scroll loop; its messages are removed in onDestroy.
     */
    private Handler autoScrollHandler;

    private ArrayList<Banner.DataEntity> bannerItems ;//服务器返回的Banner轮播图对象对象的集合，里面的元素是DataEntity对象
    private Banner banner;//服务器返回的Banner轮播图对象
    private Gson gson;

    /**
     * Backs the book adapter; it stays null until page 0 parses, and load-more checks that to
     * decide whether to advance pageNo.
     */
    private ArrayList<BookList.DataEntity> bookItems ;
    private BookList bookList;

    private int pageSize=10;//每页显示的数量
    private int pageNo=0;//显示第几页的数据，默认是0
    private BookListAdapter bookAdapter;

    private ImageView aboveImage;//侦听提示图片，网络连接错误时显示的图标
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view=View.inflate(getActivity(), R.layout.fragment_home,null);
        bannerPager=(ViewPager)view.findViewById(R.id.mViewpager);
        bannerIndicator=(CirclePageIndicator)view.findViewById(R.id.mIndicator);
        bookListView=(ListView)view.findViewById(R.id.mListView);
        searchButton=(ImageButton)view.findViewById(R.id.enter_search);
        refreshLayout=(SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        errorLayout=(FrameLayout) view.findViewById(R.id.framelayout_above);
        aboveImage=(ImageView)view.findViewById(R.id.iv_above);
        return view;
    }

    @Override
    protected void initListeners() {
        // Both views use the fragment as their listener; handleClick below switches on their ids.
        searchButton.setOnClickListener(this);
        aboveImage.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        loadBanner();//加载数据
    }
    /**
     * Sends the banner request, then immediately the book request without waiting, then installs
     * the refresh and load-more listeners; the error icon calls it again to retry everything.
     */
    private void loadBanner() {
        OkHttpUtils.get()
                .url("http://books.example/system/carouselFigureList")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A banner failure only logs; the error overlay is shown only by the book
                        // list path.
                        Log.d("HomeFragment", "网络连接失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("HomeFragment", "response=" + response);//关于banner的字符串：banner

                        parseBanner(response);//调用此方法对数据进行处理
                    }
                });
        // Runs in parallel with the banner request, so either response may be rendered first.
        loadBookList();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshKernel) {
                // Pull-to-refresh always restarts at page 0 so parseBookList replaces bookItems
                // instead of appending.
                pageNo=0;
                loadBookList();
                // Closes the indicator after 500 ms whether or not the response has arrived.
                refreshKernel.finishRefresh(500);//刷新结束
            }
        });
        //加载更多
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshKernel) {
                if (bookItems != null) {//第一页还没加载到时，仍加载第一页
                    // E.g. once page 0 is shown, pageNo goes to 1 and page 1 is appended; while
                    // bookItems is still null, pageNo stays 0 and page 0 is asked for again.
                    pageNo=pageNo+1;//第一页pageNo=0
                }
                loadBookList();//调用方法加载服务器返回的数据，对列表进行添加
                refreshKernel.finishLoadmore(500);
            }
        });
    }
    //加载推荐页面数据
    private void loadBookList() {
        //使用OkHttpUtils获取网络数据
        OkHttpUtils.get()
                .url("http://books.example/audio/bookList")//配置hreq请求url
                .addParams("pageRecords", pageSize+"")//http请求参数
                .addParams("pageNo", pageNo+"")
                .build()
                .execute(new StringCallback() {//执行异步请求
                    // pageSize and pageNo are read when the request is built, e.g. pageRecords=10
                    // and pageNo=2 fetch the third page; any failure shows the overlay whose icon
                    // reloads.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("HomeFragment", "网络连接失败");
                        errorLayout.setVisibility(View.VISIBLE);
                        if (pageNo > 0) {//加载更多失败，下次仍加载这一页
                            // E.g. load-more moved pageNo from 2 to 3; on failure it goes back to
                            // 2, so the next load-more asks for page 3 again.
                            pageNo = pageNo - 1;
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        errorLayout.setVisibility(View.GONE);//设置为消失
                        Log.d("HomeFragment", "responseFromBookList"+response);
                        parseBookList(response);
                    }
                });
    }
    //处理图书结构
    private void parseBookList(String response) {

        // A local Gson is used here; the gson field is only assigned in parseBanner.
        Gson gson = new Gson();
        Log.d("HomeFragment", "processBookDataFromServer:responseFromBookList "+response);
        // A null result is treated the same as a failed connection and leaves the current list
        // untouched.
        bookList = JsonUtils.fromJson(gson, response, BookList.class);
        if (bookList == null) {//返回的不是JSON数据，按网络连接失败处理
            errorLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (pageNo != 0) {//当pageNo为0时，相当于是第一页的数据，此时list没有数据
            //当非第一页的时候，也就是加载更多数据
            if (bookList.getData() != null) {
                // Appends the new page to the list the adapter already holds, so items stay in
                // server order, page after page.
                bookItems.addAll(bookList.getData());
            }
        } else {
            // Page 0 replaces the list outright and turns load-more back on, since an earlier
            // short page may have turned it off.
            bookItems = (ArrayList<BookList.DataEntity>) bookList.getData();
            refreshLayout.setEnableLoadmore(true);
        }
        // A page shorter than pageSize counts as the last one: e.g. 7 items with pageSize 10 turns
        // load-more off until a refresh to page 0 turns it on again.
        if (bookList.getData() != null && bookList.getData().size() < pageSize) {
            refreshLayout.setEnableLoadmore(false);
        }
        if (bookItems != null) {
            // The adapter is built once; later parses hand it the current list and notify it.
            if (bookAdapter == null) {
                bookAdapter = new BookListAdapter(getActivity(), bookItems);
                bookListView.setAdapter(bookAdapter);
            } else {
                bookAdapter.setData(bookItems);
                bookAdapter.notifyDataSetChanged();
            }
            // Set again after every parse; it reads bookItems at click time, so position i indexes
            // the current list, including appended pages.
            bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getActivity(), StoryActivity.class);
                    int bookId = bookItems.get(i).getId();
                    String bookName = bookItems.get(i).getName();

                    Log.d("HomeFragment", "onItemClick: " + bookItems.toString());
                    Log.d("HomeFragment", "onItemClick: id=" + bookId + "...name=" + bookName);

                    intent.putExtra("bookId", bookId);//传递ID给书籍详情界面
                    intent.putExtra("name", bookName);
                    startActivity(intent);
                }
            });
        }
    }
    //处理返回的JSON数据
    private void parseBanner(String response) {

        // Overwrites the shared gson field on each call.
        gson = new Gson();
        banner = JsonUtils.fromJson(gson, response, Banner.class);//解析成Banner类（即解析了对象）
        if (banner == null) {
            return;
        }
        bannerItems =   (ArrayList<Banner.DataEntity>) banner.getData();//获取里面的元素，把元素设置给集合对象ArrayList
        Log.d("HomeFragment", "processBannerDataFromServer: data="+bannerItems);
        Log.d("HomeFragment", "processBannerDataFromServer: banner="+banner);
        // With no data list in the response, the pager keeps its previous state and no scroll loop
        // starts.
        if (bannerItems != null) {
            //viewpager有三个功能 1.设置PagerAdapter  2。改变当前位置  3.添加监听
            bannerPager.setAdapter(new BannerAdapter(bannerItems,getActivity()));//设置适配器
            bannerIndicator.setViewPager(bannerPager);//此时bannerPager有适配器属性
            bannerIndicator.onPageSelected(0);//显示第一页
            // All three callbacks are empty, so page changes trigger nothing beyond the
            // indicator's own update.
            bannerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            if(autoScrollHandler==null){//为空时创建Handler
                autoScrollHandler=new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        //获取当前Viewpager第几页
                        int item = bannerPager.getCurrentItem();
                        // Advances one page and wraps from the last to the first: with 4 banners,
                        // page 3 goes to 0. It reads the bannerItems field on every tick, so a
                        // reloaded list is picked up by the same loop.
                        if (item < bannerItems .size()-1) {
                            item++;
                        }else {
                            item=0;//总共有bannerItems .size()个数据，最后一页之后回到第一个banner数据
                        }
                        bannerPager.setCurrentItem(item);
                        autoScrollHandler.sendEmptyMessageDelayed(0, 5000);//消息重复，5秒自动滚动播放
                    };
                };
                // The first move comes after 2 seconds; each tick then schedules the next one 5
                // seconds later.
                autoScrollHandler.sendEmptyMessageDelayed(0, 2000);//2秒后开始轮播
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (autoScrollHandler != null) {//停止轮播
            // A null token removes every pending message, which ends the self-rescheduling loop so
            // it no longer touches the pager after the fragment is destroyed.
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
    }
    //重新刷新界面
    @Override
    protected void handleClick(View view) {
        switch (view.getId()){
            case R.id.enter_search:
                Intent intent=new Intent(getActivity(),SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_above:
                pageNo=0;//重新加载第一页；loadBanner会调用loadBookList
                // Reloads the banner and the first book page; if the Handler already exists, no
                // new scroll loop is started.
                loadBanner();
                break;
        }
    }
}
