/*
 * Shows a list page with a header view and a ProfessionalAdapter, plus two buttons: one starts a
 * dial intent and the other opens UpgradeWebViewActivity. The page listens for the local broadcast
 * "action.activateBossRoleFinished" and closes when it arrives, so finishing the activation flow
 * also removes this page. onCreate sets the layout before findWidget, initWidget and setListener,
 * which need those views to exist.
 */
package com.melvaren.app.ui.professional;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.module.res.R;
import com.melvaren.app.ui.professional.adapter.ProfessionalAdapter;
import com.melvaren.app.util.IntentUtils;

import java.util.Set;

public class UpgradeProfessionalActivity extends BaseActivity implements View.OnClickListener {

    private View headView;
    private ListView contentListView;
    private Button phoneConsultationButton;
    private Button purchaseServiceButton;

    /***
     * launcher
     *
     * @param context context
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, UpgradeProfessionalActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        contentListView = (ListView) findViewById(R.id.professional_content_lv);
        // The list is passed as parent only for layout params and the view is not attached here;
        // addHeaderView attaches it in initWidget.
        headView = LayoutInflater.from(this).inflate(R.layout.upgrade_professional_head_view, contentListView, false);
        phoneConsultationButton = (Button) findViewById(R.id.phone_consultation_btn);
        purchaseServiceButton = (Button) findViewById(R.id.purchase_service_btn);
    }

    @Override
    protected String getPageId() {
        return "";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mTitleTv.setText("");

        // The header is added before setAdapter; older platform ListView versions accept header
        // views only before an adapter is set.
        contentListView.addHeaderView(headView);
        ProfessionalAdapter professionalAdapter = new ProfessionalAdapter(this);

        contentListView.setAdapter(professionalAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_professional);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void setListener() {
        super.setListener();

        phoneConsultationButton.setOnClickListener(this);
        purchaseServiceButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.phone_consultation_btn) {
            String phoneNumber = "";
            Intent phoneIntent = IntentUtils.getDialIntent(phoneNumber);
            startActivity(phoneIntent);
        } else if (id == R.id.purchase_service_btn) {
            UpgradeWebViewActivity.launch(this);
        }
    }

    @Override
    public void onLocalReceive(Intent intent) {
        // The parent handles its own actions first; this page adds only finishing on the
        // activation action.
        super.onLocalReceive(intent);

        if ("action.activateBossRoleFinished".equals(intent.getAction())) {
            finish();
        }
    }

    @Override
    public Set<String> registerLocalReceivers() {
        // The parent's set is extended rather than replaced, so the parent's own actions stay
        // registered.
        Set<String> actionSet = super.registerLocalReceivers();
        actionSet.add("action.activateBossRoleFinished");

        return actionSet;
    }
}
