/*
 * Validates pairing links and their parts with static, stateless helpers that share two compiled
 * patterns. parsePairingUri trims the text and parses it as a URI, then checks the scheme and the
 * pair host. It splits the raw query with parseQuery into ordered key/value pairs and checks
 * version, fingerprint, at most one relay, the direct addresses and the invite code, in that
 * order. It returns a PairingFailure naming the first check that fails, or a PairingSuccess
 * holding the invite.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class PairingUri {
   /**
    * Matches 43 URL-safe Base64 characters with no padding: 258 bits, which decodes to exactly 32
    * bytes.
    */
   public static final Regex FINGERPRINT_PATTERN = new Regex("^[A-Za-z0-9_-]{43}$");
   /**
    * Matches four dotted groups of one to three digits and a port of one to five digits;
    * parseAddress does the range checks.
    */
   public static final Regex ADDRESS_PATTERN = new Regex("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3}):(\\d{1,5})$");

   // Decodes a URL-safe Base64 fingerprint; null unless it yields exactly 32 bytes.
   public static byte[] decodeFingerprint(String str) {
      Object result;
      try {
         result = Base64.getUrlDecoder().decode(str);
      } catch (Throwable e) {
         result = new Result.Failure(e);
      }
      byte[] fp = (byte[]) (result instanceof Result.Failure ? null : result);
      return fp != null && fp.length == 32 ? fp : null;
   }

   public static boolean isValidFingerprint(String str) {
      return FINGERPRINT_PATTERN.matches(str) && decodeFingerprint(str) != null;
   }

   // Upper-cases, drops whitespace and dashes, and accepts only 8 characters from the code alphabet.
   public static String normalizeCode(String str) {
      String upper = str.toUpperCase(Locale.ROOT);
      StringBuilder builder = new StringBuilder();
      // Example: "ab cd-ef gh" becomes "ABCDEFGH", which has eight characters all in the alphabet
      // and is returned; "ABCD-EFG1" gives null because 1 is not in the alphabet.
      for (int i = 0; i < upper.length(); i++) {
         char c = upper.charAt(i);
         if (!CharsKt.isWhitespace(c) && c != '-') {
            builder.append(c);
         }
      }
      String code = builder.toString();
      if (code.length() != 8) {
         return null;
      }
      for (int i = 0; i < code.length(); i++) {
         // The alphabet leaves out I, O, 0 and 1, so any of these anywhere in the code makes the
         // result null.
         if (!StringsKt.contains("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code.charAt(i), false)) {
            return null;
         }
      }
      return code;
   }

   public static PairingResult parsePairingUri(String str) {
      Object parsed;
      try {
         // A URISyntaxException or any other throw gives the same not-a-pairing-link failure as a
         // wrong scheme or host.
         parsed = new URI(StringsKt.trim((CharSequence) str).toString());
      } catch (Throwable e) {
         parsed = new Result.Failure(e);
      }
      String relay = null;
      URI uri = (URI) (parsed instanceof Result.Failure ? null : parsed);
      PairingError notPairing = PairingError.NOT_AITURK;
      if (uri == null) {
         return new PairingFailure(notPairing);
      }
      // Scheme and host are compared without regard to case. A URI lacking either gives null here,
      // equalsIgnoreCase then returns false, and the code falls through to that same failure.
      if ("aiturk".equalsIgnoreCase(uri.getScheme()) && "pair".equalsIgnoreCase(uri.getHost())) {
         Object queryResult;
         try {
            String rawQuery = uri.getRawQuery();
            // A missing query counts as empty. Both results below end as MALFORMED: parseQuery
            // returns null for a piece with no "=" or with an empty key, and it throws on a bad
            // percent escape.
            queryResult = parseQuery(rawQuery == null ? "" : rawQuery);
         } catch (Throwable e) {
            queryResult = new Result.Failure(e);
         }
         List params = (List) (queryResult instanceof Result.Failure ? null : queryResult);
         PairingError malformed = PairingError.MALFORMED;
         if (params == null) {
            return new PairingFailure(malformed);
         }
         // Only the first value of a repeated key counts, so "v=1&v=2" passes as version 1.
         String version = firstParamValue("v", params);
         if (version == null) {
            return new PairingFailure(malformed);
         }
         if (!version.equals("1")) {
            return new PairingFailure(PairingError.UNSUPPORTED_VERSION);
         }
         String fp = firstParamValue("fp", params);
         // A missing fingerprint, and one that fails either the pattern or the decode check, both
         // give BAD_FINGERPRINT.
         if (fp != null && isValidFingerprint(fp)) {
            ArrayList relayParams = new ArrayList<>();
            for (Object param : params) {
               if (Intrinsics.areEqual(((Pair) param).getFirst(), "r")) {
                  relayParams.add(param);
               }
            }
            ArrayList relays = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(relayParams, 10));
            for (int i = 0; i < relayParams.size(); i++) {
               relays.add((String) ((Pair) relayParams.get(i)).getSecond());
            }
            // No r parameter means no relay. Two or more r parameters, or a single one that
            // RelayHost.parseRelayId rejects, give BAD_RELAY.
            int relayCount = relays.size();
            if (relayCount != 0) {
               PairingError badRelay = PairingError.BAD_RELAY;
               if (relayCount != 1) {
                  return new PairingFailure(badRelay);
               }
               Regex relayPattern = RelayHost.RELAY_PATTERN;
               relay = RelayHost.parseRelayId((String) CollectionsKt.single(relays));
               if (relay == null) {
                  return new PairingFailure(badRelay);
               }
            }
            ArrayList addressParams = new ArrayList<>();
            for (Object param : params) {
               if (Intrinsics.areEqual(((Pair) param).getFirst(), "u")) {
                  addressParams.add(param);
               }
            }
            ArrayList addressValues = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(addressParams, 10));
            for (int i = 0; i < addressParams.size(); i++) {
               addressValues.add((String) ((Pair) addressParams.get(i)).getSecond());
            }
            // Up to 4 direct addresses; none is allowed only when a relay is given.
            if (addressValues.size() <= 4 && (!addressValues.isEmpty() || relay != null)) {
               // This is reached only after the count check, so five malformed addresses give
               // BAD_ADDRESS_COUNT rather than BAD_ADDRESS. Here the first address that
               // parseAddress rejects stops the whole parse.
               ArrayList addresses = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(addressValues, 10));
               for (int i = 0; i < addressValues.size(); i++) {
                  Endpoint endpoint = parseAddress((String) addressValues.get(i));
                  if (endpoint == null) {
                     return new PairingFailure(PairingError.BAD_ADDRESS);
                  }
                  addresses.add(endpoint);
               }
               // A missing c parameter and a code that normalizeCode rejects both give BAD_CODE.
               String rawCode = firstParamValue("c", params);
               if (rawCode != null) {
                  String inviteCode = normalizeCode(rawCode);
                  if (inviteCode != null) {
                     // toSet followed by toList drops repeated endpoints, as judged by Endpoint's
                     // equality, and keeps first-seen order. relay stays null when no r parameter
                     // was given.
                     return new PairingSuccess(new PairingInvite(new PairingTarget(fp, relay, CollectionsKt.toList(CollectionsKt.toSet(addresses))), inviteCode));
                  }
               }
               return new PairingFailure(PairingError.BAD_CODE);
            }
            return new PairingFailure(PairingError.BAD_ADDRESS_COUNT);
         }
         return new PairingFailure(PairingError.BAD_FINGERPRINT);
      }
      return new PairingFailure(notPairing);
   }

   /**
    * Returns the value of the first pair whose key matches, or null when no pair does. The whole
    * list is filtered and mapped before the first value is taken.
    */
   public static final String firstParamValue(String key, List params) {
      ArrayList matching = new ArrayList<>();
      for (Object param : params) {
         if (Intrinsics.areEqual(((Pair) param).getFirst(), key)) {
            matching.add(param);
         }
      }
      ArrayList values = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(matching, 10));
      for (int i = 0; i < matching.size(); i++) {
         values.add((String) ((Pair) matching.get(i)).getSecond());
      }
      return (String) CollectionsKt.firstOrNull(values);
   }

   // Accepts only "a.b.c.d:port" in the private IPv4 ranges 10/8, 172.16/12 and 192.168/16.
   public static Endpoint parseAddress(String str) {
      MatchResult match = ADDRESS_PATTERN.matchEntire(str);
      Endpoint endpoint = null;
      if (match != null) {
         // Group 0 is the whole match, so dropping it leaves four octet strings followed by the
         // port string.
         List addressParts = CollectionsKt.drop(match.getGroupValues(), 1);
         Iterable parts = addressParts;
         if (!(parts instanceof Collection) || !((Collection) parts).isEmpty()) {
            for (String part : (Iterable<String>) parts) {
               if (part.length() > 1 && part.length() > 0 && CharsKt.equals(part.charAt(0), '0', false)) {
                  return null;
               }
            }
         }
         Iterable octetParts = (Iterable) CollectionsKt.take(parts, 4);
         ArrayList octets = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(octetParts, 10));
         for (String part : (Iterable<String>) octetParts) {
            octets.add(Integer.valueOf(Integer.parseInt(part)));
         }
         for (int i = 0; i < octets.size(); i++) {
            if (((Number) octets.get(i)).intValue() > 255) {
               return null;
            }
         }
         int port = Integer.parseInt((String) addressParts.get(4));
         // Port 0 gives null, and so do ports above 65535 such as 99999, which the pattern still
         // lets through.
         if (1 <= port && port < 65536) {
            int first = ((Number) octets.get(0)).intValue();
            int second = ((Number) octets.get(1)).intValue();
            if (first == 10 || first == 172 && 16 <= second && second < 32
                  || first == 192 && second == 168) {
               endpoint = new Endpoint(CollectionsKt.joinToString(octets, ".", "", "", -1, "...", null), port);
            }
         }
      }
      return endpoint;
   }

   public static ArrayList parseQuery(String str) throws UnsupportedEncodingException {
      // Empty pieces from a leading, trailing or doubled '&' are dropped before any parsing.
      Iterable pieces = (Iterable) StringsKt.split(str, new char[]{'&'}, false, 0);
      ArrayList nonEmpty = new ArrayList<>();
      for (Object piece : pieces) {
         if (((String) piece).length() > 0) {
            nonEmpty.add(piece);
         }
      }
      ArrayList params = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nonEmpty, 10));
      int size = nonEmpty.size();
      for (int i = 0; i < size; i++) {
         String piece = (String) nonEmpty.get(i);
         int eq = StringsKt.indexOf(piece, '=', 0, false);
         // eq is -1 when the piece has no '=' and 0 when the key is empty. Either case makes the
         // whole query invalid, and null is returned instead of a partial list.
         if (eq <= 0) {
            android.util.Log.w("PairingUri", "Query parameter without a value");
            params = null;
            break;
         }
         // A literal '+' is kept instead of being decoded as a space.
         String key = URLDecoder.decode(StringsKt.replace(piece.substring(0, eq), "+", "%2B", false), "UTF-8");
         // Only the first '=' splits the piece, so in "a=b=c" the value is "b=c". decode throws
         // IllegalArgumentException on a malformed percent escape.
         String value = URLDecoder.decode(StringsKt.replace(piece.substring(eq + 1), "+", "%2B", false), "UTF-8");
         params.add(new Pair(key, value));
      }
      return params;
   }
}
