/*
 * Receives WeChat SDK callbacks for login. onCreate hands the launching intent to the SDK, which
 * calls onReq or onResp on this activity. onResp turns a send-auth response into an AuthSuccess
 * carrying the authorization code or an AuthError. It delivers that result once to the callback in
 * the shared holder, clears the callback, and finishes the activity for every response type.
 */
package renrevik.core.service.ui.login.wechat;

import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Objects;

import unnamed.AuthError;
import unnamed.AuthResultCallback;
import unnamed.AuthSuccess;
import unnamed.BaseActivity;
import unnamed.Intrinsics;
import unnamed.Logger;
import unnamed.WechatLoginAuthCallback;

public final class WechatEntryActivity extends BaseActivity implements IWXAPIEventHandler {
   /**
    * Must be set before onCreate runs, which throws if it is still null.
    */
   public IWXAPI wechatApi;
   public WechatLoginAuthCallback wechatLoginAuthCallback;
   public final Logger logger = new Logger("WechatEntryActivity", 0);

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      IWXAPI api = this.wechatApi;
      if (api == null) {
         Intrinsics.throwUninitializedPropertyAccessException("wechatApi");
         throw null;
      }

      api.handleIntent(this.getIntent(), this);
   }

   @Override
   public final void onReq(BaseReq req) {
      String tag = this.logger.tag;
      // Requests are only logged, and only when INFO is enabled for the logger's tag.
      if (Log.isLoggable(tag, Log.INFO)) {
         String message = req.toString();
         Log.i(tag, message == null ? "null" : message);
      }
   }

   @Override
   public final void onResp(BaseResp resp) {
      // 1 is the WeChat SDK's send-auth response type
      if (resp.getType() == 1) {
         Object authResult;
         // Only 0 can yield success; -2 gets the cancel message, while -4 and every other code
         // share the failure message.
         switch (resp.errCode) {
            case -4 -> {
               authResult = new AuthError("微信授权失败");
            }
            case -2 -> {
               authResult = new AuthError("取消微信授权");
            }
            case 0 -> {
               SendAuth.Resp authResp = resp instanceof SendAuth.Resp ? (SendAuth.Resp) resp : null;
               // A success code on a response that is not a SendAuth.Resp still becomes a failure;
               // a null code throws.
               authResult = authResp != null ? new AuthSuccess(Objects.requireNonNull(authResp.code)) : new AuthError("微信授权失败");
            }
            default -> {
               authResult = new AuthError("微信授权失败");
            }
         }

         WechatLoginAuthCallback callbackHolder = this.wechatLoginAuthCallback;
         if (callbackHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wechatLoginAuthCallback");
            throw null;
         }

         AuthResultCallback callback = callbackHolder.callback;
         if (callback != null) {
            callback.onResult(authResult);
         }

         // Clearing it means a later response finds no callback and delivers nothing.
         callbackHolder.callback = null;
      }

      this.finish();
   }
}
