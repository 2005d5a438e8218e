/*
 * Refunds a card in the background for the first transaction of the current order under a new
 * manifest id, then shows success or failure from the returned status.
 */
package com.melvaren.app.ui.pay;

import android.content.Context;
import android.os.AsyncTask;

import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.List;

public class RefundTask extends AsyncTask<Void, Void, Integer> {

    private Context context;
    private ManifestOperateService operateService;

    public RefundTask(Context context, ManifestOperateService operateService) {
        this.context = context;
        this.operateService = operateService;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return refund(params);
    }

    @Override
    protected void onPostExecute(Integer refundStatus) {
        showRefundResult(refundStatus);
    }

    /**
     * Status stays -1 when there is no service; -1 is the only value treated as failure.
     */
    protected Integer refund(Void[] params) {
        int status = -1;
        if (operateService != null) {
            Contacts contacts = operateService.getContacts();
            String manifestId = operateService.generateManifestId();
            operateService.setManifestId(manifestId);

            List<Manifest.ManifestTransaction> transactions = operateService.getTransactions();
            Manifest.ManifestTransaction transaction = transactions.get(0);
            // The refund amount is unit price times count of the first transaction only; for
            // example, price 12.5 and count 2 give 25.0.
            double needPay = transaction.getProductPrice() * transaction.getProductCount();

            status = operateService.refundCard(contacts, manifestId, needPay);

        }
        return status;
    }

    protected void showRefundResult(Integer refundStatus) {
        super.onPostExecute(refundStatus);

        // Any status other than -1, including 0 or other negatives, counts as success.
        if (refundStatus != -1){
            ToastUtils.showToast(context, "退卡成功");
        } else {
            ToastUtils.showToast(context, "退卡失败");
        }
    }

}
