/*
 * Kotlin function type whose invoke takes four untyped arguments and returns an Object.
 */
package unnamed;

import kotlin.Function;

/**
 * Function taking four arguments.
 */
public interface ComposableFunction extends Function {
    Object invoke(Object modifier, Object content, Object composer, Object flags);
}
