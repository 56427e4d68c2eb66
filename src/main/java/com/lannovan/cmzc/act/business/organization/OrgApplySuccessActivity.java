/*
 * Shows a result screen chosen by the int extra "type", which defaults to 0, with an optional
 * "reason" text. Types 0, 3 and 4 show a submitted message, 1 shows an under-review state, and 2
 * shows a rejection. The single bottom button returns to MainActivity for every type except 2,
 * which reopens OrganizationApplyActivity. This screen finishes in both cases.
 */
package com.lannovan.cmzc.act.business.organization;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.act.MainActivity;
import com.lannovan.cmzc.util.StringUtils;

public class OrgApplySuccessActivity extends BaseActivity {

    private TextView titleText; //标题
    private ImageView rightIcon; //标题右边图标

    private TextView returnHomeButton;
    private ImageView resultIcon;
    private TextView resultTitleText;
    private TextView resultDescText;
    /**
     * Values 0 to 4 each set their own title, icon and texts; any other value leaves the layout's
     * defaults and makes the button do nothing.
     */
    private int resultType = 0;
    private String rejectReason = "";

    @Override
    protected void initViews() {
        super.initViews();
        // The content view is set after super.initViews, and every findViewById below depends on
        // it.
        setContentView(R.layout.activity_org_apply_suucess);

        titleText = (TextView) findViewById(R.id.tv_title_common);

        rightIcon = (ImageView) findViewById(R.id.iv_right_title_common);
        rightIcon.setVisibility(View.GONE);

        returnHomeButton = (TextView) findViewById(R.id.tv_return_home);

        resultIcon = (ImageView) findViewById(R.id.iv_apply_success);
        resultTitleText = (TextView) findViewById(R.id.tv_des_title_apply_success);
        resultDescText = (TextView) findViewById(R.id.tv_des_apply_success);

        resultType = getIntent().getIntExtra("type", 0);
        // Only type 2 reads this; when it is empty, the shared tip string is shown instead.
        rejectReason = getIntent().getStringExtra("reason");
        switch (resultType) {
            case 0:
                titleText.setText("机构会员");
                resultIcon.setImageResource(R.mipmap.icon_org_apply_success);
                resultTitleText.setText("恭喜你，提交成功！");
                resultDescText.setText(getResources().getString(R.string.org_apply_suucess_tip));
                returnHomeButton.setText("返回首页");
                break;
            case 1:
                titleText.setText("申请状态");
                resultIcon.setImageResource(R.mipmap.icon_org_apply_audit);
                resultTitleText.setText("审核中");
                // Types 0, 1, 3 and 4 all show the same tip string as their description.
                resultDescText.setText(getResources().getString(R.string.org_apply_suucess_tip));
                returnHomeButton.setText("返回首页");
                break;
            case 2:
                titleText.setText("申请状态");
                resultIcon.setImageResource(R.mipmap.icon_org_apply_refused);
                resultTitleText.setText("审核未通过");
                if (!StringUtils.isEmpty(rejectReason)) {
                    resultDescText.setText(rejectReason);
                } else {
                    resultDescText.setText(getResources().getString(R.string.org_apply_suucess_tip));
                }
                // Only the rejected state relabels the button, and clicking it leads back to the
                // application screen.
                returnHomeButton.setText("重新审核");
                break;

            case 3:
                titleText.setText("挂牌项目申请");
                resultIcon.setImageResource(R.mipmap.icon_org_apply_success);
                resultTitleText.setText("恭喜你，提交成功！");
                resultDescText.setText(getResources().getString(R.string.org_apply_suucess_tip));
                returnHomeButton.setText("返回首页");
                break;
            case 4:
                titleText.setText("挂牌项目推荐");
                resultIcon.setImageResource(R.mipmap.icon_org_apply_success);
                resultTitleText.setText("恭喜你，提交成功！");
                resultDescText.setText(getResources().getString(R.string.org_apply_suucess_tip));
                returnHomeButton.setText("返回首页");
                break;
        }

        returnHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses resultType as read at creation, so the button matches the state shown.
                switch (resultType) {
                    case 0:
                    case 1:
                    case 3: //从挂牌项目申请进来的
                    case 4:
                        Intent intent = new Intent(OrgApplySuccessActivity.this, MainActivity.class);
                        // With CLEAR_TOP, any activities above an existing MainActivity in the
                        // task are removed. This screen is also finished explicitly.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        OrgApplySuccessActivity.this.startActivity(intent);
                        OrgApplySuccessActivity.this.finish();
                        break;
                    case 2:
                        Intent applyIntent = new Intent(OrgApplySuccessActivity.this, OrganizationApplyActivity.class);
                        // No flags are set; finishing removes this result screen so back does not
                        // return to it.
                        OrgApplySuccessActivity.this.startActivity(applyIntent);
                        OrgApplySuccessActivity.this.finish();
                        break;
                }


            }
        });

    }
}
