/*
 * Computes a value once, on the first getValue, and caches it, using the UNINITIALIZED_VALUE
 * sentinel to mark the empty state so a null result can be cached too. Reads use the volatile
 * field without locking; only early callers synchronize, recheck, run the initializer and then
 * drop it.
 */
package app.util.functional;

import java.io.Serializable;
import java.util.Objects;

import kotlin.jvm.functions.Function0;

public final class LazyValue implements Serializable {
    public Function0 initializer;
    public volatile Object cachedValue;
    public final Object lock;

    public LazyValue(Function0 initializer) {
        this.initializer = initializer;
        this.cachedValue = UnitSentinel.UNINITIALIZED_VALUE;
        this.lock = this;
    }

    public final Object getValue() {
        Object obj = this.cachedValue;
        UnitSentinel unitSentinel = UnitSentinel.UNINITIALIZED_VALUE;
        if (obj != unitSentinel) {
            return obj;
        } else {
            synchronized (this.lock) {
                obj = this.cachedValue;
                if (obj == unitSentinel) {
                    Function0 invoker = this.initializer;
                    Objects.requireNonNull(invoker);
                    obj = invoker.invoke();
                    this.cachedValue = obj;
                    this.initializer = null;
                }
                return obj;
            }
        }
    }

    @Override
    public final String toString() {
        // Checks the sentinel first so printing never triggers the computation.
        return this.cachedValue != UnitSentinel.UNINITIALIZED_VALUE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
