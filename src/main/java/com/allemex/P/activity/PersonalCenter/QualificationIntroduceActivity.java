/*
 * Explains four financial-planner qualifications as tabs. Tapping the afp, cfp, efp or cpb label
 * shows that label's LinearLayout and hides the other three. It also colours the chosen label with
 * the highlight colour and resets the rest to black. LoadUIView binds the views into a
 * QualificationIntroduceUI holder and wires the back button and the four labels to onClick. It
 * then fills three of the description texts from HTML strings and finally reads the integer extra
 * "value". select maps 1 to 4 onto the tabs by calling onClick directly, so a preselected tab and
 * a tapped tab go through the same code.
 */
package com.allemex.P.activity.PersonalCenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;

public class QualificationIntroduceActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Created in LoadUIView and read by onClick, so onClick depends on LoadUIView having run
     * first.
     */
    QualificationIntroduceUI qualificationIntroduceUI;
    /**
     * Holder for the screen's views; fields not looked up in LoadUIView stay null.
     */
    public class QualificationIntroduceUI
    {
        public View topView;
        public ImageButton backBt;
        public TextView titleView,afpTextView,cfpTextView,efpTextView,cpbTextView,afpDescription,cpbDescription,cfpDescription;
        public LinearLayout afpLayout,cfpLayout,cpbLayout,efpLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.personer_qualification_introduce_p);
        // Must follow setContentView because every lookup inside it searches the layout set just
        // above.
        LoadUIView();

    }
    private void LoadUIView() {
        qualificationIntroduceUI=new QualificationIntroduceUI();
        qualificationIntroduceUI.topView=findViewById(R.id.topview);
        qualificationIntroduceUI.titleView=(TextView)findViewById(R.id.tv_title);
        qualificationIntroduceUI.afpTextView=(TextView)findViewById(R.id.tv_afp);
        qualificationIntroduceUI.cfpTextView=(TextView)findViewById(R.id.tv_cfp);
        qualificationIntroduceUI.efpTextView=(TextView)findViewById(R.id.tv_efp);
        qualificationIntroduceUI.cpbTextView=(TextView)findViewById(R.id.tv_cpb);
        qualificationIntroduceUI.afpDescription=(TextView)findViewById(R.id.tv_afp_description);
        qualificationIntroduceUI.cfpDescription=(TextView)findViewById(R.id.tv_cfp_description);
        qualificationIntroduceUI.cpbDescription=(TextView)findViewById(R.id.tv_cpb_description);
        // The back button is searched inside the top bar view rather than the whole window, so
        // only an iv_left under topview is found; a null topView would throw here.
        qualificationIntroduceUI.backBt=(ImageButton)qualificationIntroduceUI.topView.findViewById(R.id.iv_left);

        // These four containers are the tab bodies whose visibility onClick switches.
        qualificationIntroduceUI.afpLayout=(LinearLayout)findViewById(R.id.il_afp);
        qualificationIntroduceUI.cfpLayout=(LinearLayout)findViewById(R.id.il_cfp);
        qualificationIntroduceUI.efpLayout=(LinearLayout)findViewById(R.id.il_efp);
        qualificationIntroduceUI.cpbLayout=(LinearLayout)findViewById(R.id.il_cpb);


        // Only the back button and the four tab labels get listeners; the description texts and
        // layouts are not clickable through this activity.
        qualificationIntroduceUI.backBt.setOnClickListener(this);
        qualificationIntroduceUI.afpTextView.setOnClickListener(this);
        qualificationIntroduceUI.cfpTextView.setOnClickListener(this);
        qualificationIntroduceUI.efpTextView.setOnClickListener(this);
        qualificationIntroduceUI.cpbTextView.setOnClickListener(this);


        // The title is fixed text set in code rather than taken from the layout.
        qualificationIntroduceUI.titleView.setText("理财资质介绍");
        // Html.fromHtml turns the <b> tags into bold spans, so only the tagged phrase is shown in
        // bold.
        qualificationIntroduceUI.afpDescription.setText(Html.fromHtml("AFP (Associate Financial Planner)" +
                "即金融理财师，是遵循金融理财规范流程的六大步骤，帮助客户实现人生目标的专业人士。\n" +
                "AFP资格认证是CFP资格认证的第一阶段，申请人取得AFP资格认证后才能<b>进行CFP资格认证</b>。AFP资格认证由国际组织FPSB统一签发。"));

        qualificationIntroduceUI.cfpDescription.setText(Html.fromHtml("CFP (Certified Financial Planner)" +
                "即国际金融理财师，是遵循金融理财规范流程的六大步骤、帮助客户实现人生目标的专业人士。\n" +
                "CFP（国际金融理财师），是CFP资格认证体系的较高级。CFP资格证书是<b>全世界公认</b>的金融理财行业权威等级证书。由国际组织FPSB统一签发。CFP资格认证被《华尔街日报》誉为国际金融理财业界最高荣耀。"));

        // The holder has no efp description field, so the efp tab shows only what its layout
        // provides.
        qualificationIntroduceUI.cpbDescription.setText(Html.fromHtml("CPB持证人，主要向财富家族、成功企业家、<b>具有</b>社会名望和成就的高净值客户，提供高质量、高私密度的全球财富管理服务。"));

        Intent intent=getIntent();
        // getIntExtra falls back to 0 when the extra is absent, and select matches no tab for 0,
        // so the layouts keep the visibility set in the XML.
        int value=intent.getIntExtra("value",0);
        // Runs last, after the listeners and texts are set, so the chosen tab opens with its
        // content already filled.
        select(value);

    }
    /**
     * Maps the launch value to a tab: 1 afp, 2 cfp, 3 efp, 4 cpb. Any other value, such as -1 or
     * 5, does nothing.
     */
    private void select(int value){

        if(value==1){
            // Calling onClick directly works because onClick reads only the view's id; passing
            // afpTextView takes the tv_afp branch exactly as a tap would.
            onClick(qualificationIntroduceUI.afpTextView);
        }
        else if(value==2){
            onClick(qualificationIntroduceUI.cfpTextView);
        }
        else if(value==3){
            onClick(qualificationIntroduceUI.efpTextView);
        }
        else if(value==4){
            onClick(qualificationIntroduceUI.cpbTextView);
        }
    }

    @Override
    protected void onActivityCreate() {

    }

    @Override
    public void onClick(View view) {
        // Branches are chosen by view id; an id with no branch falls through and changes nothing.
        if(view.getId()==R.id.iv_left){
            // Closes the screen without setting a result.
            this.finish();
        }
        else if(view.getId()==R.id.tv_afp){
            // Each tab branch sets all four layouts and all four label colours, so the outcome
            // does not depend on which tab was shown before.
            qualificationIntroduceUI.afpLayout.setVisibility(View.VISIBLE);
            qualificationIntroduceUI.cfpLayout.setVisibility(View.GONE);
            qualificationIntroduceUI.efpLayout.setVisibility(View.GONE);
            qualificationIntroduceUI.cpbLayout.setVisibility(View.GONE);

            // Color.parseColor turns the hex string into an ARGB int; the chosen label gets
            // #F8A22C and the others #000000, which is opaque black.
            qualificationIntroduceUI.afpTextView.setTextColor(Color.parseColor("#F8A22C"));
            qualificationIntroduceUI.cfpTextView.setTextColor(Color.parseColor("#000000"));
            qualificationIntroduceUI.efpTextView.setTextColor(Color.parseColor("#000000"));
            qualificationIntroduceUI.cpbTextView.setTextColor(Color.parseColor("#000000"));

        }
        else if(view.getId()==R.id.tv_cfp) {
            qualificationIntroduceUI.afpLayout.setVisibility(View.GONE);
            qualificationIntroduceUI.cfpLayout.setVisibility(View.VISIBLE);
            qualificationIntroduceUI.efpLayout.setVisibility(View.GONE);
            qualificationIntroduceUI.cpbLayout.setVisibility(View.GONE);
            qualificationIntroduceUI.afpTextView.setTextColor(Color.parseColor("#000000"));
            qualificationIntroduceUI.cfpTextView.setTextColor(Color.parseColor("#F8A22C"));
            qualificationIntroduceUI.efpTextView.setTextColor(Color.parseColor("#000000"));
            qualificationIntroduceUI.cpbTextView.setTextColor(Color.parseColor("#000000"));

        }
        else  if(view.getId()==R.id.tv_efp){
            qualificationIntroduceUI.afpLayout.setVisibility(View.GONE);
            qualificationIntroduceUI.cfpLayout.setVisibility(View.GONE);
            qualificationIntroduceUI.efpLayout.setVisibility(View.VISIBLE);
            qualificationIntroduceUI.cpbLayout.setVisibility(View.GONE);
            qualificationIntroduceUI.afpTextView.setTextColor(Color.parseColor("#000000"));
            qualificationIntroduceUI.cfpTextView.setTextColor(Color.parseColor("#000000"));
            qualificationIntroduceUI.efpTextView.setTextColor(Color.parseColor("#F8A22C"));
            qualificationIntroduceUI.cpbTextView.setTextColor(Color.parseColor("#000000"));

        }
        else if(view.getId()==R.id.tv_cpb){
            qualificationIntroduceUI.afpLayout.setVisibility(View.GONE);
            qualificationIntroduceUI.cfpLayout.setVisibility(View.GONE);
            qualificationIntroduceUI.efpLayout.setVisibility(View.GONE);
            qualificationIntroduceUI.cpbLayout.setVisibility(View.VISIBLE);
            qualificationIntroduceUI.afpTextView.setTextColor(Color.parseColor("#000000"));
            qualificationIntroduceUI.cfpTextView.setTextColor(Color.parseColor("#000000"));
            qualificationIntroduceUI.efpTextView.setTextColor(Color.parseColor("#000000"));
            qualificationIntroduceUI.cpbTextView.setTextColor(Color.parseColor("#F8A22C"));

        }
    }
}
