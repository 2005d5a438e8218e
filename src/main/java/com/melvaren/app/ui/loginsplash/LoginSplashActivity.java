/*
 * Full-screen page with a swipeable carousel, a row of dot indicators, and buttons to register or
 * log in. onCreate calls findWidget, initWidget and setListener in that order. initWidget reads
 * the page count from resources, builds one dot per page and sets the pager adapter; listeners are
 * attached last. Selecting a page recolors the dots, and the buttons start the register or login
 * page. The page listens for local login and register broadcasts and closes itself when either one
 * carries a successful result.
 */
package com.melvaren.app.ui.loginsplash;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.BaseView;
import com.melvaren.app.ui.loginsplash.pager.SplashPagerAdapter;
import com.melvaren.app.ui.user.LoginActivity;
import com.melvaren.app.ui.user.RegisterActivity;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.useragent.result.LoginResult;
import com.melvaren.useragent.result.RegisterResult;

import java.util.Set;

/**
 * 登录过度页
 *
 */
public class LoginSplashActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, BaseView {

    /**
     * 当前页红色圆形
     */
    private int redIndicatorRes;
    /**
     * 其他页灰色圆形
     */
    private int grayIndicatorRes;

    /**
     * 轮播图View
     */
    private ViewPager viewPager;
    /**
     * 指示器布局
     */
    private LinearLayout indicatorLayout;
    /**
     * 注册按钮
     */
    private Button registerButton;
    /**
     * 登录按钮
     */
    private Button loginButton;

    /**
     * 指示器单元
     */
    private View[] indicators;

    @Override
    protected void findWidget() {
        super.findWidget();
        viewPager = (ViewPager) findViewById(R.id.splash_register_vp);
        indicatorLayout = (LinearLayout) findViewById(R.id.splash_indicator_ll);
        registerButton = (Button) findViewById(R.id.splash_register_bt);
        loginButton = (Button) findViewById(R.id.splash_login_bt);
    }

    @Override
    protected String getPageId() {
        return "注册/登录";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Stored before buildIndicators runs, which uses them for the first dot and for the
        // others.
        redIndicatorRes = R.drawable.shape_circle_red;
        grayIndicatorRes = R.drawable.shape_circle_gray;

        // The same count goes to the dots and the pager adapter, so they match in number.
        int pageCount = getResources().getInteger(R.integer.login_splash_page);
        buildIndicators(pageCount);

        SplashPagerAdapter pagerAdapter = new SplashPagerAdapter(getSupportFragmentManager(), mContext, pageCount);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.splash_register_bt) {
            RegisterActivity.start(mContext);

        } else if (id == R.id.splash_login_bt) {
            LoginActivity.start(mContext);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 无状态栏
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login_splash);
        // Order matters: initWidget and setListener use the views that findWidget looks up, and
        // calling them first would leave those fields null.
        findWidget();
        initWidget();
        setListener();

    }

    @Override
    protected void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);

        String action = intent.getAction();
        // The login action is matched ignoring case and the register action exactly. Only a
        // non-null result that reports success closes the page, so a failed attempt leaves it
        // open.
        if ("action.login".equalsIgnoreCase(action)) {

            LoginResult result = intent.getParcelableExtra("extra.loginResult");
            if (result != null && result.isSuccess()) {
                //登录成功
                finish();
            }
        } else if ("action.userRegister".equals(action)) {

            //注册成功
            RegisterResult result = intent.getParcelableExtra("extra.userRegisterResult");
            if (result != null && result.isSuccess()) {
                finish();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // position is the 0-based page index, which matches the indexes in indicators.
        updateIndicators(position);
    }

    @Override
    protected Set<String> registerLocalReceivers() {
        // Adds to the set from the base class; these two actions are the ones handled in
        // onLocalReceive.
        Set<String> set = super.registerLocalReceivers();
        set.add("action.userRegister");
        set.add("action.login");
        return set;
    }

    @Override
    protected void setListener() {
        super.setListener();
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * 开启 LoginSplashActivity
     *
     * @param context context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginSplashActivity.class);
        context.startActivity(intent);
    }

    /**
     * 创建指示器实例
     *
     * @param pageCount 页数
     */
    private void buildIndicators(int pageCount) {

        // With zero or one page the dots are hidden and indicators stays null, so updateIndicators
        // then does nothing.
        if (pageCount <= 1) {
            indicatorLayout.setVisibility(View.GONE);
        } else {

            indicatorLayout.setVisibility(View.VISIBLE);
            // Clears any dots from an earlier call before rebuilding.
            indicatorLayout.removeAllViews();

            // One 10 dp value, converted to pixels, serves as dot width, dot height and gap. With
            // three pages, dot 0 is red with no margin and dots 1 and 2 are gray with a left
            // margin of one size, so the row spans five sizes.
            int size = DensityUtils.dpToPx(LoginSplashActivity.this, 10.0f);

            indicators = new View[pageCount];
            for (int i = 0; i < pageCount; i++) {

                // 每个单元独立的布局参数，只有非首个单元带左边距
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);

                View v = new View(LoginSplashActivity.this);
                if (i == 0) {
                    v.setBackgroundResource(redIndicatorRes);
                } else {
                    v.setBackgroundResource(grayIndicatorRes);
                    params.setMargins(size, 0, 0, 0);
                }
                v.setLayoutParams(params);

                indicators[i] = v;

                indicatorLayout.addView(v);
            }
        }
    }

    /**
     * 更新指示器单元
     *
     * @param position 指定位置
     */
    private void updateIndicators(int position) {
        // The length check matches buildIndicators. For example, position 2 of 3 pages makes dot 2
        // red and dots 0 and 1 gray.
        if (indicators != null && indicators.length > 1) {
            for (int i = 0; i < indicators.length; i++) {
                if (position == i) {
                    indicators[i].setBackgroundResource(redIndicatorRes);
                } else {
                    indicators[i].setBackgroundResource(grayIndicatorRes);
                }
            }
        }
    }
}
