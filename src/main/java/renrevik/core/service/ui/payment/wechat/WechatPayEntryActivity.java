/*
 * Receives WeChat pay results. The constructor registers a context-available listener. onCreate
 * runs base creation and initialises the lazily built activity component, then registers the app
 * ID with the SDK and passes it the launching intent. onNewIntent passes each later intent the
 * same way. onResp turns a pay response into PaySuccess or a PayError, hands it once to the
 * callback in the shared holder, clears that callback, and finishes the activity.
 */
package renrevik.core.service.ui.payment.wechat;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import unnamed.ActivityComponent;
import unnamed.BasePaymentActivity;
import unnamed.ContextAvailableListener;
import unnamed.Intrinsics;
import unnamed.PayCallback;
import unnamed.PayError;
import unnamed.PaySuccess;
import unnamed.ViewModelComponentHolder;
import unnamed.ViewModelFactory;
import unnamed.GeneratedComponentManager;
import unnamed.HiltFactories;
import unnamed.WechatPaymentCallbackHolder;

public final class WechatPayEntryActivity extends BasePaymentActivity implements IWXAPIEventHandler, GeneratedComponentManager {
   /**
    * Built lazily with double-checked locking on lock; volatile so other threads see the finished
    * component.
    */
   public volatile ActivityComponent activityComponent;
   public final Object lock = new Object();
   public boolean injected = false;
   public String wechatAppId;
   public IWXAPI wechatApi;
   public WechatPaymentCallbackHolder wechatPaymentCallback;

   public WechatPayEntryActivity() {
      this.addOnContextAvailableListener(new ContextAvailableListener(this, 1));
   }

   @Override
   public final Object generatedComponent() {
      return this.getActivityComponent().generatedComponent();
   }

   @Override
   public final ViewModelFactory getDefaultViewModelProviderFactory() {
      // Wraps the superclass's default factory rather than replacing it.
      return HiltFactories.createFactory(this, super.getDefaultViewModelProviderFactory());
   }

   public final ActivityComponent getActivityComponent() {
      if (this.activityComponent == null) {
         synchronized (this.lock) {
            if (this.activityComponent == null) {
               this.activityComponent = new ActivityComponent(this);
            }
         }
      }

      return this.activityComponent;
   }

   public final void performOnCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Initialised only after the base onCreate and before onCreate reads wechatApi and
      // wechatAppId.
      this.getActivityComponent().initialize();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      this.performOnCreate(savedInstanceState);
      IWXAPI api = this.wechatApi;
      if (api == null) {
         Intrinsics.throwUninitializedPropertyAccessException("wechatApi");
         throw null;
      }

      String appId = this.wechatAppId;
      if (appId == null) {
         Intrinsics.throwUninitializedPropertyAccessException("wechatAppId");
         throw null;
      }

      // The app ID is registered before any intent is handed to the SDK.
      api.registerApp(appId);
      api = this.wechatApi;
      if (api == null) {
         Intrinsics.throwUninitializedPropertyAccessException("wechatApi");
         throw null;
      }

      api.handleIntent(this.getIntent(), this);
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Drops the holder's activity reference so it does not keep the destroyed activity.
      ViewModelComponentHolder holder = this.getActivityComponent().viewModelHolder;
      if (holder != null) {
         holder.activity = null;
      }

   }

   @Override
   public final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // setIntent makes getIntent return the new intent, which is then passed to the SDK.
      this.setIntent(intent);
      IWXAPI api = this.wechatApi;
      if (api == null) {
         Intrinsics.throwUninitializedPropertyAccessException("wechatApi");
         throw null;
      }

      api.handleIntent(intent, this);
   }

   @Override
   public final void onReq(BaseReq req) {
   }

   @Override
   public final void onResp(BaseResp resp) {
      // 5 is the WeChat SDK's pay response type
      if (resp.getType() == 5) {
         Object payResult;
         // 0 is success and -2 gets the cancel message; every other code becomes the generic
         // payment-problem error.
         switch (resp.errCode) {
            case -2 -> payResult = new PayError("取消支付");
            case 0 -> payResult = PaySuccess.INSTANCE;
            default -> payResult = new PayError("支付出现问题");
         }

         WechatPaymentCallbackHolder callbackHolder = this.wechatPaymentCallback;
         if (callbackHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wechatPaymentCallback");
            throw null;
         }

         PayCallback callback = callbackHolder.callback;
         if (callback != null) {
            callback.onResult(payResult);
         }

         // Cleared after use, so a repeated response delivers nothing.
         callbackHolder.callback = null;
      }

      // Runs for every response type, not only pay responses.
      this.finish();
   }
}
