// Stand-in for Mojang's DataFixerUpper Codec: turns a value into JSON and back.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * decode throws when the JSON has the wrong shape, whereas DataFixerUpper's Codec reports such a
 * failure through a DataResult.
 */
public interface Codec<A> {
	Codec<String> STRING = of(JsonElement::getAsString, JsonPrimitive::new);

	JsonElement encode(A value);

	A decode(JsonElement json);

	static <A> Codec<A> of(final Function<JsonElement, A> decoder, final Function<A, JsonElement> encoder) {
		return new Codec<>() {
			@Override
			public JsonElement encode(final A value) {
				return encoder.apply(value);
			}

			@Override
			public A decode(final JsonElement json) {
				return decoder.apply(json);
			}
		};
	}

	/** A JSON object; each key goes through the key codec as a JSON string. */
	static <K, V> Codec<Map<K, V>> unboundedMap(final Codec<K> keyCodec, final Codec<V> valueCodec) {
		return of(json -> {
			final Map<K, V> map = new LinkedHashMap<>();
			json.getAsJsonObject().entrySet().forEach(entry -> map.put(keyCodec.decode(new JsonPrimitive(entry.getKey())), valueCodec.decode(entry.getValue())));
			return map;
		}, map -> {
			final JsonObject json = new JsonObject();
			map.forEach((key, value) -> json.add(keyCodec.encode(key).getAsString(), valueCodec.encode(value)));
			return json;
		});
	}

	default Codec<List<A>> listOf() {
		return of(json -> json.getAsJsonArray().asList().stream().map(this::decode).toList(), list -> {
			final JsonArray json = new JsonArray();
			list.forEach(value -> json.add(encode(value)));
			return json;
		});
	}

	default <S> Codec<S> xmap(final Function<? super A, ? extends S> to, final Function<? super S, ? extends A> from) {
		return of(json -> to.apply(decode(json)), value -> encode(from.apply(value)));
	}
}
