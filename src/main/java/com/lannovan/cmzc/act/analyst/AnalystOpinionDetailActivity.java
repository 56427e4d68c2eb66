/*
 * Shows one analyst opinion passed in by the launching intent, filling the analyst header and the
 * opinion's title, date and content from that Topic. Tapping the analyst info area either opens
 * AnalystDetailActivity for the opinion's author or closes this screen, as a boolean extra
 * decides.
 */
package com.lannovan.cmzc.act.analyst;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.bean.Topic;
import com.lannovan.cmzc.widget.roundimageview.RoundImageView;

/** 观点详情 */
public class AnalystOpinionDetailActivity extends BaseActivity {
	protected RoundImageView headImage; // 分析师头像
	protected TextView nameView; // 分析师姓名
	protected TextView introView; // 分析师简介
	private TextView titleView; // 观点标题
	protected TextView dateView; // 日期
	protected TextView contentView; // 内容
	
	private Topic opinion; // 观点
	private View infoLayout; // 分析师信息，点击跳转到分析师详情或关闭此页面
	/**
	 * Defaults to false, so callers that omit the extra get the close behaviour.
	 */
	private boolean goDetail = false; // 是否跳转到详情
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyst_opinion_detail);

		
		// 获取观点
		opinion = (Topic) getIntent().getSerializableExtra("extra_analyst_opinion");
		// 是否跳转到详情，某些页面只需要关闭此页面
		goDetail = getIntent().getBooleanExtra("extra_analyst_go_detail", false);
		
		// initOpinionViews reads opinion without a null check, so the intent must carry the
		// extra_analyst_opinion Topic.
		initOpinionViews();
	}
	/** 初始化控件 */
	private void initOpinionViews() {
		headImage = (RoundImageView) findViewById(R.id.riv_head);
		nameView = (TextView) findViewById(R.id.tv_name);
		introView = (TextView) findViewById(R.id.tv_intro);
		titleView = (TextView) findViewById(R.id.tv_opinion_title);
		dateView = (TextView) findViewById(R.id.tv_date);
		contentView = (TextView) findViewById(R.id.tv_content);
		infoLayout = findViewById(R.id.ll_analyst_info);
		
		nameView.setText(opinion.getUsername());
		introView.setText(opinion.getUsermemo());
		titleView.setText(opinion.getTitle());
		dateView.setText(opinion.getCreated());
		contentView.setText(opinion.getContent());
		// The user photo URL is loaded into the round head image through the application's display
		// helper, which is also passed the img_user_head resource.
		XJBApplication.getIns().display(opinion.getUserphoto(), headImage, R.mipmap.img_user_head);
		
		infoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goDetail) {
					Intent intent = new Intent(AnalystOpinionDetailActivity.this, AnalystDetailActivity.class);
					// The opinion's user id becomes the analyst id that AnalystDetailActivity
					// reads from extra_analyst_id.
					intent.putExtra("extra_analyst_id", opinion.getUserid());
					startActivity(intent);
				} else {
					finish();
				}
			}
		});
	}
}
