// Stand-in for Flutter's MessageCodec: the stand-in engine passes objects as they are.
package io.flutter.plugin.common;

/**
 * Declares no methods, unlike Flutter's codec, which encodes and decodes messages to and from
 * bytes.
 */
public interface MessageCodec<T> {
}
