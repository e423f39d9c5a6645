/*
 * Validates slugs against SLUG_PATTERN and passes update and get straight to the SlugServiceImpl
 * that each instance holds.
 */
package unnamed;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class SlugValidator implements SlugService {
  public static final SlugValidator INSTANCE = new SlugValidator();

  /**
   * Matches a lowercase letter or digit, then any sequence of lowercase letters, digits, hyphens,
   * and underscores.
   */
  public static final Regex SLUG_PATTERN = new Regex("^[a-z0-9][a-z0-9_-]*$");

  /**
   * Null and blank input return false before the regex runs; e.g. "team_a-1" passes, while "_x" or
   * "Team" fail on the first character.
   */
  public static boolean isValidSlug(String slug) {
    if (slug != null && !StringsKt.isBlank(slug)) {
      return SLUG_PATTERN.matches(slug);
    }

    return false;
  }

  public final SlugServiceImpl delegate = new SlugServiceImpl();

  @Override
  public final Object update(String str, List list, boolean flag, Continuation continuation) {
    return delegate.update(str, list, flag, continuation);
  }

  @Override
  public final Object get(String str, Continuation continuation) {
    return delegate.get(str, continuation);
  }
}
