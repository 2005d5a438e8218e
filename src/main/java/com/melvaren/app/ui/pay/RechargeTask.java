/*
 * Performs a recharge in the background under a freshly generated manifest id and shows the
 * outcome as a toast, where an empty result means success.
 */
package com.melvaren.app.ui.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public class RechargeTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private ManifestOperateService operateService;

    public RechargeTask(Context context, ManifestOperateService operateService) {
        this.context = context;
        this.operateService = operateService;
    }

    @Override
    protected String doInBackground(Void... params) {
        return recharge(params);
    }

    @Override
    protected void onPostExecute(String s) {
        showResult(s);
    }

    /**
     * The new id is stored on the service before recharge uses it. Returns an empty string when
     * there is no service.
     */
    protected String recharge(Void[] params) {
        String result = "";
        if (operateService != null) {
            String manifestId = operateService.generateManifestId();
            operateService.setManifestId(manifestId);

            result = operateService.recharge(manifestId);
        }
        return result;
    }

    protected void showResult(String s) {
        super.onPostExecute(s);
        // An empty string is the success signal; any other text is shown as the error message.
        if (TextUtils.isEmpty(s)) {
            ToastUtils.showToast(context, "充值成功");
        } else {
            ToastUtils.showToast(context, s);
        }
    }
}
