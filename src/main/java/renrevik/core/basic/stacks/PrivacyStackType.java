package renrevik.core.basic.stacks;

import unnamed.EnumEntries;
import unnamed.EnumEntriesList;

public enum PrivacyStackType {
   Privacy,
   User,
   VIP;

   /**
    * Built once from values(); every getEntries call returns this same list.
    */
   private static final EnumEntries entries = new EnumEntriesList(values());

   public static EnumEntries getEntries() {
      return entries;
   }
}
