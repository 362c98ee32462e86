/*
 * Lets the user pick several customers from an alphabetically grouped list and pass their ids on.
 * initData fetches customers from BusinessHelper, keeps those with state 2 and sorts them by
 * pinYin. When IsGoBack is set, it also preselects the ids passed in the intent. Row taps toggle
 * customers in selectCusList, which getView reads to draw check marks and which sets the count on
 * the confirm button. On confirm, the selected ids are either returned with result code 101 or
 * forwarded with product and fund ids to RecommendComfirmActivity, depending on IsGoBack.
 */
package com.allemex.P.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.ListIndexCusor;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.utils.ImageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectCustomerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Section labels handed to the AlphabetIndexer, numbered in this order, with '#' as section 0.
     */
    private static final String ALPHABET_SEQUENCE = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private LayoutInflater layoutInflater;
    // 控件
    private ListView listView;
    private Button btnComfirm;

    /**
     * Displayed customers, filled only in initData; the adapter and the item click handler both
     * index into it by row position.
     */
    private ArrayList<MCustomer> cusList = new ArrayList<MCustomer>();// 数据源
    private AlphabetIndexer indexer;

    /**
     * Customers currently ticked; lookups and removals go through ArrayList.contains and remove,
     * so they match by MCustomer.equals.
     */
    private ArrayList<MCustomer> selectCusList = new ArrayList<MCustomer>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_select_customer);

        layoutInflater = LayoutInflater.from(this);

        ((TextView)findViewById(R.id.tv_title)).setText("选择客户");
        findViewById(R.id.iv_left).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listview1);
        btnComfirm=(Button)findViewById(R.id.btn_comfirm);
        btnComfirm.setOnClickListener(this);

        adapter = new SelectCustomerAdapter();
        // The indexer reads column 0 of the ListIndexCusor cursor built around the adapter, and
        // the adapter gets it back to decide where section headers go.
        indexer = new AlphabetIndexer(
                new ListIndexCusor(adapter), 0,
                ALPHABET_SEQUENCE);
        adapter.setSelectionIndexer(indexer);
        listView.setAdapter(adapter);

        setEvent();

        initData();

    }

    private void initData() {
        // This local shadows the field cusList, so the field is reached through
        // SelectCustomerActivity.this below. The fetch runs on the calling thread; onCreate calls
        // it on the UI thread, so runOnUiThread then runs the Runnable at once.
        final ArrayList<MCustomer> cusList = BusinessHelper.getInstance().GetCustomerList();
        runOnUiThread(new Runnable() {// 默认把数据在ui线程执行
            @Override
            public void run() {
                if (cusList != null) {
                    for (MCustomer cus : cusList) {
                        if (cus.state == 2) {// 只显示state = 2的客户
                            SelectCustomerActivity.this.cusList.add(cus);
                        }
                    }

                    // A null pinYin compares as an empty string, so such customers sort first;
                    // String.compareTo is case-sensitive, so "Z" sorts before "a".
                    Collections.sort(SelectCustomerActivity.this.cusList,
                            new Comparator<MCustomer>() {
                                @Override
                                public int compare(MCustomer lhs, MCustomer rhs) {
                                    String l = lhs.pinYin == null ? "" : lhs.pinYin;
                                    String r = rhs.pinYin == null ? "" : rhs.pinYin;
                                    return l.compareTo(r);
                                }
                            });
                    //按传入的客户Id恢复已选客户
                    boolean isGoBack = getIntent().getBooleanExtra("IsGoBack", false);
                    if (isGoBack)
                    {


                        ArrayList<String> customerIds = getIntent().getStringArrayListExtra("customerIds");

                        for(MCustomer _mcus : SelectCustomerActivity.this.cusList)
                        {
                            if(customerIds.contains(_mcus.customerId))
                            {
                                // Keeps the same customer from being added twice when the passed
                                // id list repeats an id or the list holds equal customers.
                                if(!selectCusList.contains(_mcus))
                                    selectCusList.add(_mcus);
                            }
                        }
                    }
                    // The button shows the selection count; for example, three preselected ids
                    // give 确定(3).
                    btnComfirm.setText("确定("+selectCusList.size()+")");
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void setEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Row positions map straight into cusList because the adapter reads the same list;
                // a tap toggles that customer and then refreshes both the check marks and the
                // count.
                MCustomer mcus = cusList.get(position);
                if (selectCusList.contains(mcus)) {
                    selectCusList.remove(mcus);
                } else {
                    selectCusList.add(mcus);
                }
                adapter.notifyDataSetChanged();
                btnComfirm.setText("确定("+selectCusList.size()+")");

            }

        });
    }

    /**
     * Holds a row's child views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        public ImageView ivSel;
        public ImageView ivUserHead;
        public ImageView ivSex;
        public TextView tvName;
        public TextView tvRiskType;
        public View letterView;
        public TextView letterTextView;

    }

    private SelectCustomerAdapter adapter = null;

    // 适配器
    class SelectCustomerAdapter extends BaseAdapter {
        /**
         * Set once in onCreate; while null, getView draws no section headers.
         */
        SectionIndexer sectionIndexer;

        public void setSelectionIndexer(SectionIndexer _sectionIndexer) {
            this.sectionIndexer = _sectionIndexer;
        }

        @Override
        public int getCount() {
            return cusList != null ? cusList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null only for an empty list; a position outside a non-empty list still
            // throws from ArrayList.get.
            return cusList != null && cusList.size() > 0 ? cusList
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.select_customer_item, null);
                holder = new ViewHolder();
                holder.ivSel = (ImageView) convertView
                        .findViewById(R.id.iv_select);
                holder.ivUserHead = (ImageView) convertView
                        .findViewById(R.id.iv_userhead);
                holder.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvRiskType = (TextView) convertView
                        .findViewById(R.id.tv_riskType);
                holder.letterView=convertView.findViewById(R.id.ll_letter);
                holder.letterTextView=(TextView)convertView.findViewById(R.id.tv_letter);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MCustomer customer = (MCustomer) getItem(position);
            // Uses remarkName unless it is null, empty or the string "--", in which case nickName
            // is shown instead.
            holder.tvName
                    .setText((customer.remarkName != null && !customer.remarkName
                            .equals("--")) && customer.remarkName.length()>0? customer.remarkName
                            : customer.nickName);

            holder.tvRiskType.setText(customer.getRiskTestType());
            // A null sex or "0" picks the male images here and below; any other value picks the
            // female ones.
            holder.ivSex.setImageResource(customer.sex == null
                    || customer.sex.equals("0") ? R.drawable.cmn_male_img
                    : R.drawable.cmn_female_img);

            // The check mark is recomputed on every bind because convertView may last have shown
            // another customer.
            if (selectCusList.contains(customer)) {
                holder.ivSel.setImageResource(R.drawable.selectedcell);
            } else {
                holder.ivSel.setImageResource(R.drawable.unselectcell);
            }
            final ImageView headImg = holder.ivUserHead;
            // A picUrl that is null, empty or "--" skips ImageManager and sets the sex-based
            // default drawable directly; otherwise that same drawable is passed to displayImage
            // along with the URL.
            if (customer.picUrl != null && !customer.picUrl.isEmpty()
                    && !customer.picUrl.equals("--")) {
                ImageManager
                        .from(SelectCustomerActivity.this)
                        .displayImage(
                                headImg,
                                customer.picUrl,
                                (customer.sex == null || customer.sex
                                        .equals("0")) ? R.drawable.headmale2
                                        : R.drawable.female);

            } else {
                if (customer.sex == null || customer.sex.equals("0")) {
                    headImg.setImageResource(R.drawable.headmale2);
                } else {
                    headImg.setImageResource(R.drawable.female);
                }
            }
            // Hidden first because a recycled row may still show a header from its previous
            // position.
            holder.letterView.setVisibility(View.GONE);
            if (sectionIndexer != null) {
                // 按字母分组
                int section = sectionIndexer.getSectionForPosition(position);
                int newPosition = sectionIndexer.getPositionForSection(section);
                // A header appears only on the first row of its section. Example: if rows 3 and 4
                // both fall in section B, getPositionForSection returns 3 for both, so row 3 shows
                // the letter and row 4 does not.
                if (position == newPosition) {
                    holder.letterTextView.setText(getPinyinFirstLetter(customer.pinYin));
                    holder.letterTextView.setVisibility(View.VISIBLE);
                    holder.letterView.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

    }

    /**
     * Takes the first character of pinYin as it stands, or "#" for null or empty input.
     */
    private String getPinyinFirstLetter(String msg) {
        return msg != null && msg.length() > 0 ? msg.substring(0, 1) : "#";
    }

    @Override
    protected void onActivityCreate() {

    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_comfirm:
                // IsGoBack decides between returning the ids to the caller and moving on to the
                // confirm page.
                boolean isGoBack = getIntent().getBooleanExtra("IsGoBack", false);
                if (isGoBack) {
                    Intent data=new Intent();
                    // Ids are collected in the order the customers were selected.
                    ArrayList<String> customerIds=new ArrayList<String>();
                    if(selectCusList!=null)
                    {
                        for (MCustomer mcus:selectCusList)
                        {
                            customerIds.add(mcus.customerId);
                        }
                    }
                    data.putStringArrayListExtra("customerIds",customerIds);
                    // The caller receives the ids under "customerIds" with result code 101.
                    setResult(101, data);
                    finish();
                } else {

                    // finish() only marks this activity to close, so the startActivity below still
                    // runs, and this screen is not left on the back stack.
                    finish();

                    Intent intent = new Intent(this,
                            RecommendComfirmActivity.class);
                    Intent dataIntent = getIntent();
                    intent.putStringArrayListExtra("bankProductIds",
                            dataIntent.getStringArrayListExtra("bankProductIds"));
                    intent.putStringArrayListExtra("fundIds",
                            dataIntent.getStringArrayListExtra("fundIds"));
                    // fromDetailPage defaults to true when the incoming intent lacks it; the two
                    // id lists are copied as found, so an absent list is passed on as null.
                    intent.putExtra("fromDetailPage",
                            dataIntent.getBooleanExtra("fromDetailPage", true));
                    ArrayList<String> customerIds=new ArrayList<String>();
                    if(selectCusList!=null)
                    {
                        for (MCustomer mcus:selectCusList)
                        {
                            customerIds.add(mcus.customerId);
                        }
                    }
                    intent.putStringArrayListExtra("customerIds",customerIds);
                    startActivity(intent);
                }
                break;
        }
    }
}
