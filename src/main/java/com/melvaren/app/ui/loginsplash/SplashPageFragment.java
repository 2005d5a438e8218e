/*
 * One carousel page: a background image and up to three title lines, set up through the arguments
 * bundle. newInstance stores the values under fixed keys. onCreateView inflates the layout and
 * keeps the four views in fields. onActivityCreated runs after that, reads the arguments and fills
 * the views. Passing values as arguments rather than fields lets them survive re-creation of the
 * fragment.
 */
package com.melvaren.app.ui.loginsplash;

import com.melvaren.app.R;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.base.BaseFragment;

/**
 * 页面碎片
 *
 */
public class SplashPageFragment extends BaseFragment {

    /**
     * 图片背景
     */
    private ImageView imageView;

    /**
     * 标题
     */
    private TextView firstTitleView, secondTitleView, thirdTitleView;

    /**
     * 构造Fragment对象
     *
     * @param backgroundResId 图片背景res id
     * @param firstTitle      第一个标题
     * @param secondTitle     第二个标题
     * @param thirdTitle      第三个标题
     * @return 包含一些图片背景、标题文本的Fragment
     */
    public static SplashPageFragment newInstance(int backgroundResId, String firstTitle, String secondTitle, String thirdTitle) {

        SplashPageFragment fragment = new SplashPageFragment();

        Bundle bundle = new Bundle();
        // These keys must match the ones read in onActivityCreated.
        bundle.putInt("background", backgroundResId);
        bundle.putString("firstTitle", firstTitle);
        bundle.putString("secondTitle", secondTitle);
        bundle.putString("thirdTitle", thirdTitle);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public String getPageId() {
        return "闪屏登录-轮播图Fragment";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are used without a null check, so the fragment must be created through
        // newInstance.
        Bundle args = getArguments();
        // 背景
        int backgroundResId = args.getInt("background");
        // An id of 0, which is what getInt returns for a missing key, leaves the layout's own
        // background in place.
        if (backgroundResId != 0) {
            imageView.setBackgroundResource(backgroundResId);
        }
        // 第一个标题
        String firstTitle = args.getString("firstTitle");
        // A null or empty title hides its view, and setText still runs with that value.
        if (TextUtils.isEmpty(firstTitle)) {
            firstTitleView.setVisibility(View.GONE);
        }
        firstTitleView.setText(firstTitle);
        // 第二个标题
        String secondTitle = args.getString("secondTitle");
        if (TextUtils.isEmpty(secondTitle)) {
            secondTitleView.setVisibility(View.GONE);
        }
        secondTitleView.setText(secondTitle);
        // 第三个标题
        String thirdTitle = args.getString("thirdTitle");
        if (TextUtils.isEmpty(thirdTitle)) {
            thirdTitleView.setVisibility(View.GONE);
        }
        thirdTitleView.setText(thirdTitle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are kept in fields because onActivityCreated fills them later.
        View view = inflater.inflate(R.layout.item_splash_login_view, null);
        imageView = (ImageView) view.findViewById(R.id.item_splash_login_iv);
        firstTitleView = (TextView) view.findViewById(R.id.item_splash_first_title_tv);
        secondTitleView = (TextView) view.findViewById(R.id.item_splash_second_title_tv);
        thirdTitleView = (TextView) view.findViewById(R.id.item_splash_third_title_tv);
        return view;
    }
}
