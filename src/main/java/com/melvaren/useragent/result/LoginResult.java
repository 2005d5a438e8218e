package com.melvaren.useragent.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvaren.lib.modcore.model.UserInfo;

/**
 * 登录的结果
 */
public class LoginResult implements Parcelable {

    private boolean success;
    private String message;
    private String errorMessage;
    private UserInfo userInfo;

    public LoginResult() {
    }

    protected LoginResult(Parcel in) {
        success = in.readByte() != 0;
        message = in.readString();
        errorMessage = in.readString();
        userInfo = (UserInfo) in.readSerializable();
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** 显示给用户的说明: 错误信息, 没有时为服务器的信息 */
    public String getResultDesc() {
        return errorMessage != null && !errorMessage.isEmpty() ? errorMessage : message;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(message);
        dest.writeString(errorMessage);
        dest.writeSerializable(userInfo);
    }

    public static final Creator<LoginResult> CREATOR = new Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel in) {
            return new LoginResult(in);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };
}
