package com.melvaren.useragent.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvaren.lib.modcore.model.UserInfo;

/**
 * 注册的结果
 */
public class RegisterResult implements Parcelable {

    private boolean success;
    private String message;
    private String errorMessage;
    private UserInfo userInfo;

    public RegisterResult() {
    }

    protected RegisterResult(Parcel in) {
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

    public static final Creator<RegisterResult> CREATOR = new Creator<RegisterResult>() {
        @Override
        public RegisterResult createFromParcel(Parcel in) {
            return new RegisterResult(in);
        }

        @Override
        public RegisterResult[] newArray(int size) {
            return new RegisterResult[size];
        }
    };
}
