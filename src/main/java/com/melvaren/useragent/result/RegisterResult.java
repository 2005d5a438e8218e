package com.melvaren.useragent.result;

import android.os.Parcel;

/**
 * 注册的结果: 与登录的结果同样的内容
 */
public class RegisterResult extends LoginResult {

    public RegisterResult() {
    }

    protected RegisterResult(Parcel in) {
        super(in);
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
