/*
 * Queries two weekly efficiency readings for a book from the data server. Both methods compute the
 * same endDate: the current week's Monday at 00:00 local time, in epoch seconds. They post it as a
 * form together with token and bookId, and return a ManageInfo whose updateDate holds that same
 * value. The first reads one overall efficiency number from an object. The second reads an array
 * of typed values and copies each recognised type into its own field. Both return null when the
 * reply has no data or does not parse.
 */
package com.melvaren.useragent.api;

import android.text.TextUtils;

import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.HttpHelper;
import com.melvaren.lib.modcore.model.ManageInfo;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务管理请求
 */
public class EfficiencyRequest extends BaseRequest {

    /**
     * get day efficiency.
     * @param token token
     * @param bookId book Id.
     * @return day efficiency.
     */
    public ManageInfo getFirstEfficiency(String token, String bookId) {
        //计算当前周的周一到现在(周日)的秒，以cache查询的。
        int sec = 0;
        Calendar calendar = Calendar.getInstance();
        // Calendar numbers the days SUNDAY=1 to SATURDAY=7. Sunday needs its own case because this
        // week's Monday lies six days before it, not one day after.
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        if (day_of_week == Calendar.SUNDAY) {
            sec = 24 * 3600 * 6;
        } else {
            // Days back to Monday: Monday (2) gives 0 and Wednesday (4) gives 2, so sec is 172800.
            day_of_week -= 2;
            sec = 24 * 3600 * day_of_week;
        }

        // Clearing the time fields moves the calendar to today's midnight, so subtracting sec
        // lands on Monday 00:00. For example, Wednesday 15:30 becomes Monday 00:00 of the same
        // week.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Converted to seconds before the int cast. This value is both sent as endDate and stored
        // as updateDate.
        int dateTime = (int) (calendar.getTimeInMillis() / 1000 - sec);

        HttpHelper httpHelper = createHttpHelper();
        httpHelper.setFormPost(true);
        httpHelper.addParam("token", token);
        httpHelper.addParam("bookId", bookId);
        httpHelper.addParam("endDate", dateTime);

        // The reply data must be a JSON object with a numeric "efficiency" field. If the field is
        // missing, getDouble throws and the method returns null rather than a partly filled
        // ManageInfo.
        response = httpHelper.request(ServerConfig.dataUrl + "efficiency/first");

        String data = response.getData();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject j1 = new JSONObject(data);
                ManageInfo manageInfo = new ManageInfo();
                manageInfo.setManageIndex(j1.getDouble("efficiency"));
                // updateDate records the week start that was queried, not the time of the call.
                manageInfo.updateDate = dateTime;

                return manageInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * get second efficiency.
     * @param token token
     * @param bookId bookId.
     * @return the efficiency.
     */
    public ManageInfo getSecondEfficiency(String token, String bookId) {

        //计算当前周的周一到现在(周日)的秒
        Calendar calendar = Calendar.getInstance();
        // Same Monday computation as getFirstEfficiency; if the week start ever changes, keep both
        // in step.
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        int sec = 0;
        if (day_of_week == Calendar.SUNDAY) {
            sec = 24 * 3600 * 6;
        } else {
            day_of_week -= 2;
            sec = 24 * 3600 * day_of_week;
        }

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int dateTime = (int) (calendar.getTimeInMillis() / 1000 - sec);

        HttpHelper httpHelper = createHttpHelper();
        httpHelper.setFormPost(true);
        httpHelper.addParam("token", token);
        httpHelper.addParam("bookId", bookId);
        httpHelper.addParam("endDate", dateTime);

        response = httpHelper.request(ServerConfig.dataUrl + "efficiency/second");
        String data = response.getData();
        if (!TextUtils.isEmpty(data)) {
            try {
                // Here the reply data is a top-level JSON array of {type, efficiency} entries.
                JSONArray array = new JSONArray(data);
                ManageInfo manageInfo = new ManageInfo();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject j1 = array.getJSONObject(i);
                    int typeId = j1.getInt("type");
                    double efficiency = j1.getDouble("efficiency");

                    // Types other than 1, 2, 3, 4, 5, 10 and 52 are skipped silently. If a type
                    // repeats, the later entry overwrites the earlier one, and types absent from
                    // the reply leave their fields at whatever ManageInfo initialises them to.
                    if (typeId == 1) {
                        manageInfo.assetEffiency = efficiency;
                    } else if (typeId == 2) {
                        manageInfo.debtCapacity = efficiency;
                    } else if (typeId == 3) {
                        manageInfo.profitability = efficiency;
                    } else if (typeId == 4) {
                        manageInfo.cashGet = efficiency;
                    } else if (typeId == 5) {
                        manageInfo.billingLevel = efficiency;
                    } else if (typeId == 10) {
                        manageInfo.inventoryTurnover = efficiency;
                    } else if (typeId == 52) {
                        manageInfo.saleRate = efficiency;
                    }
                }
                manageInfo.updateDate = dateTime;

                return manageInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
