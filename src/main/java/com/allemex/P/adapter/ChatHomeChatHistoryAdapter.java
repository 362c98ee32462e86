package com.allemex.P.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.utils.DisplayRuleUtils;
import com.allemex.P.utils.ImageManager;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 密聊主页会话Adapter
 */
public class ChatHomeChatHistoryAdapter extends BaseAdapter {
    private Activity activity=null;
    private LayoutInflater mInflater;
    public ArrayList<ChatMessage> dataArrayList;
    private BusinessHelper helper;
    private String workId;
    private String sex;
     public ChatHomeChatHistoryAdapter(Activity c, ArrayList<ChatMessage> chatArrayList) {
    	 activity=c;
    	 dataArrayList=chatArrayList;
    	 mInflater = LayoutInflater.from(c);
    	 helper=BusinessHelper.getInstance();
    	 workId=UUID.randomUUID().toString();
    }

    public class ChatCell {
        public ImageView ivRed;
        public TextView name;
        public TextView lastMsg;
        public TextView date;
        public ImageView header;
        public ImageView sex;
        public TextView letter;
        
    }


    public int getCount() {
       
        return dataArrayList.size();
       
    }

    // 获得某一位置的数据
    public Object getItem(int position) {
      
        return dataArrayList.get(position);
        
    }

    // 获得唯一标识
    public long getItemId(int position) {
       
        return 0;
    }

    // 获得每一个Item的显示内容
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatCell model = null;
        final ChatMessage chatMsg=dataArrayList.get(position);
        if (convertView == null) {
            model = new ChatCell();
            convertView = mInflater.inflate(R.layout.chat_item, null);
            model.ivRed=(ImageView)convertView.findViewById(R.id.ivReddot);
            model.name = (TextView) convertView.findViewById(R.id.tv_name);
            model.lastMsg = (TextView) convertView.findViewById(R.id.tv_content);
            model.date = (TextView) convertView.findViewById(R.id.tv_date);
            model.header = (ImageView) convertView.findViewById(R.id.ivUserHeader);
            model.sex = (ImageView) convertView.findViewById(R.id.iv_custom_sex);
            model.letter = (TextView) convertView.findViewById(R.id.tv_letter);
            convertView.setTag(model);
        } else {
            model = (ChatCell) convertView.getTag();
        }
        // 设置头像边上显示字母的TextView为隐藏
        model.letter.setVisibility(View.GONE);
        // 最后的聊天内容
        if (chatMsg.mediaType == 2){
            model.lastMsg.setText("图片");
        } else if(chatMsg.mediaType == 3){
            model.lastMsg.setText("语音");
        } else if(chatMsg.mediaType == 4){
        	model.lastMsg.setText("产品");
        } else if(chatMsg.mediaType == 6){
        	model.lastMsg.setText("基金");
        } else if(chatMsg.mediaType == 8 || chatMsg.mediaType == 9){
        	model.lastMsg.setText("名片");
        } else if(chatMsg.mediaType == 10){
        	try {
        		JSONArray jr = new JSONArray(chatMsg.content);
        		JSONObject obj=jr.getJSONObject(0);
        		String title = "系统消息";
				if(!obj.isNull("newsTitle") && !obj.getString("newsTitle").isEmpty()){
					title = obj.getString("newsTitle");
				}
				model.lastMsg.setText(title);
			} catch (Exception e) {}
        }else{
        	model.lastMsg.setText(chatMsg.content);
        }
        // 聊天时间
        if(chatMsg.time > 0){
        	java.util.Date mediaTime = new java.util.Date(chatMsg.time);
    		model.date.setText(DisplayRuleUtils.getCustomerCommunicateTimeFormat(mediaTime));
    	} else {
    		model.date.setText("");
    	}
        // 姓名 头像
		if(chatMsg.senderCustomer == null){
			RefChatCellView(model, chatMsg);
		} else {
			SetCustomerView(model, chatMsg.senderCustomer);
		}
        return convertView;
    }

    private void RefChatCellView(final ChatCell model, final ChatMessage chatMsg) {
    	String clerkid = "";
    	if(Long.valueOf(chatMsg.senderId) > 50000000 || chatMsg.senderId.equals("0"))
    		clerkid = chatMsg.senderId;
    	else
    		clerkid = chatMsg.receiverId;
		BusinessHelper.getInstance().GetCustomerByServiceId(activity, UUID.randomUUID().toString(), clerkid, new CallBackFunction(){
			@Override
			public void OnBusinessReturn(Object result) {
				if(result == null || !result.getClass().equals(MCustomer.class))
					return;
				MCustomer cus = (MCustomer)result;
				for(ChatMessage msg : dataArrayList){
					if(msg.MessageId.equals(chatMsg.MessageId)){
						msg.senderCustomer = cus;
						break;
					}
				}
				SetCustomerView(model, cus);
			}			
		});
    	
    }
    
    /** 设置Cell界面 */
	private void SetCustomerView(ChatCell model, MCustomer cus) {
		sex = cus.sex ==null ? "0" : cus.sex;
		sex = String.valueOf((int)Double.parseDouble(sex));
		if((int)Double.parseDouble(sex) == 0)
			model.sex.setImageResource(R.drawable.cmn_male_img);
		else
			model.sex.setImageResource(R.drawable.cmn_female_img);
		model.name.setText((cus.remarkName != null && !cus.remarkName.equals("--") && cus.remarkName.length() > 0) ? cus.remarkName : cus.nickName);
		boolean isred=RedPointCache.getInstance().IsRedPointChatMessage(cus.customerId);
		if(isred){
			model.ivRed.setVisibility(View.VISIBLE);
		}else{
			model.ivRed.setVisibility(View.GONE);
		}
		ImageView headerImg = model.header;
		if(cus.customerId.equals("0") || cus.customerId.equals("500000000")){
			headerImg.setImageResource(R.drawable.xiaomeng);
		}else{
			if(cus.picUrl != null && !cus.picUrl.isEmpty() && !cus.picUrl.equals("--")){
				ImageManager.from(activity).displayImage(headerImg, cus.picUrl, 0);
			} else {
				if(sex!=null && sex.equals("1")){
					headerImg.setImageResource(R.drawable.female);
				}else if(sex!=null && !sex.equals("0")){
					headerImg.setImageResource(R.drawable.xiaomeng);
				}else{
					headerImg.setImageResource(R.drawable.headmale2);
				}
			}
		}
	}
    
}
