/*
 * Submits an edited manifest to the cashier device instead of storing it directly. submitToCashier
 * hands manifestCallback to the inherited submitManifest, which is expected to call back with the
 * manifest's header, transactions and amounts. The callback forwards them through
 * ManifestRequest.preInsertManifest with the cashier and book ids and stores the reply text in
 * printResult. submitToCashier then returns either the Manifest that submitManifest produced or
 * that stored reply text.
 */
package com.melvaren.lib.modservice.manifest;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestInfo;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.api.ManifestRequest;

public class ReceiptPrinter extends ManifestEditor {

    /**
     * Shared between the callback and submitToCashier; it holds the reply from the latest request
     * and stays empty if the callback never ran.
     */
    private String printResult = "";

    public ReceiptPrinter(@NonNull ServiceAgent host, int billType) {
        super(host, billType);
    }

    public ReceiptPrinter(@NonNull ServiceAgent host, Manifest manifest, boolean deleteLastTrans) {
        super(host, manifest, deleteLastTrans);
    }

    /**
     * Returns 0 when the request answers with an empty string and -1 otherwise. The text is kept
     * for submitToCashier.
     */
    private ManifestSubmitter manifestCallback = new ManifestSubmitter() {
        @Override
        public int submit(ManifestService service, ManifestInfo manifestInfo, Manifest.ManifestTransaction[] manifestTransactions, double discount, double eraseAmount, String partnerUUID, String accountUUID, long linkedManifestId) {
            // Reads the cashier id fresh on every submit, unlike CashierPrinter, which reads it
            // once in its constructor.
            String cashierId = session.getServiceManager().getBookInfoService().getCashierId();
            String bookId = session instanceof SyncUserAgent ? ((SyncUserAgent)session).getCurrentBookId() : "";
            ManifestRequest manifestRequest = new ManifestRequest();
            // dateInSecond is narrowed to int before sending, and the inherited transactionArray
            // and extraRemark go with each request.
            printResult = manifestRequest.preInsertManifest(cashierId, bookId, manifestTransactions, transactionArray,
                    manifestInfo.type, (int)manifestInfo.dateInSecond, manifestInfo.id, discount, manifestInfo.manifestRemark,
                    eraseAmount, partnerUUID, accountUUID, linkedManifestId, extraRemark);
            return TextUtils.isEmpty(printResult) ? 0 : -1;
        }
    };

    @Nullable
    public Object submitToCashier() {
        // -1 means no table is linked, so the user is prompted for a table number and nothing is
        // sent.
        if(linkedManifestId == -1) {
            return "请输入餐桌号";
        } else {
            Object result = submitManifest(session, manifest, eraseAmount, "", linkedManifestId, extraRemark, manifestCallback);
            // When submitManifest returns anything but a Manifest, the cashier's reply text is
            // returned instead, or "" if the callback was never reached.
            return result instanceof Manifest ? result : printResult;
        }
    }

    /**
     * Replaces the id on the manifest being edited and should be called before submitToCashier for
     * the new id to be used.
     */
    public void setManifestUuid(String manifestUuid) {
        manifest.setId(manifestUuid);
    }
}
