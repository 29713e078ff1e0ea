// Stand-in for com.mukesh.OnOtpCompletionListener of android-otpview-pinview (JitPack only).
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
