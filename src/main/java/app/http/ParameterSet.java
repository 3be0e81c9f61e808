package app.http;

import com.koushikdutta.async.FilteredDataEmitter;

/**
 * Holds no state or behaviour of its own beyond FilteredDataEmitter.
 */
public final class ParameterSet extends FilteredDataEmitter
{
}
