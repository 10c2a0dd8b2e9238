/*
 * Only the default constructor exists, so a JSON reader such as Gson can create it and fill the
 * public fields.
 */
package filter;

/**
 * One saved filter as stored in the "custom_filters" preferences: a name and the filter config
 * it applies.
 */
public class CustomFilter {
    public String name;
    public String config;
}
