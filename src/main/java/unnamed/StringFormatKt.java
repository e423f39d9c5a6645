package unnamed;

/** String helpers. */
public final class StringFormatKt {
   private StringFormatKt() {
   }

   /**
    * The key of the local chat history for these settings: the agent profile in use, "default"
    * when none is set.
    */
   public static String historyKeyOf(AppPreferences settings) {
      String profile = settings.activeProfile;
      return profile == null || profile.trim().isEmpty() ? "default" : profile;
   }
}
