// Stand-in for Umeng push's IUmengRegisterCallback: told the result of PushAgent.register, the
// device token on success or an error code and description on failure.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
