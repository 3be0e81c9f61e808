package app.http;

import net.dortavo.StreamHandler;

/**
 * Holds no state or behaviour of its own beyond StreamHandler.
 */
public final class ParameterSet extends StreamHandler
{
}
