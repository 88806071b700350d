/*
 * Shows the terms-of-use image under a title bar whose left button closes the page. The setup runs
 * once in onCreate, after the layout is set.
 */
package com.callanix.talent.view.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.zalvedor.R;

/**
 * 使用须知页面: 显示使用条款图片.
 */
public class SettingTermsOfUseActivity extends BaseActivity {

    private TitleBarView mTitleBarView;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_terms_of_use);
        init();
    }

    private void init() {
        mTitleBarView = (TitleBarView) findViewById(R.id.setting_terms_of_use_activity_title_bar);
        mImageView = (ImageView) findViewById(R.id.setting_terms_of_use_activity_imageview);

        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The image comes straight from a drawable resource; this code sets no scaling or loading.
        mImageView.setImageResource(R.drawable.terms_of_use);
    }
}
