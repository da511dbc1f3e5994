/*
 * Factory whose get builds a new FaceEmbedderRepository from the context provider's value; create
 * wraps a provider, and newInstance builds one directly from a Context.
 */
package renrevik.feature.image.vision.compliance.face;

import android.content.Context;

import unnamed.Provider;

public final class FaceEmbedderRepository_Factory implements Provider {
   private final Provider contextProvider;

   private FaceEmbedderRepository_Factory(Provider contextProvider) {
      this.contextProvider = contextProvider;
   }

   @Override
   public FaceEmbedderRepository get() {
      // The cast throws ClassCastException if the provider yields anything other than a Context.
      return newInstance((Context)this.contextProvider.get());
   }

   public static FaceEmbedderRepository_Factory create(Provider contextProvider) {
      return new FaceEmbedderRepository_Factory(contextProvider);
   }

   public static FaceEmbedderRepository newInstance(Context context) {
      return new FaceEmbedderRepository(context);
   }
}
