/*
 * Application entry point whose onCreate and generatedComponent are native, so their behaviour is
 * not in Java; the class holds an injected flag and a component manager built from a switching
 * provider.
 */
package com.renrevik.aimage;

import com.fuck.dialog.vip;

import unnamed.ComponentManager;
import unnamed.GeneratedComponentManager;
import unnamed.SwitchingProvider;

public final class MainApplication extends vip implements GeneratedComponentManager {
   public boolean injected = false;
   public final ComponentManager componentManager = new ComponentManager(new SwitchingProvider(24, this));

   public MainApplication() {
      super(0);
   }

   @Override
   public final native void onCreate();

   @Override
   public final native Object generatedComponent();

   static {
      knmb.classesInit0(0);
   }
}
