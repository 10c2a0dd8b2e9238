/*
 * Captures the generic type List<CustomFilter> so Gson can read a JSON array into that list type.
 */
package com.weltario.psd.customfilter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import filter.CustomFilter;

public final class FilterListTypeToken extends TypeToken<List<CustomFilter>> {
}
