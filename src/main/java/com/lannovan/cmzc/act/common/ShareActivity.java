/*
 * Share screen with five targets: QQ, QZone, WeChat chat, WeChat Moments and Sina Weibo. Each tap
 * builds that platform's ShareSDK parameters with the same title, text, image path from
 * ApiConstants and landing page. Four targets share directly and report back through
 * shareListener; Weibo goes through OnekeyShare in silent mode instead.
 */
package com.lannovan.cmzc.act.common;

import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lannovan.cmzc.ApiConstants;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;

import java.util.HashMap;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

	private View qqShareView;
	private View qzoneShareView;
	private View wechatShareView;
	private View wechatMomentShareView;
	private View sinaShareView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_share);
		qqShareView = findViewById(R.id.ll_qq_share);
		qzoneShareView = findViewById(R.id.ll_qzone_share);
		wechatShareView = findViewById(R.id.ll_wechat_share);
		sinaShareView = findViewById(R.id.ll_sina_share);
		wechatMomentShareView = findViewById(R.id.ll_wechat_moment_share);
		
		qqShareView.setOnClickListener(this);
		qzoneShareView.setOnClickListener(this);
		wechatShareView.setOnClickListener(this);
		sinaShareView.setOnClickListener(this);
		wechatMomentShareView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_qq_share:
			QQ.ShareParams qqSp = new QQ.ShareParams();
			qqSp.setTitle("示例平台-只赚不赔的“原始股”");
			// For QQ, the link comes from the title URL.
			qqSp.setTitleUrl("http://m.company.example/About/APPClient"); 
			qqSp.setText("示例平台专为优质新经济项目提供众投服务，保底8%年收益；是业内唯一一家实现自由退出的众筹平台");
			qqSp.setImagePath(ApiConstants.SHARE_IMAGE_PATH);
			Platform qq = ShareSDK.getPlatform (QQ.NAME);
			qq.setPlatformActionListener(shareListener);
			qq.share(qqSp);
			break;
		case R.id.ll_qzone_share:
			QZone.ShareParams qzoneSp = new QZone.ShareParams();
			qzoneSp.setTitle("示例平台-只赚不赔的“原始股”");
			qzoneSp.setTitleUrl("http://m.company.example/About/APPClient"); 
			qzoneSp.setText("示例平台专为优质新经济项目提供众投服务，保底8%年收益；是业内唯一一家实现自由退出的众筹平台");
			qzoneSp.setImagePath(ApiConstants.SHARE_IMAGE_PATH);
			// QZone also sets a site name and site URL on top of the QQ fields.
			qzoneSp.setSite("示例平台");
			qzoneSp.setSiteUrl("http://m.company.example/About/APPClient");
			Platform qzone = ShareSDK.getPlatform (QZone.NAME);
			qzone.setPlatformActionListener(shareListener);
			qzone.share(qzoneSp);
			break;
		case R.id.ll_wechat_share:
			Wechat.ShareParams wechatSp = new Wechat.ShareParams();
			// The webpage share type makes WeChat post a link card that opens the setUrl address,
			// so no title URL is set.
			wechatSp.setShareType(Platform.SHARE_WEBPAGE);
			wechatSp.setTitle("示例平台-只赚不赔的“原始股”");
			wechatSp.setText("示例平台专为优质新经济项目提供众投服务，保底8%年收益；是业内唯一一家实现自由退出的众筹平台");
			wechatSp.setImagePath(ApiConstants.SHARE_IMAGE_PATH);
			wechatSp.setUrl("http://m.company.example/About/APPClient");
			Platform wechat = ShareSDK.getPlatform (Wechat.NAME);
			wechat.setPlatformActionListener(shareListener);
			wechat.share(wechatSp);
			break;
		case R.id.ll_sina_share:
			OnekeyShare oks = new OnekeyShare();
			// Authorization skips single sign-on through an installed client app.
			oks.disableSSOWhenAuthorize();

			oks.setTitle("示例平台-只赚不赔的“原始股”");
			oks.setTitleUrl("http://m.company.example/About/APPClient");
			oks.setText("示例平台专为优质新经济项目提供众投服务，保底8%年收益；是业内唯一一家实现自由退出的众筹平台");
			oks.setImagePath(ApiConstants.SHARE_IMAGE_PATH);
			oks.setUrl("http://m.company.example/About/APPClient");
			oks.setComment("示例平台专为优质新经济项目提供众投服务，保底8%年收益；是业内唯一一家实现自由退出的众筹平台");
			oks.setSite("示例平台-只赚不赔的“原始股”");
			oks.setSiteUrl("http://m.company.example/About/APPClient");
			// Fixes the target to Weibo, and silent mode shares without showing the editing page;
			// shareListener is not attached on this path.
			oks.setPlatform(SinaWeibo.NAME);
			oks.setSilent(true);
			oks.show(this);
			break;
		case R.id.ll_wechat_moment_share:
			WechatMoments.ShareParams momentsSp = new WechatMoments.ShareParams();
			momentsSp.setShareType(Platform.SHARE_WEBPAGE);
			momentsSp.setTitle("示例平台-只赚不赔的“原始股”");
			momentsSp.setText("示例平台专为优质新经济项目提供众投服务，保底8%年收益；是业内唯一一家实现自由退出的众筹平台");
			momentsSp.setImagePath(ApiConstants.SHARE_IMAGE_PATH);
			momentsSp.setUrl("http://m.company.example/About/APPClient");
			Platform wechatMoments = ShareSDK.getPlatform (WechatMoments.NAME);
			wechatMoments.setPlatformActionListener(shareListener);
			wechatMoments.share(momentsSp);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Shared by the four direct share paths, turning each outcome into a single toast: success,
	 * failure or cancel.
	 */
	private PlatformActionListener shareListener = new PlatformActionListener() {

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			showLongToast("分享成功");
			System.out.println("===================================");
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			showLongToast("分享失败");
		}

		@Override
		public void onCancel(Platform platform, int action) {
			showLongToast("分享取消");
		}
	};
	
}
