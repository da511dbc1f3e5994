package renrevik.common.basic;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PrivacyType {
   Privacy,
   User,
   VIP;

   /**
    * Built once from values(); every getEntries call returns this same list.
    */
   private static final EnumEntries<PrivacyType> entries = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<PrivacyType> getEntries() {
      return entries;
   }
}
