/*
 * Factory whose get builds a new FaceDetectorRepository from the context provider's value; create
 * wraps a provider, and newInstance builds one directly from a Context.
 */
package renrevik.feature.image.vision.compliance.face;

import android.content.Context;

import unnamed.Provider;

public final class FaceDetectorRepository_Factory implements Provider {
   private final Provider contextProvider;

   private FaceDetectorRepository_Factory(Provider contextProvider) {
      this.contextProvider = contextProvider;
   }

   @Override
   public FaceDetectorRepository get() {
      // The cast throws ClassCastException if the provider yields anything other than a Context.
      return newInstance((Context)this.contextProvider.get());
   }

   public static FaceDetectorRepository_Factory create(Provider contextProvider) {
      return new FaceDetectorRepository_Factory(contextProvider);
   }

   public static FaceDetectorRepository newInstance(Context context) {
      return new FaceDetectorRepository(context);
   }
}
