/*
 * Lets the user edit one text value that arrives in the launching intent's "title" and "content"
 * extras, and hands it back through setResult, so a caller started for a result reads the edited
 * text from the "content" extra when the code is RESULT_OK.
 */
package com.allemex.P.activity.PersonalCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;

/*
 * 编辑个人信息的文本编辑界面
 */

public class TextEditPageActivity extends BaseActivity {
	private View titleBar;
	private ImageView iv_right;
	private TextView tv_title;
	private EditText et_content;
	private String title;
	private String content;
	/**
	 * Left empty; all setup for this page is done in onCreate instead.
	 */
	@Override
	protected void onActivityCreate() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.texteditpage);
		Intent intent = getIntent();  
		// A missing extra gives null here, and setText(null) leaves the title or field blank.
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		titleBar=findViewById(R.id.titleBar);
		// The title text and right icon are looked up inside the title bar view, so these ids
		// resolve within that bar rather than the whole layout.
		tv_title = (TextView) titleBar.findViewById(R.id.tv_title);
		iv_right=(ImageView) titleBar.findViewById(R.id.iv_right1);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_title.setText(title);
		et_content.setText(content);
		et_content.setHint("请输入..");
		// The right icon is shown here. The left icon closes the page with result code 0 and
		// returns no text; the right icon returns the edited text.
		iv_right.setVisibility(View.VISIBLE);
		titleBar.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 0 is the value of RESULT_CANCELED, so a caller checking for RESULT_OK
						// treats this as a cancel.
						setResult(0);
						finish();	
					}
				});
		iv_right.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						Intent data = new Intent();
						// The text is read when the icon is tapped, so whatever is in the field is
						// returned, including an empty string.
						data.putExtra("content", et_content.getText().toString());
						setResult(RESULT_OK, data);
						finish();					
					}
				});
	}
}
