/*
 * Shows a paged list of user evaluations. Depending on the IsCustomerReview extra, the list holds
 * either the evaluations between FromId and ToId or those addressed to UserId. onCreate reads the
 * extras and binds an adapter to evaluationArray. onResume calls initData(true), which resets to
 * page 1 and clears the list, and the scroll listener calls initData(false) to fetch the next
 * page. Each request's callback appends its page, records the page size in CurrPageSize, clears
 * isLoading and switches the empty-state text; isLoading and CurrPageSize together decide whether
 * another page may load.
 */
package com.allemex.P.activity.customer;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Model.MUserEvaluation;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.adapter.ReviewMoreListViewAdapter;

import java.util.ArrayList;
import java.util.UUID;

public class ReviewMoreActivity extends BaseActivity
{
    private String UserId;
    private String FromId;
    private String ToId;
    /**
     * Chooses the request in initData: true queries by FromId and ToId, false queries by UserId;
     * it stays false when the extra is absent.
     */
    private boolean isCustomerReview=false;

    private ListView lv_Review_list;
    ArrayList<MUserEvaluation> evaluationArray;
    private ReviewMoreListViewAdapter reviewAdapter;

    /**
     * 1-based page number sent with each request; initData(true) resets it and the scroll listener
     * increments it before each further load.
     */
    private int pageIndex = 1;
    /**
     * Page size sent with each request; a returned page of exactly this many items is taken to
     * mean more may follow.
     */
    private final int PAGECOUNT_STRING = 20;// 每页数量

    public ProgressDialog progress=null;

    /**
     * Creates the dialog on first use and reuses it afterwards; the back key can cancel it but a
     * touch outside cannot, and each request callback dismisses it.
     */
    public void showProgress()
    {
        if (progress == null) {
            progress = ProgressDialog.show(this, null, "正在加载...");
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(false);
        }
        progress.show();
    }

    @Override
    protected void onResume()
    {
        // Reloads from page 1 on every resume, so pages loaded before leaving the screen are
        // discarded and fetched again.
        initData(true);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_morelist);

        UserId = getIntent().getStringExtra("UserId");
        FromId=getIntent().getStringExtra("FromId");
        ToId=getIntent().getStringExtra("ToId");
        isCustomerReview=getIntent().getBooleanExtra("IsCustomerReview",false);

        ImageButton ibtnLeft=(ImageButton)findViewById(R.id.iv_left);
        TextView tvTitle=(TextView)findViewById(R.id.tv_title);
        tvTitle.setText("评价列表");

        lv_Review_list = (ListView)findViewById(R.id.lv_ReviewList);

        evaluationArray = new ArrayList<>();
        // The adapter is given evaluationArray itself, so callbacks only add to that list and call
        // notifyDataSetChanged.
        reviewAdapter = new ReviewMoreListViewAdapter(evaluationArray, ReviewMoreActivity.this,0);
        lv_Review_list.setAdapter(reviewAdapter);

        ibtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
        lv_Review_list.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 接近列表底部且上一页满页时加载下一页
                if (!isLoading && (firstVisibleItem + visibleItemCount >= totalItemCount - 3)
                        && CurrPageSize == PAGECOUNT_STRING) {
                    // Example: with 20 rows loaded, first visible row 12 and 6 rows visible, 18 >=
                    // 17 triggers page 2; if page 2 returns 7 rows, CurrPageSize becomes 7 and no
                    // further page loads. isLoading blocks repeat triggers while a request is
                    // pending.
                    pageIndex++;
                    initData(false);

                }
            }
        });

    }

    private boolean isLoading = false;
    /**
     * Starts at 0, so scrolling cannot load more until the first page has come back full.
     */
    private int CurrPageSize=0; //最近一次分页查询返回的条数

    @Override
    protected void onActivityCreate() {

    }

    private void initData(boolean isInit) {
        // Set before the request and cleared only in its callback, so the scroll listener does not
        // start a second load meanwhile.
        isLoading=true;
        if (isInit) {
            pageIndex = 1;
            evaluationArray.clear();
        }
        showProgress();
        if(isCustomerReview)
        {

            // A new random UUID string goes with every call, and page size and page index are
            // passed as strings.
            BusinessHelper.getInstance().GetEvaluationFromTo(this, UUID.randomUUID().toString(), FromId, ToId, String.valueOf(PAGECOUNT_STRING),
                    String.valueOf(pageIndex), new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object result)
                {
                    progress.dismiss();
                    isLoading = false;
                    // In this branch a null result leaves the list, CurrPageSize and the
                    // empty-state text unchanged.
                    if(result!=null)
                    {
                        ArrayList<MUserEvaluation> _arr=(ArrayList<MUserEvaluation>)result;
                        evaluationArray.addAll(_arr);
                        CurrPageSize = _arr.size();

                        reviewAdapter.notifyDataSetChanged();
                        // tv_defaulttxt is hidden once the adapter has any rows, counting rows
                        // from earlier pages too.
                        if(reviewAdapter.getCount()>0)
                        {
                            findViewById(R.id.tv_defaulttxt).setVisibility(View.GONE);
                        }
                        else
                        {
                            findViewById(R.id.tv_defaulttxt).setVisibility(View.VISIBLE);
                        }
                    }

                }
            });
        }
        else//对我的评价列表
        {
            BusinessHelper.getInstance().GetEvaluationToMe(this, UUID.randomUUID().toString(), UserId, String.valueOf(PAGECOUNT_STRING),
                    String.valueOf(pageIndex), new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object result) {
                    progress.dismiss();
                    isLoading = false;
                    if (result != null) {
                        ArrayList<MUserEvaluation> _arr = (ArrayList<MUserEvaluation>) result;
                        evaluationArray.addAll(_arr);
                        CurrPageSize = _arr.size();
                        reviewAdapter.notifyDataSetChanged();
                    }
                    // Unlike the other branch, this check runs even when the result is null, so a
                    // failed first load still shows the empty-state text.
                    if (reviewAdapter.getCount() > 0)
                    {
                        findViewById(R.id.tv_defaulttxt).setVisibility(View.GONE);
                    } else
                    {
                        findViewById(R.id.tv_defaulttxt).setVisibility(View.VISIBLE);
                    }
                }
            });

        }

    }

}
