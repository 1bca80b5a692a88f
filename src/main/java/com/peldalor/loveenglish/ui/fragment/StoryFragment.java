/*
 * Shows a paged, pull-to-refresh list of editor comments and opens NewsDetailActivity when an item
 * is tapped. The refresh and load-more listeners are installed once, when the view is created.
 * Both call loadEditorList, which requests the page named by the shared pageNo and passes the
 * response to parseEditorList. parseEditorList replaces editorItems on page 0, appends on later
 * pages and turns load-more off when a page comes back short. Failures show an overlay whose icon
 * resets to page 0 and reloads.
 */
package com.peldalor.loveenglish.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.peldalor.loveenglish.R;
import com.peldalor.loveenglish.adapter.EditorListAdapter;
import com.peldalor.loveenglish.base.BaseFragment;
import com.peldalor.loveenglish.bean.EditorList;
import com.peldalor.loveenglish.ui.activity.NewsDetailActivity;
import com.peldalor.loveenglish.util.JsonUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class StoryFragment extends BaseFragment {
    private ListView teacherList;
    private boolean  firstLoad=true;
    private SmartRefreshLayout refreshLayout;
    private FrameLayout errorLayout;
    private ImageView reloadImage;

    /**
     * Null until page 0 parses; while it is null, load-more keeps pageNo at 0.
     */
    private ArrayList<EditorList.DataEntity> editorItems ;
    private EditorList editorList;

    private EditorListAdapter editorAdapter;
    private Gson gson;

    private int pageSize=10;//每页显示的数量
    private int pageNo=0;//显示第几页的数据，默认是0

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view=View.inflate(getActivity(),R.layout.fragment_story,null);
        teacherList=(ListView)view.findViewById(R.id.teacher_list);
        refreshLayout=(SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        errorLayout=(FrameLayout) view.findViewById(R.id.framelayout_above);
        reloadImage=(ImageView)view.findViewById(R.id.iv_above);
        // Registered here rather than in loadEditorList, so each created view gets them once.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshKernel) {
                // Restarting at page 0 makes parseEditorList replace the list rather than append
                // to it.
                pageNo=0;
                loadEditorList();
                // Ends the indicator after 500 ms, independent of when the response comes back.
                refreshKernel.finishRefresh(500);//刷新结束
            }
        });
        //加载更多
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshKernel) {
                if (editorItems != null) {//第一页还没加载到时，仍加载第一页
                    pageNo=pageNo+1;//第一页pageNo=0
                }
                loadEditorList();//调用方法加载服务器返回的数据，对列表进行添加
                refreshKernel.finishLoadmore(500);
            }
        });
        return view;
    }

    @Override
    protected void initListeners() {
        reloadImage.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        loadEditorList();//进入页面调用此方法获取数据
    }
    private void loadEditorList() {
        //使用OkHttpUtils获取网络数据
        OkHttpUtils.get()
                .url("http://books.example/coach/editorCommentList")//配置hreq请求url
                .addParams("pageRecords", pageSize+"")//http请求参数
                .addParams("pageNo", pageNo+"")
                .build()
                .execute(new StringCallback() {//执行异步请求
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("StoryFragment", "网络连接失败");
                        errorLayout.setVisibility(View.VISIBLE);
                        if (pageNo > 0) {//加载更多失败，下次仍加载这一页
                            // E.g. load-more moved pageNo from 1 to 2; on failure it drops back to
                            // 1, so the next load-more asks for page 2 again.
                            pageNo = pageNo - 1;
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        errorLayout.setVisibility(View.GONE);//设置为消失
                        Log.d("StoryFragment", "responseFromBookList"+response);
                        parseEditorList(response);//处理返回的数据
                    }
                });
    }
    //处理从服务器返回的JSON串
    private void parseEditorList(String response) {
        // Overwrites the gson field on every parse.
        gson = new Gson();
        Log.d("StoryFragment", "processBookDataFromServer:responseFromBookList "+response);
        editorList = JsonUtils.fromJson(gson, response, EditorList.class);
        if (editorList == null) {//返回的不是JSON数据，按网络连接失败处理
            errorLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (pageNo != 0) {//当pageNo为0时，相当于是第一页的数据，此时list没有数据
            //当非第一页的时候，也就是加载更多数据
            if (editorList.getData() != null) {
                // Appends to the same list the adapter already holds.
                editorItems.addAll(editorList.getData());
            }
        } else {
            // Page 0 replaces the list and turns load-more back on, since a short page may have
            // turned it off.
            editorItems = (ArrayList<EditorList.DataEntity>) editorList.getData();
            refreshLayout.setEnableLoadmore(true);
        }
        // Fewer items than pageSize marks the last page: e.g. 3 of 10 stops further load-more.
        if (editorList.getData() != null && editorList.getData().size() < pageSize) {
            refreshLayout.setEnableLoadmore(false);
        }
        // A null list here means page 0 carried no data array, and that case is shown with the
        // network error overlay.
        if (editorItems  != null) {
            // The adapter is created once; afterwards it is given the current list and notified.
            if (editorAdapter == null) {
                editorAdapter = new EditorListAdapter(getActivity(), editorItems);
                teacherList.setAdapter(editorAdapter);
            } else {
                editorAdapter.setData(editorItems);
                editorAdapter.notifyDataSetChanged();
            }
            //item侦听事件
            teacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The item's content field is sent on as the url extra, with its abbreviated
                    // title as title.
                    String url = editorItems.get(i).getContent();
                    String title = editorItems.get(i).getTitleAbbr();
                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                    intent.putExtra("url",url);//传递url给详情界面
                    intent.putExtra("title",title);
                    startActivity(intent);
                }
            });
        }else {
            //没有数据时显示联网提示图标
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()){
            case R.id.iv_above:
                pageNo=0;//重新加载第一页
                // Only the list reloads, and parseEditorList will replace editorItems because
                // pageNo is 0.
                loadEditorList();
                break;
        }
    }
}
