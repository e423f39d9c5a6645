/*
 * Four platform kinds, ANDROID, JVM, NATIVE and WEB, with no extra state.
 */
package unnamed;

public enum Platform {
   ANDROID,
   JVM,
   NATIVE,
   WEB;
}
